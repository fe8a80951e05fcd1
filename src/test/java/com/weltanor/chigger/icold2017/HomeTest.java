package com.weltanor.chigger.icold2017;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.HTML_2;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Poster.Posters;
import com.weltanor.chigger.icold2017.Activities.Programme.ProgramActivity;
import com.weltanor.chigger.icold2017.Activities.Questions.QuestionGroup;
import com.weltanor.chigger.icold2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.icold2017.Activities.Voting.SelectVoting;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Library.MyExceptionHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen, sync, app identity, information pages, social media, first-start prompt, crash reporting,
 * and the home buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void fresh() {
        StandIn.restart();
    }

    @Test
    public void backAsksBeforeLeaving() {
        Navigation home = Screens.home();
        // Back is sent straight to onKeyDown, and each press shows the leave dialog.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.click(Screens.find(Screens.dialog(), "No"));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        Screens.click(Screens.find(Screens.dialog(), "Yes"));
        assertTrue(home.isFinishing());
        // After "Yes" the dialog must also release its window, not only hide.
        assertFalse(Screens.holdsWindow(exit));
    }

    /** The first sync fills the programme the Programme button lists. */
    @Test
    public void firstSyncFillsProgramme() {
        Navigation home = Screens.home();
        Screens.click(home.findViewById(R.id.button_2));
        ProgramActivity programme = Screens.next(ProgramActivity.class);
        Screens.find(Screens.root(programme), "12.06.2017 - Monday");
        Screens.find(Screens.root(programme), "13.06.2017 - Tuesday");
    }

    /** A later sync sends the stored versions and refills only the tables whose version changed. */
    @Test
    public void laterSyncRefillsOnlyChangedTables() throws Exception {
        Navigation home = Screens.home();
        DatabaseHandler db = DatabaseHandler.getInstance(home);
        // Checked before the clears: hall 1 was filled by the first sync.
        assertEquals("Main Hall", db.getHallNameById(1));
        db.clearTable("day");
        db.clearTable("hall");
        // Only prog_day is lowered, so the next sync refills days and leaves hall empty.
        db.insertFastVersion(new JSONObject().put("prog_day", 0)); // the server's days are newer than ours
        Screens.click(home.findViewById(R.id.button_2));
        Screens.next(ProgramActivity.class); // its resume syncs again
        assertEquals(2, db.getDays().size());
        assertEquals("", db.getHallNameById(1)); // hall version unchanged: not sent, not refilled
    }

    /** The first sync registers the device anonymously; the server knows the id. */
    @Test
    public void firstSyncGivesAnonymousIdentity() throws Exception {
        Navigation home = Screens.home();
        DatabaseHandler db = DatabaseHandler.getInstance(home);
        int id = db.getUserId();
        // Anonymous ids are at least 1000, and the empty password marks the user as anonymous.
        assertTrue(id >= 1000);
        assertEquals("", db.getUserPassword());
        JSONArray accounts = new JSONObject(StandIn.state()).getJSONArray("accounts");
        boolean known = false;
        for (int i = 0; i < accounts.length(); i++) {
            known |= accounts.getJSONObject(i).getInt("id") == id;
        }
        assertTrue("the stand-in has no account " + id, known);
    }

    /** On a fresh install the prompt shows once; "No" keeps it away when home opens again. */
    @Test
    public void firstStartPromptNoKeepsItAway() {
        Screens.home();
        // prompts(false) counts dismissed prompts too, so exactly one was ever shown.
        assertEquals(1, prompts(false));
        Screens.click(Screens.find(Screens.dialog(), "No"));
        assertEquals(0, prompts(true));
        // Home opened again must not show the prompt after "No".
        Screens.open(Navigation.class, new Intent(RuntimeEnvironment.getApplication(), Navigation.class));
        assertEquals(0, prompts(true));
    }

    /** "Yes" asks the server and, for an anonymous user, opens the e-mail check. */
    @Test
    public void firstStartPromptYesOpensRegistration() {
        Screens.home();
        Screens.click(Screens.find(Screens.dialog(), "Yes"));
        Screens.next(CheckEmail.class);
    }

    /** The installed handler restarts home with the stack trace, which home posts to crash.php. */
    @Test
    public void crashIsReportedOnRestart() throws Exception {
        Screens.home();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof MyExceptionHandler);
        // Called directly on the test thread. ShadowProcess records the kill instead of ending the
        // run.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Navigation restarted = Screens.next(Navigation.class);
        // The trace reaches the restarted home in the "uncaughtException" extra.
        assertTrue(restarted.getIntent().getStringExtra("uncaughtException").contains("boom in test"));
        assertTrue("no crash stored", StandIn.waitFor(() -> StandIn.state().contains("boom in test"), 15000));
        JSONObject crash = new JSONObject(StandIn.state()).getJSONArray("crashes").getJSONObject(0);
        // Each stored crash carries "system" as "Android".
        assertEquals("Android", crash.getString("system"));
    }

    /** Each new home button opens its screen or dialog. */
    @Test
    public void newHomeButtonsOpenTheirScreens() {
        Navigation home = Screens.home();
        // Dismisses the first-start prompt so it does not stand in for the dialogs the buttons
        // open.
        Screens.click(Screens.find(Screens.dialog(), "No"));
        Screens.click(home.findViewById(R.id.button_posters));
        Screens.next(Posters.class);
        Screens.click(home.findViewById(R.id.button_social));
        Screens.find(Screens.dialog(), "Social Media");
        Dialog social = ShadowDialog.getLatestDialog();
        Screens.click(Screens.find(Screens.dialog(), Screens.string(R.string.Close)));
        // Showing the dialog again must not add a second Close button.
        social.show(); // shown again after Close: still one Close button
        assertEquals(1, closeButtons(social.getWindow().getDecorView()));
        social.hide();
        Screens.click(home.findViewById(R.id.button_questions));
        Screens.next(QuestionGroup.class);
        Screens.click(home.findViewById(R.id.button_voting));
        Screens.next(SelectVoting.class);
        Screens.click(home.findViewById(R.id.button_registration));
        Screens.next(CheckEmail.class);
        Screens.click(home.findViewById(R.id.button_networking));
        // Networking, like registration, sends an anonymous user to CheckEmail.
        Screens.next(CheckEmail.class);
        Screens.click(home.findViewById(R.id.button_support));
        Screens.find(Screens.dialog(), Screens.string(R.string.InputEmail));
    }

    /** An information page from home, maps.html and its zoom link, and an ordinary link to the browser. */
    @Test
    public void informationPagesAndMapLinks() {
        Navigation home = Screens.home();
        Screens.click(home.findViewById(R.id.button_1));
        Screens.find(Screens.dialog(), "General Information");
        Screens.click(Screens.find(Screens.dialog(), "City Tour of Prague"));
        assertEquals("file:///android_asset/web/Info_city.html", url(Screens.next(HTML_2.class)));
        Screens.click(home.findViewById(R.id.button_8));
        HTML_2 maps = Screens.next(HTML_2.class);
        assertEquals("file:///android_asset/web/maps.html", url(maps));
        WebView web = (WebView) maps.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zoom://maps1/"));
        assertEquals("file:///android_asset/web/maps1.html", url(Screens.next(HTML_2.class)));
        // An ordinary link becomes an ACTION_VIEW intent for the same address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/venue");
        assertEquals("https://www.example.org/venue", nextView().getDataString());
        // From here an unresolved intent fails, so the geo: link shows the Error toast and is
        // still reported as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens this link
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "geo:50.08,14.42"));
        assertTrue(Screens.toast(Screens.string(R.string.Error)));
    }

    /** Facebook falls back to the web page when no app takes fb:// links; Twitter opens the browser. */
    @Test
    public void socialMediaOpenTheWeb() {
        Navigation home = Screens.home();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        browserFor("https://www.facebook.com/ExampleSociety/");
        browserFor("https://twitter.com/ExampleSociety");
        Screens.click(home.findViewById(R.id.button_social));
        Screens.click(Screens.find(Screens.dialog(), "Facebook"));
        assertEquals("https://www.facebook.com/ExampleSociety/", nextView().getDataString());
        Screens.click(home.findViewById(R.id.button_social));
        Screens.click(Screens.find(Screens.dialog(), "Twitter"));
        assertEquals("https://twitter.com/ExampleSociety", nextView().getDataString());
    }

    /** The number of shown first-start prompts ("Do you want to register?"), only those still showing if asked. */
    private static int prompts(boolean showingOnly) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A prompt is recognised by holding both a yesButton and a title view.
            boolean prompt = d.findViewById(R.id.yesButton) != null && d.findViewById(R.id.title) != null;
            if (prompt && (!showingOnly || d.isShowing())) {
                n++;
            }
        }
        return n;
    }

    /** The views under view that show the Close label. */
    private static int closeButtons(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(Screens.string(R.string.Close)) ? 1 : 0;
        }
        int n = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += closeButtons(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    private static String url(HTML_2 page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The next ACTION_VIEW intent the app started, skipping screens. */
    private static Intent nextView() {
        // Non-VIEW intents are skipped and dropped. It throws when none is left.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no ACTION_VIEW was started");
    }

    /** Makes a browser answer this one web address (Robolectric has none). */
    private static void browserFor(String url) {
        ResolveInfo info = new ResolveInfo();
        // Registers the component first, so the ResolveInfo carries a real activityInfo.
        info.activityInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("org.example.browser", "org.example.browser.Browser"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }
}
