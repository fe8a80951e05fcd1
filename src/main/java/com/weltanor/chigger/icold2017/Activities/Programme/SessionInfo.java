/*
 * Shows one session's details, loaded from the database by the sessionId extra: its name, date and
 * time, hall, an optional HTML abstract, a list of chair participants and a list of presentations
 * with their speakers. Each chair row opens ParticipantActivity and each presentation row opens
 * PresentationsActivity, passing the matching id. The abstract, chair and presentation headings
 * are set visible only when there is content for them. The options menu closes the screen or moves
 * to the navigation or search screen.
 */
package com.weltanor.chigger.icold2017.Activities.Programme;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.Objects.Presentation;
import com.weltanor.chigger.icold2017.Objects.Session;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.ArrayList;

public class SessionInfo extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_info);

        //Fonts
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        //Activity Title
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_session_info));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        //Connect to .xml
        Bundle b = getIntent().getExtras();
        // Sections puts this key; getLong returns 0 when the key is missing.
        Long idSession = b.getLong("sessionId");
        TextView name = (TextView) findViewById(R.id.sessionName);
        TextView timeAndDate = (TextView) findViewById(R.id.timeAndDate);
        TextView hall = (TextView) findViewById(R.id.hallName);
        TextView chairmansTitle = (TextView) findViewById(R.id.chairmansTitle);
        TextView abstractTitle = (TextView) findViewById(R.id.abstractTitle);
        TextView presentationTitle = (TextView) findViewById(R.id.presentationTitle);

        // The abstract goes in a WebView rather than a TextView, so markup stored in the abstract
        // text is rendered as HTML.
        WebView abstractText = (WebView) findViewById(R.id.abstractText);

        //Set fonts
        name.setTypeface(fontText, Typeface.BOLD);
        timeAndDate.setTypeface(fontTextItalic);
        chairmansTitle.setTypeface(fontText, Typeface.BOLD);
        hall.setTypeface(fontText);
        abstractTitle.setTypeface(fontText, Typeface.BOLD);
        presentationTitle.setTypeface(fontText, Typeface.BOLD);

        //ArrayLists for later use
        Session session;
        ArrayList<Participant> chairmen = new ArrayList<>();
        ArrayList<Presentation> presentations = new ArrayList<>();
        try{
            session = database.getSessionById(idSession);
            name.setText(session.getName());
            timeAndDate.setText(session.getDate() + "  " + session.getTime() + " ");
            hall.setText(session.getHallName());
            // An abstract of length 0 or 1 counts as absent and leaves the heading and the WebView
            // untouched.
            if (session.getAbstracts().length() > 1) {
                abstractTitle.setVisibility(View.VISIBLE);
                abstractText.setBackgroundColor(Color.TRANSPARENT);
                // The page declares the bundled ubuntu font from the asset folder and takes the
                // body text colour from the TextDefault resource. Masking keeps only the low 24
                // bits and drops alpha: a colour of 0xFF333333 becomes 0x333333 and is written as
                // #333333, zero padded to six hex digits.
                String html = "<html><head><style>" +
                        "@font-face {font-family: \"ubuntu\";" +
                        "src: url(file:///android_asset/fonts/ubuntu.ttf) " +
                        "format(\"truetype\");}" +
                        "body {font-family: ubuntu;" +
                        "margin: 0px;" +
                        "color:" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.TextDefault)) +  "}" +
                        "</style></head><body>" +
                        session.getAbstracts() +
                        "</body></html>";

                // The page is loaded from the string as text/html in UTF-8, and the transparent
                // background set above lets the screen colour show behind the text.
                abstractText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }

            // If any lookup above throws, later ones are skipped and chairmen or presentations
            // stay empty, so the loops below add nothing.
            chairmen = database.getChairmen(session.getId());
            // Presentations are looked up with the id from the Intent, while chairmen use the id
            // on the loaded session object.
            presentations = database.getPresentationsBySectionId(idSession);
        } catch (SQLException e){
            e.printStackTrace();
        }

        //Layout info for buttons
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 20);

        // One Intent serves every chair row; each click replaces its idParticipant extra.
        final Intent intentParticipant = new Intent(SessionInfo.this, ParticipantActivity.class);
        LinearLayout chairmansList = (LinearLayout) findViewById(R.id.chairmansList);

        // Setting the heading visible on each pass means it turns visible once the first chair row
        // is built, and is never touched when the list is empty.
        for (final Participant chairman : chairmen){

            chairmansTitle.setVisibility(View.VISIBLE);
            //create new linear layout with text and icon and everything
            View button = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            // Each chair row gets its own params object with the same 20 pixel bottom margin,
            // while presentation rows share layoutParams.
            LinearLayout.LayoutParams chairmanParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            chairmanParams.setMargins(0, 0, 0, 20);

            //Connect buttons with information from xml
            button.setLayoutParams(chairmanParams);
            TextView icon = (TextView) button.findViewById(R.id.iconDay);
            TextView textName = (TextView) button.findViewById(R.id.textDay);

            //Set fonts for button
            icon.setTypeface(fontSymbol);
            textName.setTypeface(fontText);

            //Set symbol to button
            icon.setText("i");

            //Set text to chairman name
            textName.setText(chairman.getName());

            //On press on button go to participant screen
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle ();
                    b.putLong("idParticipant", chairman.getId());
                    intentParticipant.putExtras(b);
                    startActivity(intentParticipant);
                }
            });
            chairmansList.addView(button);
        }

        // One Intent serves every presentation row; each click replaces its presentationId extra.
        final Intent intentPresentation = new Intent (SessionInfo.this, PresentationsActivity.class);
        LinearLayout presentationList = (LinearLayout) findViewById(R.id.presentationList);

        for (final Presentation presentation : presentations){

            // Like the chair heading, this heading turns visible only once at least one
            // presentation row is built.
            presentationTitle.setVisibility(View.VISIBLE);
            //create new linear layout with text and icon and everything
            View button = LayoutInflater.from(this).inflate(R.layout.sessioninfo_button, null, false);

            //Connect buttons with information from xml
            button.setLayoutParams(layoutParams);
            TextView icon = (TextView) button.findViewById(R.id.iconTV);
            TextView textName = (TextView) button.findViewById(R.id.nameTV);
            TextView textSpeakers= (TextView) button.findViewById(R.id.speakerTV);

            //Set fonts for button
            icon.setTypeface(fontSymbol);
            textName.setTypeface(fontText);
            textSpeakers.setTypeface(fontTextItalic);

            //Set symbol to button
            icon.setText("i");
            icon.setPadding(2,2,2,2);

            //Set text to presentation name and speakers
            textName.setText(presentation.getName());
            // The speakers label is followed by the names, each with ", " appended, and the final
            // two characters are cut off. With speakers A and B the loop gives label + "A, B, "
            // and the substring leaves label + "A, B".
            String speakersLine = getString(R.string.speakers);
            if (!presentation.getSpeaker().isEmpty()) {
                for (Participant speaker : presentation.getSpeaker()) {
                    speakersLine = speakersLine + speaker.getName() + ", ";}
                speakersLine = speakersLine.substring(0, speakersLine.length() - 2);}
            else{
                // With no speakers the line is set to GONE, so it takes no space; the label alone
                // is still set on it below.
                textSpeakers.setVisibility(View.GONE);}
            textSpeakers.setText(speakersLine + " ");

            //On press on button go to presentation screen
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle ();
                    b.putLong("presentationId", presentation.getId());
                    intentPresentation.putExtras(b);
                    startActivity(intentPresentation);
                }
            });
            // Presentation rows follow the order returned by getPresentationsBySectionId.
            presentationList.addView(button);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
        }
        else if (id == R.id.showMenu){
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else{
            // Unhandled items go to the superclass; every handled item returns true below.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
