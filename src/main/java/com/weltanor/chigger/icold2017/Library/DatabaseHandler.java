/*
 * Keeps the conference app's local SQLite data: programme, people, posters and institutions
 * refilled table by table from server JSON, one local user row, a version number per synced table,
 * and the personal programme. The sync side works through getAllVersions, the insertFast methods
 * and insertFastVersion; each insertFast method deletes and refills its table in a single
 * transaction. Screens read through public getters that join the tables into the app's objects.
 * Search columns hold accent-free, lower-cased copies of names, so the search methods can match
 * with LIKE and still check that SearchResult's highlight falls inside the shown name. Most
 * queries go through the private rows, row and single helpers, which open a cursor and close it
 * again for every query.
 */
package com.weltanor.chigger.icold2017.Library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.weltanor.chigger.icold2017.Activities.SearchResult;
import com.weltanor.chigger.icold2017.Interfaces.ITwoLineButton;
import com.weltanor.chigger.icold2017.Objects.Day;
import com.weltanor.chigger.icold2017.Objects.Hall;
import com.weltanor.chigger.icold2017.Objects.Institution;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.Objects.Poster;
import com.weltanor.chigger.icold2017.Objects.Poster_topic;
import com.weltanor.chigger.icold2017.Objects.Presentation;
import com.weltanor.chigger.icold2017.Objects.Session;
import com.weltanor.chigger.icold2017.Objects.Session_list;
import com.weltanor.chigger.icold2017.Security.ShortProgramme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The app's local SQLite database: the 14 tables the sync refills from the server, plus the
 * local-only user row, table versions and personal programme.
 * Every instance, whether from getInstance or from the public constructor, works on the one
 * shared database of getInstance, and every method holds a static lock, so the sync thread and
 * the screens never interleave.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "icold2017.db";
    /**
     * If this is raised, SQLiteOpenHelper calls onUpgrade, which does nothing, so a schema change
     * also needs code there.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Static, so it guards every instance together; public methods and refill take it, and the
     * private helpers expect their caller to hold it.
     */
    private static final Object LOCK = new Object();
    /**
     * Read and replaced only under LOCK, by getInstance.
     */
    private static DatabaseHandler instance;

    /** Tables refilled by the sync; clearTable touches only these. */
    private static final List<String> SYNCED = Arrays.asList("day", "day_hall", "hall", "presentation",
            "presentation_participant", "session", "session_participant", "timeline", "poster", "poster_topic",
            "institution", "participant", "participant_institution", "poster_participant");

    /** Used when a session has no valid timeline colour; Color.parseColor would throw. */
    private static final String DEFAULT_COLOUR = "#CCCCCC";

    /**
     * The application context when there is one, so the helper does not hold on to an Activity;
     * getInstance compares it by identity.
     */
    private final Context appContext;

    public DatabaseHandler(Context context) {
        // super must come first, so appContextOf is called once for it and once for the field;
        // both calls give the same context.
        super(appContextOf(context), DATABASE_NAME, null, DATABASE_VERSION);
        appContext = appContextOf(context);
    }

    public static DatabaseHandler getInstance(Context context) {
        // Resolved before taking the lock, since it touches only the given context.
        Context app = appContextOf(context);
        synchronized (LOCK) {
            // A new application context (a new process, or a new test) gets a new helper.
            if (instance == null || instance.appContext != app) {
                instance = new DatabaseHandler(app);
            }
            return instance;
        }
    }

    private static Context appContextOf(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /** The shared database; callers hold LOCK. */
    private SQLiteDatabase db() {
        // getWritableDatabase opens the file and runs onCreate on first use; SQLiteOpenHelper
        // keeps the open database, so repeated calls do not reopen it.
        return getInstance(appContext).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The linking tables (day_hall,
        // session_participant and the others) have no key, so repeated pairs from the server are
        // stored as separate rows, and the readers remove them again with DISTINCT.
        db.execSQL("CREATE TABLE day (id INTEGER PRIMARY KEY, day TEXT, day_of_week TEXT)");
        db.execSQL("CREATE TABLE day_hall (id_day INTEGER, id_hall INTEGER)");
        db.execSQL("CREATE TABLE hall (id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE session (id INTEGER PRIMARY KEY, id_day INTEGER, id_hall INTEGER, id_timeline INTEGER, "
                + "name TEXT, name_search TEXT, time_from TEXT, time_to TEXT, type TEXT, abstract TEXT)");
        db.execSQL("CREATE TABLE timeline (id INTEGER PRIMARY KEY, colour TEXT)");
        db.execSQL("CREATE TABLE session_participant (id_session INTEGER, id_participant INTEGER)");
        db.execSQL("CREATE TABLE presentation (id INTEGER PRIMARY KEY, id_session INTEGER, name TEXT, name_search TEXT, "
                + "time_from TEXT, time_to TEXT, abstract TEXT)");
        db.execSQL("CREATE TABLE presentation_participant (id_presentation INTEGER, id_participant INTEGER, status TEXT)");
        db.execSQL("CREATE TABLE participant (id INTEGER PRIMARY KEY, firstname TEXT, surname TEXT, firstname_search TEXT, "
                + "surname_search TEXT, email TEXT, function TEXT, country TEXT, company TEXT, description TEXT, "
                + "networking INTEGER)");
        db.execSQL("CREATE TABLE institution (id INTEGER PRIMARY KEY, name TEXT, name_search TEXT, country TEXT, web TEXT, "
                + "info TEXT)");
        db.execSQL("CREATE TABLE participant_institution (id_participant INTEGER, id_institution INTEGER)");
        db.execSQL("CREATE TABLE poster_topic (id INTEGER PRIMARY KEY, name TEXT, abstract TEXT)");
        db.execSQL("CREATE TABLE poster (id INTEGER PRIMARY KEY, id_topic INTEGER, name TEXT, name_search TEXT, "
                + "abstract TEXT, zip TEXT)");
        db.execSQL("CREATE TABLE poster_participant (id_poster INTEGER, id_participant INTEGER)");
        // local only
        db.execSQL("CREATE TABLE user (id INTEGER, password TEXT, first_start INTEGER DEFAULT 0, token TEXT, "
                + "networking INTEGER DEFAULT 0)");
        // The name key lets insertFastVersion's INSERT OR REPLACE overwrite the older number of a
        // table.
        db.execSQL("CREATE TABLE versions (name TEXT PRIMARY KEY, version INTEGER)");
        // The key makes insertPersonalPresentation's INSERT OR IGNORE skip a presentation that is
        // already saved.
        db.execSQL("CREATE TABLE personal (id_presentation INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    // ---------------------------------------------------------------------------------------
    // User and settings (one local row)

    public String getUser() throws SQLException {
        synchronized (LOCK) {
            Long id = userId();
            // "" when no row has an id, as before registration or after deleteUser.
            return id == null ? "" : String.valueOf(id);
        }
    }

    public int getUserId() throws SQLException {
        synchronized (LOCK) {
            Long id = userId();
            // 0 when there is no id; intValue keeps only the low 32 bits of a larger id.
            return id == null ? 0 : id.intValue();
        }
    }

    public void setUser(int id) throws SQLException {
        synchronized (LOCK) {
            // The user row is created on the first call; see updateUser.
            updateUser("id", id);
        }
    }

    public String getUserPassword() throws SQLException {
        synchronized (LOCK) {
            // "" both when there is no row and when the column is NULL, as after deleteUser.
            return userText("password");
        }
    }

    public void setUserPassword(String password) throws SQLException {
        synchronized (LOCK) {
            // null is stored as "", which getRegistrationStatus reads as not registered.
            updateUser("password", password == null ? "" : password);
        }
    }

    public int getUserFirstStart() throws SQLException {
        synchronized (LOCK) {
            String s = userText("first_start");
            // The INTEGER column is read as text. An empty result, whether from no row or from
            // NULL, means 0, and otherwise the digits are parsed.
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        }
    }

    public void setUserFirstStart(int firstStart) throws SQLException {
        synchronized (LOCK) {
            updateUser("first_start", firstStart);
        }
    }

    /** Forgets the user (id, password, networking); the device's token and first-start flag stay. */
    public void deleteUser() throws SQLException {
        synchronized (LOCK) {
            // With no user row yet, this changes nothing.
            db().execSQL("UPDATE user SET id = NULL, password = NULL, networking = 0");
        }
    }

    public void setUserNetworking(int networking) throws SQLException {
        synchronized (LOCK) {
            // The participant row of the current user is kept in step with the local flag; without
            // a stored id only the local flag changes.
            updateUser("networking", networking);
            Long id = userId();
            if (id != null) {
                db().execSQL("UPDATE participant SET networking = ? WHERE id = ?", new Object[]{networking, id});
            }
        }
    }

    public void updateUserNetworking(int idParticipant, String status) throws SQLException {
        synchronized (LOCK) {
            // Only the exact text "1" turns networking on; anything else, null included, gives 0.
            int networking = "1".equals(status) ? 1 : 0;
            db().execSQL("UPDATE participant SET networking = ? WHERE id = ?", new Object[]{networking, idParticipant});
            Long id = userId();
            // id is a Long and idParticipant an int, so == unboxes and compares the numbers; the
            // local flag follows only when the row is the user's own.
            if (id != null && id == idParticipant) {
                updateUser("networking", networking);
            }
        }
    }

    public String getToken() throws SQLException {
        synchronized (LOCK) {
            return userText("token");
        }
    }

    public void setToken(String token) throws SQLException {
        synchronized (LOCK) {
            updateUser("token", token == null ? "" : token);
        }
    }

    /** 1 when a user with a non-empty password is stored, else 0. */
    public int getRegistrationStatus() throws SQLException {
        synchronized (LOCK) {
            // Both parts read the single row, so a password without an id still gives 0.
            return userId() != null && !userText("password").isEmpty() ? 1 : 0;
        }
    }

    private Long userId() {
        // The IS NOT NULL filter makes the NULL id left by deleteUser read as no user.
        Cursor c = db().rawQuery("SELECT id FROM user WHERE id IS NOT NULL LIMIT 1", null);
        try {
            return c.moveToFirst() ? c.getLong(0) : null;
        } finally {
            c.close();
        }
    }

    private String userText(String column) {
        // column is spliced into the SQL, so it must be a column name of the user table; every
        // caller passes a literal one.
        return single("SELECT " + column + " FROM user LIMIT 1", null);
    }

    /** Sets one column of the single user row, creating the row first when there is none. */
    private void updateUser(String column, Object value) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery("SELECT count(*) FROM user", null);
        try {
            c.moveToFirst();
            // The row is inserted with first_start and networking 0 and the other columns NULL.
            // Without it, the UPDATE below would match no row and the value would be lost.
            if (c.getInt(0) == 0) {
                db.execSQL("INSERT INTO user (first_start, networking) VALUES (0, 0)");
            }
        } finally {
            c.close();
        }
        // There is no WHERE, so every row of user is set.
        db.execSQL("UPDATE user SET " + column + " = ?", new Object[]{value});
    }

    // ---------------------------------------------------------------------------------------
    // Programme shortcut

    /** The id of the programme's only day, or 0 when there are none or several. */
    public int getOnlyDayId() throws SQLException {
        synchronized (LOCK) {
            return onlyDay();
        }
    }

    public void setHallSingletonForDay(int idDay) throws SQLException {
        synchronized (LOCK) {
            // Hall 0 means the day has no hall of its own, or has several.
            ShortProgramme.getInstance().setIdHall((int) onlyHall(idDay));
        }
    }

    public void setHallSingleton() {
        synchronized (LOCK) {
            // Day 0 means there is no single day, and the hall is then set to 0 without a query.
            int idDay = onlyDay();
            ShortProgramme.getInstance().setIdDay(idDay);
            ShortProgramme.getInstance().setIdHall(idDay == 0 ? 0 : (int) onlyHall(idDay));
        }
    }

    private int onlyDay() {
        return (int) onlyId("SELECT id FROM day", null);
    }

    /** The only hall of the day, or 0 when it has none or several. */
    private long onlyHall(long idDay) {
        return onlyId("SELECT DISTINCT id_hall FROM day_hall WHERE id_day = ?", args(idDay));
    }

    /** The first column of the only row, or 0 when there are none or several. */
    private long onlyId(String sql, String[] args) {
        // Every row is read so that one row can be told apart from several: days 3 and 4 give 0,
        // day 3 alone gives 3.
        ArrayList<Long> ids = rows(sql, args, c -> c.getLong(0));
        return ids.size() == 1 ? ids.get(0) : 0;
    }

    // ---------------------------------------------------------------------------------------
    // Sync

    /** The stored versions keyed by the server's table names; {} before the first sync. */
    public JSONObject getAllVersions() throws SQLException, JSONException {
        synchronized (LOCK) {
            JSONObject versions = new JSONObject();
            Cursor c = db().rawQuery("SELECT name, version FROM versions", null);
            try {
                while (c.moveToNext()) {
                    versions.put(c.getString(0), c.getLong(1));
                }
            } finally {
                c.close();
            }
            return versions;
        }
    }

    /** Merges the given versions into the stored ones. */
    public void insertFastVersion(JSONObject versions) throws SQLException, JSONException {
        synchronized (LOCK) {
            SQLiteDatabase db = db();
            // The statement is compiled once and rebound for each key.
            SQLiteStatement st = db.compileStatement("INSERT OR REPLACE INTO versions (name, version) VALUES (?, ?)");
            // One transaction for all keys: if a value is not numeric, getLong throws,
            // endTransaction rolls back, and no version from this batch is kept.
            db.beginTransaction();
            try {
                Iterator<String> keys = versions.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    st.clearBindings();
                    st.bindString(1, key);
                    st.bindLong(2, versions.getLong(key));
                    st.executeInsert();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                st.close();
            }
        }
    }

    /** Empties one synced table; any other name (user, versions, personal, ...) is ignored. */
    public void clearTable(String name) throws SQLException {
        synchronized (LOCK) {
            // The name is spliced into the DELETE, which is why it is checked against the list
            // first.
            if (SYNCED.contains(name)) {
                db().execSQL("DELETE FROM " + name);
            }
        }
    }

    public void insertFastDay(int count, JSONArray rows) throws JSONException {
        // Each insertFast method lists its table's columns under the JSON keys the rows must
        // carry; refill does the work.
        refill("day", new String[]{"id", "day", "day_of_week"}, null, count, rows);
    }

    public void insertFastDayHall(int count, JSONArray rows) throws JSONException {
        refill("day_hall", new String[]{"id_day", "id_hall"}, null, count, rows);
    }

    public void insertFastHall(int count, JSONArray rows) throws JSONException {
        refill("hall", new String[]{"id", "name"}, null, count, rows);
    }

    public void insertFastPresentation(int count, JSONArray rows) throws JSONException {
        // name also gets a name_search copy, which the search methods match against.
        refill("presentation", new String[]{"id", "id_session", "name", "time_from", "time_to", "abstract"},
                new String[]{"name"}, count, rows);
    }

    public void insertFastPresentationParticipants(int count, JSONArray rows) throws JSONException {
        refill("presentation_participant", new String[]{"id_presentation", "id_participant", "status"}, null, count, rows);
    }

    public void insertFastSection(int count, JSONArray rows) throws JSONException {
        refill("session", new String[]{"id", "id_day", "id_hall", "id_timeline", "name", "time_from", "time_to", "type",
                "abstract"}, new String[]{"name"}, count, rows);
    }

    public void insertFastSessionParticipants(int count, JSONArray rows) throws JSONException {
        refill("session_participant", new String[]{"id_session", "id_participant"}, null, count, rows);
    }

    public void insertFastTimeline(int count, JSONArray rows) throws JSONException {
        refill("timeline", new String[]{"id", "colour"}, null, count, rows);
    }

    public void insertFastPosters(int count, JSONArray rows) throws JSONException {
        refill("poster", new String[]{"id", "id_topic", "name", "abstract", "zip"}, new String[]{"name"}, count, rows);
    }

    public void insertFastPostersTopic(int count, JSONArray rows) throws JSONException {
        refill("poster_topic", new String[]{"id", "name", "abstract"}, null, count, rows);
    }

    public void insertFastPostersParticipant(int count, JSONArray rows) throws JSONException {
        refill("poster_participant", new String[]{"id_poster", "id_participant"}, null, count, rows);
    }

    public void insertFastInstitutions(int count, JSONArray rows) throws JSONException {
        refill("institution", new String[]{"id", "name", "country", "web", "info"}, new String[]{"name"}, count, rows);
    }

    public void insertFastParticipants(int count, JSONArray rows) throws JSONException {
        // firstname and surname each get a search copy; the participant searches join the two.
        refill("participant", new String[]{"id", "firstname", "surname", "email", "function", "country", "company",
                "description", "networking"}, new String[]{"firstname", "surname"}, count, rows);
    }

    public void insertFastParticipantInstitution(int count, JSONArray rows) throws JSONException {
        refill("participant_institution", new String[]{"id_participant", "id_institution"}, null, count, rows);
    }

    /**
     * Replaces the table's rows with rows 0..count-1, in one transaction with one compiled
     * statement. Columns named id or id_* are numbers (a missing one is stored as NULL, except a
     * table's own id, which is required), networking is 0/1 and the rest are text, "" when missing.
     * Each column in searchOf gets a *_search copy: accent-free and lower-cased, same length.
     */
    private void refill(String table, String[] columns, String[] searchOf, int count, JSONArray rows)
            throws JSONException {
        // null means the table has no search columns.
        String[] search = searchOf == null ? new String[0] : searchOf;
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            // Example: columns {"id", "name"} with searchOf {"name"} give the names "id, name,
            // name_search" and the marks "?, ?, ?".
            names.append(names.length() == 0 ? "" : ", ").append(column);
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        for (String column : search) {
            names.append(", ").append(column).append("_search");
            marks.append(", ?");
        }
        // The SQL text is built before the lock is taken; only the database work is guarded.
        synchronized (LOCK) {
            SQLiteDatabase db = db();
            db.beginTransaction();
            SQLiteStatement st = null;
            try {
                // The DELETE is inside the transaction, so a failing row rolls the table back to
                // its old rows instead of leaving it empty or half filled.
                db.execSQL("DELETE FROM " + table);
                // OR REPLACE keeps the last of two rows that share a primary key.
                st = db.compileStatement("INSERT OR REPLACE INTO " + table + " (" + names + ") VALUES (" + marks + ")");
                // count, not the array length, bounds the loop. A larger count throws
                // JSONException and rolls back; a smaller one leaves the trailing rows out.
                for (int i = 0; i < count; i++) {
                    JSONObject row = rows.getJSONObject(i);
                    st.clearBindings();
                    int index = 1;
                    for (String column : columns) {
                        if (column.equals("id")) {
                            // getLong throws when id is missing or not a number, and that aborts
                            // the whole refill.
                            st.bindLong(index, row.getLong("id"));
                        } else if (column.startsWith("id_")) {
                            // isNull is true both for a missing key and for JSON null.
                            if (row.isNull(column)) st.bindNull(index);
                            else st.bindLong(index, row.getLong(column));
                        } else if (column.equals("networking")) {
                            // opt gives null for a missing key, and flag turns that into 0.
                            st.bindLong(index, flag(row.opt(column)));
                        } else {
                            st.bindString(index, text(row, column));
                        }
                        index++;
                    }
                    for (String column : search) {
                        // The search values are bound after all regular columns, in the same order
                        // as their names were appended.
                        st.bindString(index++, searchForm(text(row, column)));
                    }
                    st.executeInsert();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                // st is still null when the DELETE or the compile failed.
                if (st != null) st.close();
            }
        }
    }

    private static String text(JSONObject row, String key) {
        // isNull comes first because optString gives the text "null" for a JSON null.
        return row.isNull(key) ? "" : row.optString(key, "");
    }

    private static int flag(Object value) {
        // Example: true, 1, 2, "1" and "true" give 1; false, 0, "2", "yes" and null give 0.
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof Number) return ((Number) value).intValue() != 0 ? 1 : 0;
        return "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value)) ? 1 : 0;
    }

    /** Accent-free and lower-cased letter by letter, so it keeps the length of the name. */
    private static String searchForm(String name) {
        char[] chars = SearchResult.removeAccents(name).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Lowering each char on its own keeps exactly one char for each char, whereas
            // String.toLowerCase can make some strings longer.
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---------------------------------------------------------------------------------------
    // Programme

    public ArrayList<Day> getDays() throws SQLException {
        synchronized (LOCK) {
            // Each day carries its single hall from onlyHall, or 0; this is one extra query per
            // day, run while the day cursor is open.
            return rows("SELECT id, day, day_of_week FROM day ORDER BY id", null,
                    c -> new Day(c.getLong(0), str(c, 1), str(c, 2), (int) onlyHall(c.getLong(0))));
        }
    }

    public String getDateById(int idDay) throws SQLException {
        synchronized (LOCK) {
            // "" for an unknown day.
            return single("SELECT day FROM day WHERE id = ?", args(idDay));
        }
    }

    public String getHallNameById(int idHall) throws SQLException {
        synchronized (LOCK) {
            return single("SELECT name FROM hall WHERE id = ?", args(idHall));
        }
    }

    /** The halls of the day, by hall id. */
    public ArrayList<Hall> getHallsByDayId(long idDay) throws SQLException {
        synchronized (LOCK) {
            return hallsOfDay(idDay, c -> new Hall(c.getLong(0), str(c, 1)));
        }
    }

    public List<String> getHallListByDay(Long idDay) throws SQLException {
        synchronized (LOCK) {
            // A null idDay throws NullPointerException when it is unboxed for hallsOfDay.
            return hallsOfDay(idDay, c -> str(c, 1));
        }
    }

    /** The same halls as getHallListByDay, in the same order. */
    public Long[] getArrayIdHall(Long idDay) throws SQLException {
        synchronized (LOCK) {
            return hallsOfDay(idDay, c -> c.getLong(0)).toArray(new Long[0]);
        }
    }

    private <T> ArrayList<T> hallsOfDay(long idDay, RowReader<T> reader) {
        // LEFT JOIN keeps a hall id that has no hall row, and its name then reads as "". Ordering
        // by id is what keeps the names and ids of getHallListByDay and getArrayIdHall aligned by
        // index.
        return rows("SELECT DISTINCT dh.id_hall, h.name FROM day_hall dh LEFT JOIN hall h ON h.id = dh.id_hall "
                + "WHERE dh.id_day = ? ORDER BY dh.id_hall", args(idDay), reader);
    }

    public ArrayList<Session_list> getSessionListByDayAndHall(Long idDay, Long idHall) throws SQLException {
        synchronized (LOCK) {
            // The times are text, so the order is textual: "09:00" sorts before "10:00", but
            // "9:00" would sort after it.
            return rows("SELECT id, name, time_from, time_to, type FROM session WHERE id_day = ? AND id_hall = ? "
                    + "ORDER BY time_from, time_to, id", args(idDay, idHall),
                    c -> new Session_list(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), str(c, 4)));
        }
    }

    public Session getSessionById(Long idSession) throws SQLException {
        synchronized (LOCK) {
            // The LEFT JOINs keep a session whose timeline, day or hall row is missing. Those
            // columns then read as "", and the colour becomes DEFAULT_COLOUR.
            return row("SELECT s.id, s.id_hall, s.id_day, s.name, s.time_from, s.time_to, s.type, t.colour, "
                    + "s.abstract, d.day, h.name FROM session s LEFT JOIN timeline t ON t.id = s.id_timeline "
                    + "LEFT JOIN day d ON d.id = s.id_day LEFT JOIN hall h ON h.id = s.id_hall WHERE s.id = ?", args(idSession),
                    "No session " + idSession,
                    c -> new Session(c.getLong(0), c.getLong(1), c.getLong(2), str(c, 3), str(c, 4), str(c, 5), str(c, 6),
                            colour(str(c, 7)), str(c, 8), str(c, 9), str(c, 10)));
        }
    }

    /** The session's chairmen, by surname. */
    public ArrayList<Participant> getChairmen(Long idSession) throws SQLException {
        synchronized (LOCK) {
            ArrayList<Participant> chairmen = rows("SELECT DISTINCT p.id, p.firstname, p.surname, p.surname_search, "
                    + "p.firstname_search FROM session_participant sp JOIN participant p ON p.id = sp.id_participant "
                    + "WHERE sp.id_session = ? ORDER BY p.surname_search, p.firstname_search", args(idSession),
                    c -> new Participant(c.getLong(0), str(c, 1), str(c, 2)));
            // Participant's own compareTo decides the final order. The stable sort keeps the SQL
            // order only among elements that compare as equal.
            Collections.sort(chairmen);
            return chairmen;
        }
    }

    /** The session's presentations by start time, each with its speakers. */
    public ArrayList<Presentation> getPresentationsBySectionId(Long idSession) throws SQLException {
        synchronized (LOCK) {
            // people runs a nested query for each presentation while this cursor is open; with "s"
            // it lists only speakers.
            return rows("SELECT id, name FROM presentation WHERE id_session = ? ORDER BY time_from, time_to, id",
                    args(idSession), c -> new Presentation(c.getLong(0), idSession, str(c, 1), people(c.getLong(0), "s")));
        }
    }

    public Presentation getPresentationById(Long idPresentation) throws SQLException {
        synchronized (LOCK) {
            // The subquery counts the presentation in personal, 0 or 1 because of that table's
            // key, and a count above 0 marks it as saved.
            return row("SELECT id, id_session, name, time_from, time_to, abstract, "
                    + "(SELECT count(*) FROM personal WHERE id_presentation = presentation.id) FROM presentation WHERE id = ?",
                    args(idPresentation), "No presentation " + idPresentation,
                    c -> new Presentation(c.getLong(0), c.getLong(1), str(c, 2), str(c, 3), str(c, 4),
                            people(c.getLong(0), null), str(c, 5), c.getInt(6) > 0));
        }
    }

    /**
     * People of a presentation in the server's order, built with their status ("s" speaker,
     * "a" author); only the given status when it is not null.
     */
    private List<Participant> people(long idPresentation, String status) {
        // pp.rowid follows the order in which refill inserted the rows, which is the order of the
        // server's array. When a status is given, rows with any other status come back as null and
        // rows leaves them out.
        return rows("SELECT p.id, p.firstname, p.surname, p.email, pp.status FROM presentation_participant pp "
                + "JOIN participant p ON p.id = pp.id_participant WHERE pp.id_presentation = ? ORDER BY pp.rowid",
                args(idPresentation), c -> status == null || status.equals(str(c, 4))
                        ? new Participant(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), str(c, 4)) : null);
    }

    public Session_list getSessionListByIdSession(Long idSession) throws SQLException {
        synchronized (LOCK) {
            ArrayList<Session_list> sessions = sessionLists("s.id = ?", args(idSession));
            // An unknown id gives an empty list, which is turned into the same SQLException the
            // row helper would throw.
            if (sessions.isEmpty()) throw new SQLException("No session " + idSession);
            return sessions.get(0);
        }
    }

    /** Sessions the participant chairs, by day and start time. */
    public ArrayList<Session_list> getSessionListByParticipantId(Long idParticipant) throws SQLException {
        synchronized (LOCK) {
            return sessionLists("s.id IN (SELECT id_session FROM session_participant WHERE id_participant = ?)",
                    args(idParticipant));
        }
    }

    private ArrayList<Session_list> sessionLists(String where, String[] args) {
        // where is spliced into the SQL and must bring its own ? for args; both callers pass fixed
        // text.
        return rows("SELECT s.id, d.day, s.name, s.time_from, s.time_to, s.type, h.name FROM session s "
                + "LEFT JOIN day d ON d.id = s.id_day LEFT JOIN hall h ON h.id = s.id_hall WHERE " + where
                + " ORDER BY s.id_day, s.time_from, s.time_to, s.id", args,
                c -> new Session_list(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), str(c, 4), str(c, 5), str(c, 6)));
    }

    /** The earliest session start of the day as an "HH:mm" time; 00:00 when the day has none. */
    public Date getTimelineFirstSessionTime(Long idDay) throws SQLException {
        synchronized (LOCK) {
            // min over text gives the textually earliest start, and empty times are excluded
            // because "" would always be the minimum. A day with no sessions gives NULL, which
            // reads as "", which parseTime turns into null.
            Date first = parseTime(single("SELECT min(time_from) FROM session WHERE id_day = ? AND time_from <> ''",
                    args(idDay)));
            return first != null ? first : parseTime("00:00");
        }
    }

    /** The sessions of one hall on one day, by start time; rows whose times do not parse are left out. */
    public List<Session> getTimelineSessions(Long idDay, Long idHall) throws SQLException {
        synchronized (LOCK) {
            return rows("SELECT s.type, s.id, s.name, t.colour, s.time_from, s.time_to FROM session s "
                    + "LEFT JOIN timeline t ON t.id = s.id_timeline WHERE s.id_day = ? AND s.id_hall = ? "
                    + "ORDER BY s.time_from, s.time_to, s.id", args(idDay, idHall), c -> {
                        try {
                            // Returning null drops only the session that does not parse; rows
                            // skips it, and the rest of the timeline still loads.
                            return new Session(str(c, 0), c.getLong(1), str(c, 2), colour(str(c, 3)), str(c, 4), str(c, 5));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            return null;
                        }
                    });
        }
    }

    /** The personal programme by day and start time; time is the length in minutes. */
    public List<Presentation> getPersonalList() throws SQLException {
        synchronized (LOCK) {
            return rows("SELECT p.id, p.name, p.time_from, p.time_to, h.name, d.day, d.day_of_week "
                    + "FROM personal pe JOIN presentation p ON p.id = pe.id_presentation JOIN session s ON s.id = p.id_session "
                    + "JOIN day d ON d.id = s.id_day LEFT JOIN hall h ON h.id = s.id_hall "
                    + "ORDER BY d.id, p.time_from, p.time_to, p.id", null, c -> {
                        Date from = parseTime(str(c, 2));
                        Date to = parseTime(str(c, 3));
                        // Example: 09:30 and 10:15 parse to the same base day, 45 minutes apart. A
                        // time that does not parse gives 0, and an end before the start gives a
                        // negative count.
                        long minutes = from != null && to != null ? (to.getTime() - from.getTime()) / 60000 : 0;
                        return new Presentation(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), String.valueOf(minutes),
                                str(c, 4), str(c, 5), str(c, 6));
                    });
        }
    }

    public void insertPersonalPresentation(Long idPresentation) throws SQLException {
        synchronized (LOCK) {
            // Saving the same presentation twice still leaves one row.
            db().execSQL("INSERT OR IGNORE INTO personal (id_presentation) VALUES (?)", new Object[]{idPresentation});
        }
    }

    public void removePresentationFromPersonal(Long idPresentation) throws SQLException {
        synchronized (LOCK) {
            // Removing an id that is not in the list does nothing.
            db().execSQL("DELETE FROM personal WHERE id_presentation = ?", new Object[]{idPresentation});
        }
    }

    // ---------------------------------------------------------------------------------------
    // People, posters, institutions

    public Participant getParticipant(long id) throws SQLException {
        synchronized (LOCK) {
            // The institutions are read first and captured by the reader, so the participant is
            // built with its full list in a single step.
            ArrayList<Institution> institutions = rows("SELECT i.id, i.name FROM participant_institution pi JOIN institution i "
                    + "ON i.id = pi.id_institution WHERE pi.id_participant = ? ORDER BY i.name_search", args(id),
                    c -> new Institution(c.getLong(0), str(c, 1)));
            // An unknown id throws SQLException even though the institution query has already run.
            return row("SELECT id, firstname, surname, email, function, country, description, company, networking "
                    + "FROM participant WHERE id = ?", args(id), "No participant " + id,
                    c -> new Participant(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), str(c, 4), str(c, 5), str(c, 6),
                            str(c, 7), c.getInt(8), institutions));
        }
    }

    /** The participant's presentations by day and start time. */
    public ArrayList<Presentation> getPresentationByParticipantId(Long idParticipant) throws SQLException {
        synchronized (LOCK) {
            // LEFT JOIN keeps presentations without a session; their NULL id_day sorts first in
            // SQLite's ascending order.
            return rows("SELECT p.id, p.name FROM presentation p LEFT JOIN session s ON s.id = p.id_session "
                    + "WHERE p.id IN (SELECT id_presentation FROM presentation_participant WHERE id_participant = ?) "
                    + "ORDER BY s.id_day, p.time_from, p.id", args(idParticipant), c -> new Presentation(c.getLong(0), str(c, 1)));
        }
    }

    public ArrayList<Poster> getPostersByParticipantId(Long idParticipant) throws SQLException {
        synchronized (LOCK) {
            return rows("SELECT id, name FROM poster WHERE id IN "
                    + "(SELECT id_poster FROM poster_participant WHERE id_participant = ?) ORDER BY name_search, id",
                    args(idParticipant), c -> new Poster(c.getLong(0), str(c, 1)));
        }
    }

    public Poster getPosterById(Long idPoster) throws SQLException {
        synchronized (LOCK) {
            List<Participant> authors = rows("SELECT p.id, p.firstname, p.surname FROM poster_participant pp JOIN participant p "
                    + "ON p.id = pp.id_participant WHERE pp.id_poster = ? ORDER BY pp.rowid", args(idPoster),
                    c -> new Participant(c.getLong(0), str(c, 1), str(c, 2)));
            // The authors are read first for the same reason as in getParticipant; an unknown
            // poster still throws.
            return row("SELECT p.id_topic, t.name, p.name, p.abstract, p.zip FROM poster p "
                    + "LEFT JOIN poster_topic t ON t.id = p.id_topic WHERE p.id = ?", args(idPoster), "No poster " + idPoster,
                    c -> new Poster(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), authors, str(c, 4)));
        }
    }

    /** The topic with its posters (by name), each carrying its authors as text. */
    public Poster_topic getPostersByTopicId(Long idTopic) throws SQLException {
        synchronized (LOCK) {
            // posterAuthors runs one query for each poster while this cursor is open.
            List<ITwoLineButton> posters = rows("SELECT id, name FROM poster WHERE id_topic = ? ORDER BY name_search, id",
                    args(idTopic), c -> new Poster(c.getLong(0), str(c, 1), posterAuthors(c.getLong(0))));
            return row("SELECT name, abstract FROM poster_topic WHERE id = ?", args(idTopic), "No poster topic " + idTopic,
                    c -> new Poster_topic(str(c, 0), str(c, 1), posters));
        }
    }

    public List<Poster_topic> getPosterSectionList() throws SQLException {
        synchronized (LOCK) {
            return rows("SELECT id, name FROM poster_topic ORDER BY id", null, c -> new Poster_topic(c.getLong(0), str(c, 1)));
        }
    }

    /** "First Last, First Last" of a poster's authors, in the server's order. */
    private String posterAuthors(long idPoster) {
        // A poster with no authors gives "", since joining an empty list gives "".
        return names("SELECT p.firstname, p.surname FROM poster_participant pp JOIN participant p ON p.id = pp.id_participant "
                + "WHERE pp.id_poster = ? ORDER BY pp.rowid", args(idPoster));
    }

    /** "First Last, First Last" of a presentation's speakers, in the server's order. */
    private String speakers(long idPresentation) {
        // Only rows with status 's' count.
        return names("SELECT p.firstname, p.surname FROM presentation_participant pp JOIN participant p "
                + "ON p.id = pp.id_participant WHERE pp.id_presentation = ? AND pp.status = 's' ORDER BY pp.rowid",
                args(idPresentation));
    }

    private String names(String sql, String[] args) {
        // A NULL name part reads as "", and each person is written as first name, space, surname.
        return String.join(", ", rows(sql, args, c -> str(c, 0) + " " + str(c, 1)));
    }

    /** Participants who speak at or author a presentation, by surname. */
    public List<Participant> getActiveParticipants() throws SQLException {
        synchronized (LOCK) {
            List<Participant> participants = rows("SELECT id, firstname, surname FROM participant WHERE id IN "
                    + "(SELECT id_participant FROM presentation_participant) ORDER BY surname_search, firstname_search, id", null,
                    c -> new Participant(c.getLong(0), str(c, 1), str(c, 2)));
            Collections.sort(participants);
            return participants;
        }
    }

    /** Participants with networking on whose name contains the text (in either order), by surname. */
    public List<Participant> getParticipantBySearchTextWithNetworking(String text) throws SQLException {
        synchronized (LOCK) {
            // The same pattern is bound twice, once for each name order, so the search works
            // whether the first name or the surname is typed first.
            String like = like(text);
            List<Participant> participants = rows("SELECT id, firstname, surname FROM participant WHERE networking = 1 AND "
                    + "(surname_search || ' ' || firstname_search LIKE ? ESCAPE '\\' "
                    + "OR firstname_search || ' ' || surname_search LIKE ? ESCAPE '\\') "
                    + "ORDER BY surname_search, firstname_search, id", new String[]{like, like},
                    c -> new Participant(c.getLong(0), str(c, 1), str(c, 2)));
            Collections.sort(participants);
            return participants;
        }
    }

    public Institution getInstitutionById(Long idInstitution) throws SQLException {
        synchronized (LOCK) {
            List<Participant> members = rows("SELECT p.id, p.firstname, p.surname FROM participant_institution pi "
                    + "JOIN participant p ON p.id = pi.id_participant WHERE pi.id_institution = ? "
                    + "ORDER BY p.surname_search, p.firstname_search, p.id", args(idInstitution),
                    c -> new Participant(c.getLong(0), str(c, 1), str(c, 2)));
            Collections.sort(members);
            return row("SELECT id, name, country, web, info FROM institution WHERE id = ?", args(idInstitution),
                    "No institution " + idInstitution,
                    c -> new Institution(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), str(c, 4), members));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Search. SearchResult highlights each hit at search.toLowerCase().indexOf(query) for
    // query.length() characters of the name, so a row is returned only when that span lies inside
    // the name.

    public ArrayList<Session> getSessionBySearchText(String text) throws SQLException {
        synchronized (LOCK) {
            // LIKE finds the candidates in name_search, and highlightFits then drops any where the
            // highlight would run past the shown name.
            return rows("SELECT s.id, s.name, s.time_from, s.time_to, h.name, d.day, s.name_search FROM session s "
                    + "LEFT JOIN day d ON d.id = s.id_day LEFT JOIN hall h ON h.id = s.id_hall "
                    + "WHERE s.name_search LIKE ? ESCAPE '\\' ORDER BY s.id_day, s.time_from, s.time_to, s.id",
                    new String[]{like(text)}, c -> highlightFits(str(c, 6), str(c, 1), text)
                            ? new Session(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), str(c, 4), str(c, 5), str(c, 6)) : null);
        }
    }

    public ArrayList<Presentation> getPresentationsBySearchText(String text) throws SQLException {
        synchronized (LOCK) {
            // The session join is used only to order by day; speakers runs one query for each
            // match.
            return rows("SELECT p.id, p.name, p.name_search FROM presentation p "
                    + "LEFT JOIN session s ON s.id = p.id_session WHERE p.name_search LIKE ? ESCAPE '\\' "
                    + "ORDER BY s.id_day, p.time_from, p.time_to, p.id", new String[]{like(text)},
                    c -> highlightFits(str(c, 2), str(c, 1), text)
                            ? new Presentation(c.getLong(0), str(c, 1), speakers(c.getLong(0)), str(c, 2), "") : null);
        }
    }

    public ArrayList<Poster> getPosterBySearchText(String text) throws SQLException {
        synchronized (LOCK) {
            return rows("SELECT id, name, name_search FROM poster WHERE name_search LIKE ? ESCAPE '\\' "
                    + "ORDER BY name_search, id", new String[]{like(text)}, c -> highlightFits(str(c, 2), str(c, 1), text)
                            ? new Poster(c.getLong(0), str(c, 1), posterAuthors(c.getLong(0)), str(c, 2)) : null);
        }
    }

    /**
     * Topics have no search column: SearchResult highlights them in the accent-free, lower-cased
     * name, so they match where that form contains the accent-free query.
     */
    public ArrayList<Poster_topic> getPostersTopicBySearchText(String text) throws SQLException {
        synchronized (LOCK) {
            // There is no search column for topics, so every topic is read and filtered here, one
            // row at a time.
            return rows("SELECT id, name FROM poster_topic ORDER BY id", null,
                    c -> highlightFits(searchForm(str(c, 1)), str(c, 1), text) ? new Poster_topic(c.getLong(0), str(c, 1)) : null);
        }
    }

    /** Matches "surname firstname", the order SearchResult shows and highlights, by surname. */
    public ArrayList<Participant> getParticipantBySearchText(String text) throws SQLException {
        synchronized (LOCK) {
            ArrayList<Participant> participants = rows("SELECT id, firstname, surname, firstname_search, surname_search "
                    + "FROM participant WHERE surname_search || ' ' || firstname_search LIKE ? ESCAPE '\\' "
                    + "ORDER BY surname_search, firstname_search, id", new String[]{like(text)},
                    c -> highlightFits(str(c, 4) + " " + str(c, 3), str(c, 2) + " " + str(c, 1), text)
                            ? new Participant(c.getLong(0), str(c, 1), str(c, 2), str(c, 3), str(c, 4), Boolean.TRUE) : null);
            Collections.sort(participants);
            return participants;
        }
    }

    public ArrayList<Institution> getInstitutionBySearchText(String text) throws SQLException {
        synchronized (LOCK) {
            return rows("SELECT id, name, name_search FROM institution WHERE name_search LIKE ? ESCAPE '\\' "
                    + "ORDER BY name_search, id", new String[]{like(text)}, c -> highlightFits(str(c, 2), str(c, 1), text)
                            ? new Institution(c.getLong(0), str(c, 1), str(c, 2), Boolean.TRUE) : null);
        }
    }

    /** LIKE pattern for the accent-free, lower-cased text, with % _ and \ taken literally. */
    private static String like(String text) {
        String query = SearchResult.removeAccents(text).toLowerCase();
        // The backslash has to be escaped first, or the backslashes added for % and _ would be
        // doubled. Example: "50%_a" becomes "%50\%\_a%".
        return "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    /** Whether SearchResult's highlight of text in search lands inside name. */
    private static boolean highlightFits(String search, String name, String text) {
        String query = text == null ? "" : text;
        // The index is found in the lower-cased search form but checked against the shown name's
        // length, using the raw query's length. A null text counts as "", which is found at 0.
        int start = search.toLowerCase().indexOf(SearchResult.removeAccents(query).toLowerCase());
        // Example: a hit at 5 with a query of 3 chars fits only when the name has at least 8
        // chars.
        return start >= 0 && start + query.length() <= name.length();
    }

    // ---------------------------------------------------------------------------------------
    // Small helpers

    /** Builds one object from the cursor's current row; null leaves the row out. */
    private interface RowReader<T> {
        T read(Cursor c);
    }

    /** What the reader makes of each row, in the query's order; callers hold LOCK. */
    private <T> ArrayList<T> rows(String sql, String[] args, RowReader<T> reader) {
        // The cursor is closed in finally even when the reader throws; readers that query again
        // open cursors of their own.
        ArrayList<T> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                T row = reader.read(c);
                if (row != null) list.add(row);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** What the reader makes of the first row; throws with the message when there is none. Callers hold LOCK. */
    private <T> T row(String sql, String[] args, String missing, RowReader<T> reader) throws SQLException {
        Cursor c = db().rawQuery(sql, args);
        try {
            // Only the first row is read, and any further rows are ignored.
            if (!c.moveToFirst()) throw new SQLException(missing);
            return reader.read(c);
        } finally {
            c.close();
        }
    }

    private static String[] args(Object... values) {
        // Each value becomes text because rawQuery binds strings. SQLite then applies the INTEGER
        // column's affinity, so "3" still matches id 3; a null becomes "null".
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    private static String str(Cursor c, int index) {
        // NULL reads as "", so callers never get a null string.
        return c.isNull(index) ? "" : c.getString(index);
    }

    /** The first column of the first row as text, "" when there is none. */
    private String single(String sql, String[] args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // "" when there is no row as well as for a NULL value.
            return c.moveToFirst() ? str(c, 0) : "";
        } finally {
            c.close();
        }
    }

    private static String colour(String colour) {
        // Only #RRGGBB or #AARRGGBB hex passes; "red", "#FFF" or "" give DEFAULT_COLOUR.
        return colour.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})") ? colour : DEFAULT_COLOUR;
    }

    private static Date parseTime(String time) {
        try {
            // SimpleDateFormat is not thread-safe, so a new one per call needs no sharing. Only
            // the leading HH:mm is read, so "09:30:00" parses as 09:30, and text that does not
            // parse, "" included, gives null.
            return new SimpleDateFormat("HH:mm").parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
