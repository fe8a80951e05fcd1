/*
 * Builds a search results screen: it reads the query text and the categories to search from the
 * launching intent's extras, asks the inherited database object for matching sessions,
 * presentations, posters, poster topics, participants and institutions, and turns each match into
 * a RecyclerView row. Each non-empty group gets a header row followed by rows whose intent opens
 * that record's detail screen with its id. The matched part of each name is coloured by finding
 * the accent-free, lower-cased query in the record's search form, so removeAccents and the query
 * clean-up must keep character positions aligned with the displayed name. When no group yields a
 * row, a single "nothing was found" row is shown instead.
 */
package com.weltanor.chigger.icold2017.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.weltanor.chigger.icold2017.Activities.Poster.PosterDetail;
import com.weltanor.chigger.icold2017.Activities.Poster.PosterTopicInfo;
import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Activities.Programme.PresentationsActivity;
import com.weltanor.chigger.icold2017.Activities.Programme.SessionInfo;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.DifferentRowAdapter;
import com.weltanor.chigger.icold2017.Library.Recycler.Headers;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Institution;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.Objects.Poster;
import com.weltanor.chigger.icold2017.Objects.Poster_topic;
import com.weltanor.chigger.icold2017.Objects.Presentation;
import com.weltanor.chigger.icold2017.Objects.Session;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResult extends UpdateActivity {

    /**
     * Lazily filled lookup from an accented or special character to the one plain character that
     * replaces it; shared by all calls of removeAccents and built on the first call that finds it
     * null or empty.
     */
    private static Map<Character, Character> MAP_NORM;

    /**
     * Builds the whole result list in one pass, running the database queries directly in onCreate.
     * Groups are added in a fixed order (sessions, presentations, posters, poster topics,
     * participants, institutions), and that order is the order on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Typeface font_symbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface font_text = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface font_italic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.searchResult));
        // The custom typeface span covers the whole title, from 0 to its length;
        // SPAN_EXCLUSIVE_INCLUSIVE makes text appended at the end take the same font too.
        title.setSpan(new CustomTypefaceSpan("", font_text), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        // get Bundle from intent
        Bundle b = getIntent().getExtras();
        // A boolean extra that is absent reads as false, so a category left out of the bundle is
        // simply not searched.
        Boolean searchParticipants = b.getBoolean("participant");
        Boolean searchProgramme = b.getBoolean("programme");
        Boolean searchPosters = b.getBoolean("posters");
        Boolean searchInstitutions = b.getBoolean("institution");
        // Strips the characters - + . ^ : , and the apostrophe before searching, e.g. "dam-break"
        // becomes "dambreak" and "1.5" becomes "15"; the stripped text is both sent to the
        // database and used to size the highlight.
        String whatSearch = b.getString("whatSearch").replaceAll("[-+.^:,']", "");

        // These counters only decide whether the empty message is shown: programme_result is set
        // to 1 rather than counted, the others count rows, and only the zero test at the end reads
        // them.
        int programme_result = 0;
        int participant_result = 0;
        int poster_result = 0;
        int topic_result = 0;
        int institution_result = 0;

        ArrayList<Session> sessions = null;
        ArrayList<Presentation> presentations = null;
        ArrayList<Participant> participants = null;
        ArrayList<Institution> institutions = null;
        ArrayList<Poster> posterList = null;
        ArrayList<Poster_topic> poster_topics = null;

        // Rows in display order; headers and result rows share this one list and are told apart by
        // the row kind passed to Headers.
        List<Headers> list = new ArrayList<>();
        // The foreground uses the button background colour and the background uses the button text
        // colour, so matched text appears in the button colours swapped.
        ForegroundColorSpan foreground = new ForegroundColorSpan(getResources().getColor(R.color.BackgroundButton));
        BackgroundColorSpan background = new BackgroundColorSpan(getResources().getColor(R.color.ButtonText));
        // Query form used to locate the highlight: accents removed, then lower-cased.
        // removeAccents swaps one char for one char, so "Barragé" gives "barrage" with the same
        // length 7, which is why each indexEnd adds whatSearch.length() to a position found with
        // this string.
        String plainSearchText = removeAccents(whatSearch).toLowerCase();

        if (searchProgramme) {
            try {
                // Sessions and presentations are both fetched before either group is built; on
                // SQLException the stack trace is printed and processing continues.
                sessions = database.getSessionBySearchText(whatSearch);
                presentations = database.getPresentationsBySearchText(whatSearch);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (!sessions.isEmpty()) {
                // A header row carries no intent and uses HEADER_TYPE. The last Headers argument is the
                // row kind that DifferentRowAdapter receives. This activity uses HEADER_TYPE for headers
                // and for the empty message, and the three button kinds for result rows.
                list.add(new Headers(new SpannableString(getResources().getString(R.string.Session)), null, null, Headers.HEADER_TYPE));
                for (Session s : sessions) {
                    // Set rather than counted; any session or presentation row is enough to skip
                    // the empty message.
                    programme_result = 1;
                    Intent i = new Intent(SearchResult.this, SessionInfo.class);
                    Bundle bSession = new Bundle();
                    bSession.putLong("sessionId", s.getId());
                    i.putExtras(bSession);
                    SpannableString ss = new SpannableString(s.getName());
                    // The position is found in the lower-cased search-form name but applied to
                    // getName(), so both must align char for char. Example: name "Spillway Design"
                    // with search form "spillway design" and query "way" gives indexStart 5 and
                    // indexEnd 5 + 3 = 8, colouring "way".
                    int indexStart = s.getNameSearch().toLowerCase().indexOf(plainSearchText);
                    int indexEnd = indexStart + whatSearch.length();
                    ss.setSpan(foreground, indexStart, indexEnd, 0);
                    ss.setSpan(background, indexStart, indexEnd, 0);
                    // Session rows show date, time and hall name, separated by two spaces, as
                    // their second text and use MULTI_UP_BUTTON; presentation rows below use
                    // MULTI_DOWN_BUTTON.
                    list.add(new Headers(ss, s.getDate() + "  " + s.getTime() + "  " + s.getHallName() + " ", i, Headers.MULTI_UP_BUTTON));
                }
            }
            if (!presentations.isEmpty()) {
                list.add(new Headers(new SpannableString(getResources().getString(R.string.presentations)), null, null, Headers.HEADER_TYPE));
                for (Presentation p : presentations) {
                    programme_result = 1;
                    String speakerNames = p.getSpeakersName();
                    String speakersLabel = getResources().getString(R.string.speakers);
                    Intent intentPresentation = new Intent(SearchResult.this, PresentationsActivity.class);
                    Bundle bPresentation = new Bundle();
                    bPresentation.putLong("presentationId", p.getId());
                    intentPresentation.putExtras(bPresentation);
                    SpannableString ss = new SpannableString(p.getName());
                    int indexStart = p.getNameSearch().toLowerCase().indexOf(plainSearchText);
                    int indexEnd = indexStart + whatSearch.length();
                    ss.setSpan(foreground, indexStart, indexEnd, 0);
                    ss.setSpan(background, indexStart, indexEnd, 0);
                    // The second text is the speakers label joined directly to the speaker names,
                    // with no separator added here.
                    list.add(new Headers(ss, speakersLabel + speakerNames, intentPresentation, Headers.MULTI_DOWN_BUTTON));
                }
            }
        }
        if (searchPosters) {
            try {
                posterList = database.getPosterBySearchText(whatSearch);
                poster_topics = database.getPostersTopicBySearchText(whatSearch);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (!posterList.isEmpty()) {
                list.add(new Headers(new SpannableString(getResources().getString(R.string.Posters)), null, null, Headers.HEADER_TYPE));
                for (Poster p : posterList) {
                    Intent intentPosters = new Intent(SearchResult.this, PosterDetail.class);
                    // Counts poster rows; topic rows are counted separately in topic_result, and
                    // both feed only the empty check.
                    poster_result++;
                    Bundle bPoster = new Bundle();
                    bPoster.putLong("posterId", p.getId());
                    intentPosters.putExtras(bPoster);
                    String authorNames = p.getAuthorsString();
                    String authorsLabel = getResources().getString(R.string.Authors);
                    SpannableString ss = new SpannableString(p.getName());
                    int indexStart = p.getNameSearch().toLowerCase().indexOf(plainSearchText);
                    int indexEnd = indexStart + whatSearch.length();
                    ss.setSpan(foreground, indexStart, indexEnd, 0);
                    ss.setSpan(background, indexStart, indexEnd, 0);
                    // Poster rows use the same row kind as presentations, with the authors label
                    // and author names as the second text.
                    list.add(new Headers(ss, authorsLabel + authorNames, intentPosters, Headers.MULTI_DOWN_BUTTON));
                }
            }
            if (!poster_topics.isEmpty()) {
                list.add(new Headers(new SpannableString(getResources().getString(R.string.PosterTopic)), null, null, Headers.HEADER_TYPE));
                for (Poster_topic t : poster_topics) {
                    topic_result++;
                    Intent intentPostersTopic = new Intent(SearchResult.this, PosterTopicInfo.class);
                    Bundle bTopic = new Bundle();
                    bTopic.putLong("id_topic", t.getId());
                    intentPostersTopic.putExtras(bTopic);
                    SpannableString ss = new SpannableString(t.getName());
                    // Topics have no stored search form, so the name is made accent-free here, the
                    // same length as the name, like the lower-cased, accent-free query.
                    int indexStart = removeAccents(t.getName()).toLowerCase().indexOf(plainSearchText);
                    int indexEnd = indexStart + whatSearch.length();
                    ss.setSpan(foreground, indexStart, indexEnd, 0);
                    ss.setSpan(background, indexStart, indexEnd, 0);
                    // Topic rows have an empty second text and the SINGLE_BUTTON kind; the extra
                    // key here is "id_topic", so PosterTopicInfo must read that exact key.
                    list.add(new Headers(ss, "", intentPostersTopic, Headers.SINGLE_BUTTON));
                }
            }
        }
        if (searchParticipants) {
            try {
                participants = database.getParticipantBySearchText(whatSearch);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (!participants.isEmpty()) {
                list.add(new Headers(new SpannableString(getResources().getString(R.string.Participants)), null, null, Headers.HEADER_TYPE));
                for (Participant p : participants) {
                    Intent intentParticipant = new Intent(SearchResult.this, ParticipantActivity.class);
                    participant_result++;
                    Bundle bParticipant = new Bundle();
                    bParticipant.putLong("idParticipant", p.getId());
                    intentParticipant.putExtras(bParticipant);
                    SpannableString ss = new SpannableString(p.getNameOrder());
                    // Participants are shown and matched by their ordered name forms, getNameOrder
                    // and getNameSearchOrder, which must align char for char the same way as the
                    // other name pairs.
                    int indexStart = p.getNameSearchOrder().toLowerCase().indexOf(plainSearchText);
                    int indexEnd = indexStart + whatSearch.length();
                    ss.setSpan(foreground, indexStart, indexEnd, 0);
                    ss.setSpan(background, indexStart, indexEnd, 0);
                    list.add(new Headers(ss, "", intentParticipant, Headers.SINGLE_BUTTON));
                }
            }
        }
        if (searchInstitutions) {
            try {
                institutions = database.getInstitutionBySearchText(whatSearch);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (!institutions.isEmpty()) {
                list.add(new Headers(new SpannableString(getResources().getString(R.string.Institutions)), null, null, Headers.HEADER_TYPE));
                for (Institution institution : institutions) {
                    // each row needs its own intent, otherwise all rows open the last institution
                    Intent intentInstitution = new Intent(SearchResult.this,
                            com.weltanor.chigger.icold2017.Activities.Programme.Institution.class);
                    institution_result++;
                    Bundle bInstitution = new Bundle();
                    bInstitution.putLong("idInstitution", institution.getId());
                    intentInstitution.putExtras(bInstitution);
                    // Only institution intents get FLAG_ACTIVITY_NEW_TASK; the intents for the
                    // other rows carry no flags.
                    intentInstitution.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SpannableString ss = new SpannableString(institution.getName());
                    int indexStart = institution.getNameSearch().toLowerCase().indexOf(plainSearchText);
                    int indexEnd = indexStart + whatSearch.length();
                    ss.setSpan(foreground, indexStart, indexEnd, 0);
                    ss.setSpan(background, indexStart, indexEnd, 0);
                    // Institution rows pass null rather than "" as the second text, as header rows
                    // do.
                    list.add(new Headers(ss, null, intentInstitution, Headers.SINGLE_BUTTON));
                }
            }
        }
        // Example: a search that finds only one poster gives 0 + 1 + 0 + 0 + 0 = 1, so the message
        // is skipped; categories that were not searched leave their counter at 0.
        if (programme_result + poster_result + topic_result + participant_result + institution_result == 0) {
            SpannableString ss = new SpannableString(getResources().getString(R.string.nothingWasFound));
            // The empty message uses the header row kind and carries no intent.
            list.add(new Headers(ss, null, null, Headers.HEADER_TYPE));
        }

        // The adapter receives the finished list together with this activity; the list is not
        // changed after this point.
        DifferentRowAdapter adapter = new DifferentRowAdapter(list, this);
        // Vertical list, not reversed, so rows appear top to bottom in the order they were added.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns a copy of value with each character found in MAP_NORM replaced by its plain form, so
     * the result has the same length and positions as the input. Characters that are not in the
     * map, such as 'å', are kept as they are. Example: "Český" becomes "Cesky", since 'Č' maps to
     * 'C' and 'ý' to 'y', and "m²" becomes "m2".
     */
    public static String removeAccents(String value) {
        if (MAP_NORM == null || MAP_NORM.size() == 0) { // So we do it only once.
            MAP_NORM = new HashMap<>();
            MAP_NORM.put('À', 'A');
            MAP_NORM.put('Á', 'A');
            MAP_NORM.put('Â', 'A');
            MAP_NORM.put('Ã', 'A');
            MAP_NORM.put('Ä', 'A');
            MAP_NORM.put('È', 'E');
            MAP_NORM.put('É', 'E');
            MAP_NORM.put('Ê', 'E');
            MAP_NORM.put('Ë', 'E');
            MAP_NORM.put('Í', 'I');
            MAP_NORM.put('Ì', 'I');
            MAP_NORM.put('Î', 'I');
            MAP_NORM.put('Ï', 'I');
            MAP_NORM.put('Ù', 'U');
            MAP_NORM.put('Ú', 'U');
            MAP_NORM.put('Û', 'U');
            MAP_NORM.put('Ü', 'U');
            MAP_NORM.put('Ů', 'U');
            MAP_NORM.put('Ò', 'O');
            MAP_NORM.put('Ó', 'O');
            MAP_NORM.put('Ô', 'O');
            MAP_NORM.put('Õ', 'O');
            MAP_NORM.put('Ö', 'O');
            MAP_NORM.put('Ñ', 'N');
            MAP_NORM.put('Ň', 'N');
            MAP_NORM.put('Ď', 'D');
            MAP_NORM.put('Ť', 'T');
            MAP_NORM.put('Ç', 'C');
            MAP_NORM.put('Č', 'C');
            MAP_NORM.put('Š', 'S');
            MAP_NORM.put('Ž', 'Z');
            MAP_NORM.put('Ě', 'E');
            MAP_NORM.put('Ř', 'R');
            MAP_NORM.put('Ý', 'Y');

            MAP_NORM.put('ª', 'A');
            MAP_NORM.put('º', 'O');
            MAP_NORM.put('§', 'S');
            MAP_NORM.put('³', '3');
            MAP_NORM.put('²', '2');
            MAP_NORM.put('¹', '1');

            MAP_NORM.put('à', 'a');
            MAP_NORM.put('â', 'a');
            MAP_NORM.put('ã', 'a');
            MAP_NORM.put('ä', 'a');
            MAP_NORM.put('è', 'e');
            MAP_NORM.put('é', 'e');
            MAP_NORM.put('ê', 'e');
            MAP_NORM.put('ë', 'e');
            MAP_NORM.put('í', 'i');
            MAP_NORM.put('ì', 'i');
            MAP_NORM.put('î', 'i');
            MAP_NORM.put('ï', 'i');
            MAP_NORM.put('ù', 'u');
            MAP_NORM.put('ú', 'u');
            MAP_NORM.put('û', 'u');
            MAP_NORM.put('ü', 'u');
            MAP_NORM.put('ò', 'o');
            MAP_NORM.put('ó', 'o');
            MAP_NORM.put('ô', 'o');
            MAP_NORM.put('õ', 'o');
            MAP_NORM.put('ö', 'o');
            MAP_NORM.put('ñ', 'n');

            MAP_NORM.put('ç', 'c');
            MAP_NORM.put('č', 'c');
            MAP_NORM.put('ě', 'e');
            MAP_NORM.put('š', 's');
            MAP_NORM.put('ř', 'r');
            MAP_NORM.put('ž', 'z');
            MAP_NORM.put('ý', 'y');
            MAP_NORM.put('á', 'a');
            MAP_NORM.put('ů', 'u');
            MAP_NORM.put('ť', 't');
            MAP_NORM.put('ď', 'd');
            MAP_NORM.put('ň', 'n');
        }
        // The map is built before this check, so even a call with null fills it; null input gives
        // an empty string.
        if (value == null) {
            return "";
        }
        // Works on a StringBuilder copy and reads chars from it; because a replacement never
        // changes the length, the bound value.length() stays valid for the builder.
        StringBuilder sb = new StringBuilder(value);
        for (int i = 0; i < value.length(); i++) {
            // The char is boxed for the lookup; null means the character has no mapping and is
            // left in place.
            Character c = MAP_NORM.get(sb.charAt(i));
            if (c != null) {
                sb.setCharAt(i, c.charValue());
            }
        }
        return sb.toString();
    }

    // inflate menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_participant, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    // menu actions performed after tap on it
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three handled items returns true; any other item is passed to the
        // superclass, whose result is returned.
        int id = item.getItemId();
        boolean toReturn = true;

        // item: go back
        if (id == R.id.goBack) {
            toReturn = true;
            finish();
        }
        // item: menu
        else if (id == R.id.showMenu) {
            // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing Navigation instance
            // in the back stack, and finish() also removes this result screen.
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // item: search
        else if (id == R.id.search) {
            // Opens the search activity the same way, with CLEAR_TOP, and finishes this screen, so
            // a new query starts from the search screen rather than stacking another result
            // screen.
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else {
            // Items not handled above fall back to the default handling of the superclass.
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }
}
