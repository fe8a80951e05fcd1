/*
 * Tests the rules of the DatabaseHandler singleton, reaching it through the calls that screens and
 * the sync make. Most tests open home, whose first sync fills the tables. They then change tables
 * with clearTable, the insertFast methods or insertFastVersion, and check what the queries and the
 * opened screens return. The private helper reply copies how a sync reply refills one table and
 * records its version. The helpers userId and hall turn SQLException into 0 or "", so that they
 * can be used inside waitFor lambdas.
 */
package com.weltanor.chigger.icold2017;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Programme.HallActivity;
import com.weltanor.chigger.icold2017.Activities.Programme.ProgramActivity;
import com.weltanor.chigger.icold2017.Activities.Programme.Sections;
import com.weltanor.chigger.icold2017.Activities.SearchResult;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Objects.Presentation;
import com.weltanor.chigger.icold2017.Security.ShortProgramme;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local database's rules, through the calls the screens and the sync make. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Runs before each test. The first test relies on nothing having synced yet: no versions,
     * empty user, status 0.
     */
    @Before
    public void fresh() {
        StandIn.restart();
    }

    @Test
    public void versionsAndUserBeforeAndAfterTheFirstSync() throws Exception {
        // Read before any screen opens, so these are the empty-database values.
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("{}", db.getAllVersions().toString());
        assertEquals("", db.getUser());
        assertEquals(0, db.getRegistrationStatus());

        // Opening home syncs; afterwards the stored versions must equal those in the state's
        // "versions" object, key for key, compared as longs.
        Screens.home();
        JSONObject sent = new JSONObject(StandIn.state()).getJSONObject("versions");
        JSONObject stored = db.getAllVersions();
        assertEquals(sent.length(), stored.length());
        for (Iterator<String> k = sent.keys(); k.hasNext(); ) {
            String key = k.next();
            assertEquals(key, sent.getLong(key), stored.getLong(key));
        }
        assertEquals("1000", db.getUser());
        assertEquals(0, db.getRegistrationStatus()); // anonymous: empty password

        // insertFastVersion updates only the keys it is given. Setting prog_hall to 5 leaves
        // prog_day and the number of keys unchanged.
        db.insertFastVersion(new JSONObject("{\"prog_hall\": 5}"));
        assertEquals(5, db.getAllVersions().getLong("prog_hall"));
        assertEquals(sent.getLong("prog_day"), db.getAllVersions().getLong("prog_day"));
        assertEquals(sent.length(), db.getAllVersions().length());
    }

    @Test
    public void syncReplyRefillsOnlyTheTablesItNames() throws Exception {
        // Built through a controller so that the same activity can be paused and resumed below.
        ActivityController<Navigation> app = Robolectric.buildActivity(Navigation.class).setup();
        final DatabaseHandler db = DatabaseHandler.getInstance(app.get());
        // userId returns 0 while there is no user row, so this waits until the first sync has
        // stored one. Its result is not asserted.
        StandIn.waitFor(() -> Screens.idle(app.get()) && userId(db) != 0, 30000);
        db.insertPersonalPresentation(3L);
        db.setUserPassword("secret");
        db.clearTable("hall");
        db.clearTable("participant");
        for (String local : new String[]{"personal", "user", "versions"}) {
            db.clearTable(local); // ignored: local-only
        }
        // the server now holds a newer hall table than the device: its reply names only prog_hall
        db.insertFastVersion(new JSONObject("{\"prog_hall\": 0}"));

        app.pause().resume(); // the user leaves the app and comes back: it syncs
        // Polls until hall 3 is refilled with its name, which shows that the reply for prog_hall
        // was applied.
        assertTrue(StandIn.waitFor(() -> Screens.idle(app.get()) && hall(db, 3).equals("Hall Janáček"), 30000));
        // The participant table was cleared but not named in the reply, so it stays empty.
        assertTrue(db.getActiveParticipants().isEmpty());
        // The hall version was set to 0 above and is stored as 1 after the reply.
        assertEquals(1, db.getAllVersions().getLong("prog_hall"));
        // Presentation 3, added to the personal list before the sync, survives it.
        assertEquals("Monitoring of the Orlík Dam", db.getPersonalList().get(0).getName());
        assertEquals("1000", db.getUser());
        assertEquals("secret", db.getUserPassword());
        // With the password "secret" now set, the registration status is 1, where it was 0 with an
        // empty password.
        assertEquals(1, db.getRegistrationStatus());
    }

    @Test
    public void personalListByDayAndTimeWithAnOverlap() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(Screens.home());
        // Inserted out of order, so the order below comes from the query's sort by day and time.
        for (long id : new long[]{7, 4, 5, 3, 1}) {
            db.insertPersonalPresentation(id);
        }
        List<Presentation> list = db.getPersonalList();
        assertEquals("[1, 3, 5, 4, 7]", ids(list)); // 3 and 5 both run 10:30-10:50 on Monday
        Presentation p5 = list.get(2);
        assertEquals("10:30 (20 ", p5.getTime()); // Personal shows "10:30 (20 min) - Hall Janáček"
        assertEquals("Hall Janáček", p5.getHall_name());
        // Presentation 5 falls on 12.06.2017, the Monday mentioned above.
        assertEquals("12.06.2017", p5.getDay());
        // Index 4 is presentation 7, the last in the list, on Tuesday.
        assertEquals("Tuesday", list.get(4).getDayOfWeek());

        // Removing 3 from the personal list keeps 5, although the two overlap, and clears 3's
        // inPersonal flag.
        db.removePresentationFromPersonal(3L);
        assertEquals("[1, 5, 4, 7]", ids(db.getPersonalList()));
        assertFalse(db.getPresentationById(3L).inPersonal());
        assertTrue(db.getPresentationById(5L).inPersonal());
    }

    @Test
    public void programmeShortcutForOneDayAndOneHall() throws Exception {
        Navigation home = Screens.home();
        DatabaseHandler db = DatabaseHandler.getInstance(home);
        assertEquals(0, db.getOnlyDayId()); // two days
        // With two days, the Programme button opens the day list, ProgramActivity.
        assertEquals(ProgramActivity.class.getName(), programme(home).getComponent().getClassName());

        // a reply with one day, which has three halls; then what startUpdate does
        reply(db, "day", "[{\"id\": 1, \"day\": \"12.06.2017\", \"day_of_week\": \"Monday\"}]");
        ShortProgramme.getInstance().setIdDay(db.getOnlyDayId());
        db.setHallSingletonForDay(ShortProgramme.getInstance().getIdDay());
        // The only day has id 1. With three halls there is no single hall, so the hall id stays 0.
        assertEquals(1, ShortProgramme.getInstance().getIdDay());
        assertEquals(0, ShortProgramme.getInstance().getIdHall());
        Intent halls = programme(home);
        // With one day, Programme skips the day list and opens the hall list, passing the day's
        // date as "date".
        assertEquals(HallActivity.class.getName(), halls.getComponent().getClassName());
        assertEquals("12.06.2017", halls.getStringExtra("date"));

        // a reply giving that day only Hall Smetana
        reply(db, "day_hall", "[{\"id_day\": 1, \"id_hall\": 2}]");
        // setHallSingleton in reply picks hall 2, the day's only hall.
        assertEquals(2, ShortProgramme.getInstance().getIdHall());
        Intent sections = programme(home);
        // With one day and one hall, Programme opens Sections directly, passing the hall's name as
        // title and both ids as long extras.
        assertEquals(Sections.class.getName(), sections.getComponent().getClassName());
        assertEquals("Hall Smetana", sections.getStringExtra("title"));
        assertEquals(1L, sections.getLongExtra("dayId", 0));
        assertEquals(2L, sections.getLongExtra("hallId", 0));
    }

    @Test
    public void searchByAnAccentFreeNameHighlightsInsideTheName() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(Screens.home());
        JSONArray topics = new JSONArray("[{\"id\": 3, \"name\": \"Sûreté des barrages\"}]"); // a later sync's topics
        // The topic table is cleared first so that only the accented topic is searched.
        db.clearTable("poster_topic");
        db.insertFastPostersTopic(topics.length(), topics);
        // Each case gives the query, the full text shown in the results, and the part of it that
        // must be highlighted. For example, "dvorak" must highlight "Dvořák" inside "Dvořák
        // Pavel".
        String[][] cases = {{"dvorak", "Dvořák Pavel", "Dvořák"}, {"muller", "Müller Anna", "Müller"},
                {"universitat", "Technische Universität München", "Universität"}, {"surete", "Sûreté des barrages", "Sûreté"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResult.class);
            // All four categories are switched on, so each query is searched everywhere.
            for (String category : new String[]{"programme", "posters", "participant", "institution"}) {
                intent.putExtra(category, true);
            }
            intent.putExtra("whatSearch", c[0]);
            SearchResult result = Screens.open(SearchResult.class, intent);
            Spanned shown = (Spanned) Screens.find(Screens.root(result), c[1]).getText();
            BackgroundColorSpan[] spans = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
            // Exactly one highlight span; the query is the failure message.
            assertEquals(c[0], 1, spans.length);
            // The highlighted span covers the accented word itself, so matching ignores accents
            // while the highlight keeps the original spelling.
            assertEquals(c[2], shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        }
    }

    @Test
    public void networkingFlagFollowsTheStoredUser() throws Exception {
        DatabaseHandler db = DatabaseHandler.getInstance(Screens.home());
        // what the registration dialog stores when John Smith (networking off) activates with networking on
        db.deleteUser();
        db.setUser(3);
        db.setUserPassword("pw");
        db.setUserNetworking(1);
        assertEquals("3", db.getUser());
        assertEquals(1, db.getRegistrationStatus());
        // The flag stored with setUserNetworking shows on the participant, and the networking
        // search finds that participant.
        assertTrue(db.getParticipant(3).getNetworking());
        assertEquals(1, db.getParticipantBySearchTextWithNetworking("smith").size());

        db.updateUserNetworking(3, "0"); // Networking's settings dialog after the server's reply
        assertFalse(db.getParticipant(3).getNetworking());
        assertTrue(db.getParticipantBySearchTextWithNetworking("smith").isEmpty());
        db.updateUserNetworking(1, "0"); // another participant's flag
        // updateUserNetworking also changes a participant other than the stored user.
        assertFalse(db.getParticipant(1).getNetworking());
    }

    /** What UpdateActivity.downloadTables does for a reply naming only this table (day or day_hall). */
    private static void reply(DatabaseHandler db, String table, String rows) throws Exception {
        // Clears the table, then inserts the rows. For day_hall it also recomputes the single
        // hall, and it records the table's version as prog_<table> = 2. For example, table "day"
        // sets prog_day to 2.
        JSONArray array = new JSONArray(rows);
        db.clearTable(table);
        if (table.equals("day")) {
            db.insertFastDay(array.length(), array);
        } else {
            db.insertFastDayHall(array.length(), array);
            db.setHallSingleton();
        }
        db.insertFastVersion(new JSONObject().put("prog_" + table, 2));
    }

    /** Clicks the home screen's Programme button; the screen it opens. */
    private static Intent programme(Navigation home) {
        // Drains the queue of started activities, so the intent returned below comes from this
        // click.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drop earlier ones
        }
        Screens.click(home.findViewById(R.id.button_2));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Builds the list of ids as text, such as "[1, 3, 5, 4, 7]", so the order is checked in one
     * comparison.
     */
    private static String ids(List<Presentation> list) {
        List<Long> ids = new ArrayList<>();
        for (Presentation p : list) {
            ids.add(p.getId());
        }
        return ids.toString();
    }

    /**
     * Returns 0 on SQLException, so the method can be used inside a waitFor lambda.
     */
    private static int userId(DatabaseHandler db) {
        try {
            return db.getUserId();
        } catch (java.sql.SQLException e) {
            return 0;
        }
    }

    /**
     * Returns "" on SQLException, so the method can be used inside a waitFor lambda.
     */
    private static String hall(DatabaseHandler db, int id) {
        try {
            return db.getHallNameById(id);
        } catch (java.sql.SQLException e) {
            return "";
        }
    }
}
