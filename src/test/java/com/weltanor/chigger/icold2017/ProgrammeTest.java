/*
 * Robolectric tests that walk the programme screens from home: days, halls, sessions, talks, the
 * personal programme, the timeline, speakers, profiles, posters, rating and search. Each test
 * starts from a freshly reset StandIn. Most navigation goes through tap(), which clicks a view id
 * or a visible text and returns the activity this started. Screens that would need long click
 * paths are started directly by open() with the id extra the app's own screens pass. Texts are
 * checked through shows, find and texts, and abstracts through page(), which returns the HTML last
 * given to the abstract web view. Images and some server calls finish asynchronously, so picture()
 * and StandIn.waitFor poll for up to 15 s.
 */
package com.weltanor.chigger.icold2017;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.*;
import com.weltanor.chigger.icold2017.Activities.Networking.messages;
import com.weltanor.chigger.icold2017.Activities.Poster.*;
import com.weltanor.chigger.icold2017.Activities.Programme.*;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.UI.Buttons.gConButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static com.weltanor.chigger.icold2017.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Programme, personal programme, timeline, speakers, profiles, posters, rating and search. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    /**
     * Resets StandIn before each test, so personal-programme entries and ratings from one test
     * never reach another.
     */
    @Before
    public void fresh() {
        StandIn.restart();
    }

    /** Home → days → halls → sessions (break disabled) → session → presentation. */
    @Test
    public void browseProgramme() {
        ProgramActivity days = tap(home(), R.id.button_2, ProgramActivity.class);
        HallActivity halls = tap(days, "12.06.2017 - Monday", HallActivity.class);
        Sections main = tap(halls, "Main Hall", Sections.class);
        // row() climbs to the clickable ancestor, because the break's text view itself has no
        // click listener; the break row must be disabled while the opening row stays enabled.
        assertFalse(row(find(root(main), "Coffee Break")).isEnabled());
        assertTrue(row(find(root(main), "Opening Ceremony")).isEnabled());
        SessionInfo session = tap(tap(halls, "Hall Smetana", Sections.class), "Dam Safety and Monitoring", SessionInfo.class);
        shows(session, R.id.chairmansList, "Anna Müller", "John Smith");
        shows(session, R.id.presentationList, "Speakers: Pavel Dvořák");
        PresentationsActivity talk = tap(session, "Monitoring of the Orlík Dam", PresentationsActivity.class);
        shows(talk, R.id.speakersList, "Pavel Dvořák");
        shows(talk, R.id.authorList, "Eva Nováková");
        assertTrue(page(talk).data.contains("color:#212121}")); // TextDefault
        assertEquals("file:///android_asset/", page(talk).baseUrl); // url(fonts/ubuntu.ttf) is an asset
        open(SessionInfo.class, "sessionId", 99); // a session the last sync removed: an empty screen
    }

    /** The toggle adds and removes; Personal lists by day and marks an overlap; empty shows a note. */
    @Test
    public void personalProgramme() {
        Navigation home = home();
        // Before any toggle, the empty personal programme must show its note.
        find(root(tap(home, R.id.button_3, Personal.class)), string(R.string.nothingInPersonal));
        // Presentations are added out of time order, so the list checks below prove that Personal
        // sorts by day and time itself.
        for (long id : new long[]{6, 5, 3, 1, 2}) {
            click(presentation(id).findViewById(R.id.personalButton));
            assertTrue(toast(string(R.string.PresentationWasAddedToYourPersonal)));
        }
        // Presentation 2 was just added, so its button must offer removal; clicking it must drop
        // the keynote from the list.
        PresentationsActivity keynote = presentation(2);
        shows(keynote, R.id.personalButton, string(R.string.Remove));
        click(keynote.findViewById(R.id.personalButton));
        assertTrue(toast(string(R.string.PresentationWasRemovedToYourPersonal)));

        Personal personal = tap(home, R.id.button_3, Personal.class);
        String list = texts(personal.findViewById(R.id.allpersonal));
        // The regex accepts any text between the names, so it checks only their order: Monday
        // entries by time, then Tuesday.
        assertTrue(list, list.matches("(?s).*Monday.*Welcome Address.*Orlík Dam.*Spillway.*Tuesday.*Lipno.*"));
        assertFalse(list, list.contains("Keynote"));
        // Of the two entries at 10:30, only the one in one hall carries the alert colour; the
        // other keeps its normal colour.
        int alert = home.getResources().getColor(R.color.clearButtonText);
        assertEquals(alert, find(root(personal), "10:30 (20 min) - Hall Janáček").getCurrentTextColor());
        assertNotEquals(alert, find(root(personal), "10:30 (20 min) - Hall Smetana").getCurrentTextColor());
        tap(personal, "Welcome Address", PresentationsActivity.class);
    }

    /** No data → toast; then one row per hall, coloured boxes, the hour row follows the sessions' scroll,
     * a tap opens the session, days switch. */
    @Test
    public void timeline() {
        // Started directly, before home() has run, the timeline must report the missing data with
        // a toast.
        Screens.open(Timeline.class, new Intent(RuntimeEnvironment.getApplication(), Timeline.class));
        assertTrue(toast(string(R.string.YouDontHAveData)));
        Timeline timeline = tap(home(), R.id.button_5, Timeline.class);
        ViewGroup halls = (ViewGroup) timeline.findViewById(R.id.hallScroll);
        ViewGroup rows = (ViewGroup) timeline.findViewById(R.id.sectionScroll);
        assertEquals("Main Hall|Hall Smetana|Hall Janáček", texts(halls));
        // The first hall's row holds two session boxes.
        assertEquals(2, ((ViewGroup) rows.getChildAt(0)).getChildCount());
        TextView opening = find(rows, "Opening Ceremony");
        TextView coffee = find(rows, "Coffee Break");
        // A session box takes its colour from the session, with white text; the break box has
        // black text and no click listener.
        assertEquals(0xFF3366CC, ((GradientDrawable) opening.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.WHITE, opening.getCurrentTextColor());
        assertEquals(Color.BLACK, coffee.getCurrentTextColor());
        assertFalse(coffee.hasOnClickListeners());
        HorizontalScrollView body = (HorizontalScrollView) timeline.findViewById(R.id.sectionHorizontal);
        body.scrollTo(300, 0);
        // The scroll notification is delivered by reflection, so the listener that keeps the hour
        // row and the session rows aligned runs in both directions.
        ReflectionHelpers.callInstanceMethod(body.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(300, body.getScrollX());
        assertEquals(300, timeline.findViewById(R.id.timeHorizontal).getScrollX());
        timeline.findViewById(R.id.timeHorizontal).scrollTo(120, 0); // the hour row dragged
        ReflectionHelpers.callInstanceMethod(body.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(120, timeline.findViewById(R.id.timeHorizontal).getScrollX());
        assertEquals(120, body.getScrollX());
        SessionInfo session = tap(timeline, "Hydraulic Design", SessionInfo.class);
        shows(session, R.id.sessionName, "Hydraulic Design");
        // Switching to the second day rebuilds both the hall column and the session rows.
        click(timeline, "13.06.");
        assertEquals("Main Hall|Hall Smetana", texts(halls));
        find(rows, "Sediment Management");
    }

    /** Speakers and authors as "surname firstname", sorted; a tap opens the profile. */
    @Config(qualifiers = "h1000dp")
    @Test
    public void speakers() {
        Speakers speakers = tap(home(), R.id.button_4, Speakers.class);
        String list = texts(speakers.findViewById(R.id.recyclerView));
        // Names are shown surname first and sorted alphabetically, with accented initials placed
        // among plain ones.
        assertTrue(list, list.matches("(?s).*Dvořák Pavel.*García María.*Lefèvre Sophie.*Müller Anna.*Nováková Eva.*"
                + "Smith John.*Tanaka Kenji.*"));
        ParticipantActivity profile = tap(speakers, "García María", ParticipantActivity.class);
        shows(profile, R.id.participantName, "María García");
    }

    /** The profile shows name, institutions, presentations, chaired sessions, posters and the photo. */
    @Test
    public void participantProfile() {
        ParticipantActivity anna = tap(tap(home(), R.id.button_4, Speakers.class), "Müller Anna",
                ParticipantActivity.class);
        shows(anna, R.id.participantName, "Anna Müller");
        shows(anna, R.id.instituionList, "Technische Universität München");
        shows(anna, R.id.presentationList, "Seepage Analysis with Fibre Optics");
        shows(anna, R.id.chairmanList, "Dam Safety and Monitoring");
        shows(anna, R.id.posterList, "Pumped Storage at Dlouhé Stráně");
        // The photo arrives by download, so picture() polls until the image view holds a bitmap.
        assertTrue("no photo from getPhoto.php", picture(anna, R.id.faceIMG));
        assertTrue(page(anna).data.contains("color:#212121}")); // TextDefault
    }

    /** The participant button of gcon_adapter_item takes its text, icon and fonts. */
    @Test
    public void participantButtonTakesTextAndIcon() {
        View item = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.gcon_adapter_item, null);
        gConButton button = (gConButton) item.findViewById(R.id.gConButton);
        button.setLargeText("Dvořák Pavel");
        button.setIcon("n");
        button.setFonts(null, null);
        assertEquals("Dvořák Pavel|n", ((TextView) item.findViewById(R.id.textDay)).getText() + "|"
                + ((TextView) item.findViewById(R.id.iconDay)).getText());
    }

    /** Message hidden with networking off and on the own profile; without password a toast. */
    @Test
    public void messageButtonRules() throws Exception {
        Navigation home = home();
        // Participant 3's profile hides the message button before anyone signs in.
        assertEquals(View.GONE, participant(3).findViewById(R.id.sendMessage).getVisibility());
        // Without a networking sign-in, the button must refuse with a toast instead of opening a
        // chat.
        click(participant(2).findViewById(R.id.sendMessage));
        assertTrue(toast(string(R.string.YouNeedNetworking)));
        activate(home, "pavel.dvorak@example.org", true);
        // After signing in with networking on, the user's own profile, id 1, hides the button,
        // while another profile's button opens the chat.
        assertEquals(View.GONE, participant(1).findViewById(R.id.sendMessage).getVisibility());
        click(participant(2).findViewById(R.id.sendMessage));
        next(messages.class);
    }

    /** The institution shows name, country, members and the logo. */
    @Test
    public void institutionProfile() {
        ParticipantActivity eva = tap(tap(home(), R.id.button_4, Speakers.class), "Nováková Eva",
                ParticipantActivity.class);
        click(find(eva.findViewById(R.id.instituionList), "Hydroprojekt Praha"));
        Institution institution = next(Institution.class);
        shows(institution, R.id.instutiontName, "Hydroprojekt Praha");
        shows(institution, R.id.institutionCountry, "Czech Republic");
        shows(institution, R.id.membersList, "Pavel Dvořák", "Eva Nováková");
        assertTrue("no logo from getLogo.php", picture(institution, R.id.logo));
    }

    /** Topics → topic → poster; Download opens the zip, a poster without zip hides it. */
    @Test
    public void posters() {
        Posters topics = tap(home(), R.id.button_posters, Posters.class);
        PosterTopicInfo topic = tap(topics, "Dam Safety", PosterTopicInfo.class);
        find(root(topic), "Authors: John Smith");
        PosterDetail drones = tap(topic, "Crack Detection with Drones", PosterDetail.class);
        shows(drones, R.id.authorsList, "María García");
        assertEquals("file:///android_asset/", page(drones).baseUrl);
        // Download must start an ACTION_VIEW intent whose data is the poster's zip address.
        click(drones.findViewById(R.id.downloadButton));
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.conference-app.example/data/2017_ICOLD/data_pos/export/poster_1.zip",
                download.getDataString());
        PosterDetail brno = tap(topic, "Early Warning in Brno", PosterDetail.class);
        // A poster without a zip must keep its download button hidden.
        assertFalse(brno.findViewById(R.id.downloadButton).isShown());
    }

    /** 0 stars → toast; stars → stored and toast; a poster rating is stored too. */
    @Test
    public void rating() throws Exception {
        // The user id forms part of the state keys, as in "presentation:3:" followed by the user
        // and then the rating.
        String user = DatabaseHandler.getInstance(home()).getUser();
        PresentationsActivity talk = presentation(3);
        // Zero stars must be refused: a toast, nothing stored, and the dialog stays open until its
        // close button is clicked.
        rate(talk, 0);
        assertTrue(toast(string(R.string.YouMustRate)));
        assertFalse(StandIn.state().contains("presentation:3:"));
        Dialog unrated = ShadowDialog.getLatestDialog();
        click(dialog().findViewById(R.id.closeButton));
        assertFalse(holdsWindow(unrated));
        // Four stars must be stored, reported by a toast, and the dialog must close.
        rate(talk, 4);
        assertTrue(toast(string(R.string.YourRateWasSent)));
        assertFalse(holdsWindow(ShadowDialog.getLatestDialog()));
        rate(open(PosterDetail.class, "posterId", 1), 3);
        Dialog poster = ShadowDialog.getLatestDialog();
        // The poster rating is saved asynchronously, so the test polls for the stored value and
        // for the dialog's window to go.
        assertTrue(StandIn.waitFor(() -> StandIn.state().contains("\"poster:1:" + user + "\":\"3.0\""), 15000));
        assertTrue(StandIn.waitFor(() -> !holdsWindow(poster), 15000));
        // Ratings are stored as float text, so 4 stars becomes "4.0".
        assertTrue(StandIn.state().contains("\"presentation:3:" + user + "\":\"4.0\""));
    }

    /** The menu's search finds an accented name from plain letters; too short → toast; no hit → note. */
    @Test
    public void searchFindsAccentedNames() {
        ProgramActivity days = tap(home(), R.id.button_2, ProgramActivity.class);
        shadowOf(days).clickMenuItem(R.id.search);
        search form = next(search.class);
        // A one-letter query must be refused with a toast.
        type(form, R.id.whatSearch, "d");
        click(form.findViewById(R.id.buttonSearch));
        assertTrue(toast(string(R.string.YouMustInputText)));
        // Plain letters must match the accented name.
        type(form, R.id.whatSearch, "dvorak");
        click(form.findViewById(R.id.buttonSearch));
        ParticipantActivity pavel = tap(next(SearchResult.class), "Dvořák Pavel", ParticipantActivity.class);
        shows(pavel, R.id.participantName, "Pavel Dvořák");
        type(form, R.id.whatSearch, "zzqx");
        click(form.findViewById(R.id.buttonSearch));
        find(root(next(SearchResult.class)), string(R.string.nothingWasFound));
    }

    /**
     * Opens the rating dialog, sets the stars directly on its RatingBar, then clicks send; the
     * callers check the outcome.
     */
    private static void rate(Activity screen, float stars) {
        click(screen.findViewById(R.id.rateButton));
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(stars);
        click(dialog().findViewById(R.id.sendButton));
    }

    private static PresentationsActivity presentation(long id) {
        return open(PresentationsActivity.class, "presentationId", id);
    }

    private static ParticipantActivity participant(long id) {
        return open(ParticipantActivity.class, "idParticipant", id);
    }

    /** Starts the screen as the screens leading to it do: with the id extra. */
    private static <T extends Activity> T open(Class<T> type, String key, long id) {
        return Screens.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, id));
    }

    /** What the screen's abstract web view was given to show. */
    private static ShadowWebView.LoadDataWithBaseURL page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.abstractText)).getLastLoadDataWithBaseURL();
    }

    /**
     * Each text must be found under the view with the given id; the check relies on find failing
     * when a text is missing.
     */
    private static void shows(Activity screen, int id, String... texts) {
        for (String text : texts) {
            find(screen.findViewById(id), text);
        }
    }

    /**
     * An Integer is clicked as a view id, anything else as visible text. For example, tap(days,
     * "Main Hall", Sections.class) clicks that text and returns the started Sections.
     */
    private static <T extends Activity> T tap(Activity screen, Object idOrText, Class<T> next) {
        if (idOrText instanceof Integer) {
            click(screen.findViewById((Integer) idOrText));
        } else {
            click(screen, (String) idOrText);
        }
        return next(next);
    }

    /** The row around view that takes the clicks. */
    private static View row(View view) {
        // Returns the view itself when it has a click listener; otherwise it recurses to the
        // parent.
        return view.hasOnClickListeners() ? view : row((View) view.getParent());
    }

    /** True once the image view shows a bitmap (waits for the download). */
    private static boolean picture(final Activity screen, final int id) {
        // A drawable counts only once it is a BitmapDrawable holding a non-null bitmap; a
        // placeholder or an empty drawable keeps the poll going.
        return StandIn.waitFor(() -> {
            Drawable d = ((ImageView) screen.findViewById(id)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
        }, 15000);
    }

    /** The texts of the shown text views under view, in order, joined by "|" (one-letter icons left out). */
    private static String texts(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Hidden views and single-character texts, such as icon glyphs, count as empty.
            return view.isShown() && text.length() > 1 ? text : "";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // A "|" is added only when the text so far and the new child text are both non-empty.
            // So the children "A", "", "B" give "A|B", and a leading empty child adds no
            // separator.
            all.append(all.length() > 0 && !text.isEmpty() ? "|" : "").append(text);
        }
        return all.toString();
    }
}
