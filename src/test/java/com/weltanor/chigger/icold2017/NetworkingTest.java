/*
 * Robolectric tests that drive the app's networking features through their screens: the
 * participant list and its search, the visibility setting, chats, the support chat, and push
 * messages. Each test starts from a freshly reset StandIn. Its checks read both the views, through
 * the Screens helpers, and the JSON from StandIn.state(), so they cover both what is shown and
 * what reached the server. The helpers follow the user's own path: networking() signs in and opens
 * the list, and chatWithAnna() carries on through the conversation list into one chat.
 * annaWrites() sends a message from a second account, and push() hands the resulting push body to
 * the app's messaging service. The two push tests differ only in which activity hostTopActivity
 * reports on top, and they expect different reactions.
 */
package com.weltanor.chigger.icold2017;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Networking.Conversation;
import com.weltanor.chigger.icold2017.Activities.Networking.Networking;
import com.weltanor.chigger.icold2017.Activities.Networking.messages;
import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Activities.SendFeedback;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Library.Messaging.FirebaseMessagingService;
import com.weltanor.chigger.icold2017.Library.Recycler.Networking.ConversationAdapter;
import com.weltanor.chigger.icold2017.Library.Recycler.Networking.ConversationObj;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Networking list and visibility, chat, support chat and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    /**
     * Account the tests sign in with through Screens.activate; in the seed it is participant 1,
     * the sender in the stored-message checks.
     */
    private static final String PAVEL = "pavel.dvorak@example.org";
    private static final String HELLO = "Hello Pavel, shall we meet at the coffee break?"; // seed: unread, 2 -> 1

    /**
     * Resets StandIn before each test, so messages sent, visibility changes and version bumps from
     * one test never reach the next.
     */
    @Before
    public void freshServer() {
        StandIn.restart();
    }

    /**
     * Signs in with networking off, so the list must show participants who opted in but leave out
     * the signed-in user.
     */
    @Test
    public void networkingListsOpenParticipantsAndSearchFilters() {
        Networking list = networking(false);
        final View root = Screens.root(list);
        Screens.find(root, "Müller Anna");
        Screens.find(root, "García María");
        Screens.find(root, "Nováková Eva");
        assertNull(Screens.search(root, "Smith"));
        assertNull(Screens.search(root, "Dvořák")); // networking left off in the dialog
        // The search field only appears after the menu item is clicked, so the text is typed after
        // the click.
        shadowOf(list).clickMenuItem(R.id.search);
        Screens.type(list, R.id.searchText, "nov");
        // Filtering finishes asynchronously, so waitFor polls for up to 15 s until the
        // non-matching row disappears; the matching row is then checked to still be there.
        assertTrue(StandIn.waitFor(() -> Screens.search(root, "Müller") == null, 15000));
        Screens.find(root, "Nováková Eva");
    }

    /**
     * Turns own visibility off and back on through the settings dialog, checking the local record
     * and the server's participant version counter after each save.
     */
    @Test
    public void settingsDialogSwitchesOwnVisibility() throws Exception {
        Networking list = networking(true);
        final DatabaseHandler database = DatabaseHandler.getInstance(list);
        int version = participantVersion();
        CheckBox box = settings(list);
        assertTrue(box.isChecked());
        box.performClick();
        Screens.click(Screens.dialog().findViewById(R.id.buttonSend));
        // The local record changes only after the server round trip, so the test polls instead of
        // asserting straight away.
        assertTrue(StandIn.waitFor(() -> !visible(database), 15000));
        assertFalse(Screens.holdsWindow(ShadowDialog.getLatestDialog()));
        // Each saved change should raise the version by exactly one, so two toggles end at version
        // + 2.
        assertEquals(version + 1, participantVersion());
        // While the user is hidden, the messages menu must refuse with a toast instead of opening
        // conversations.
        shadowOf(list).clickMenuItem(R.id.message);
        assertTrue(Screens.toast(Screens.string(R.string.MustHaveNetworking)));
        settings(list).performClick();
        Screens.click(Screens.dialog().findViewById(R.id.buttonSend));
        assertTrue(StandIn.waitFor(() -> visible(database), 15000));
        assertEquals(version + 2, participantVersion());
        // the own participant record not synced yet: no dialog that nothing could close
        database.getWritableDatabase().execSQL("DELETE FROM participant WHERE id = ?", new Object[]{1});
        // The latest dialog is recorded so that assertSame can prove the settings click opened no
        // new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(list).clickMenuItem(R.id.settings);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /**
     * Sending an empty text must be refused. A real text must appear in the chat, produce a push
     * to participant 2 carrying the sender's name, and be stored on the server as a message from 1
     * to 2.
     */
    @Test
    public void conversationShowsUnreadAndMessagesAreSent() throws Exception {
        messages chat = chatWithAnna(networking(true));
        Screens.find(Screens.root(chat), HELLO);
        Screens.click(chat.findViewById(R.id.layout));
        assertTrue(Screens.toast(Screens.string(R.string.MessageIsTooShort)));
        Screens.type(chat, R.id.typeText, "Yes, at ten.");
        Screens.click(chat.findViewById(R.id.layout));
        Screens.find(chat.findViewById(R.id.recyclerView), "Yes, at ten.");
        assertTrue(StandIn.outbox().contains("push 2 Pavel Dvořák: Yes, at ten."));
        JSONArray stored = new JSONObject(StandIn.state()).getJSONArray("messages");
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("1 2 Yes, at ten.", last.getInt("from") + " " + last.getInt("to") + " " + last.getString("text"));
    }

    /**
     * After inserting "d" at index 1 of the rows c, b, a, there are four rows. Every row from
     * index 1 to the end needs rebinding: start 1, count 4 - 1 = 3. The observer keeps only the
     * last onItemRangeChanged call.
     */
    @Test
    public void messageInsertedInsideRebindsTheRowsFromItToTheEnd() {
        List<ConversationObj> rows = new ArrayList<>();
        for (String text : new String[]{"c", "b", "a"}) {
            rows.add(new ConversationObj(text, "10:00", ConversationObj.MESSAGE_RECEIVER));
        }
        ConversationAdapter adapter = new ConversationAdapter(rows, RuntimeEnvironment.getApplication());
        final int[] changed = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                changed[0] = start;
                changed[1] = count;
            }
        });
        adapter.addItem(1, new ConversationObj("d", "10:01", ConversationObj.MESSAGE_OWNER));
        assertEquals("1 3", changed[0] + " " + changed[1]);
    }

    /**
     * The profile's message button must pass the participant's id as the participant_id extra; the
     * seeded unread message then proves the right chat was loaded.
     */
    @Test
    public void profileMessageButtonOpensTheChat() {
        Networking list = networking(true);
        Screens.click(list, "Müller Anna");
        ParticipantActivity anna = Screens.next(ParticipantActivity.class);
        Screens.click(anna.findViewById(R.id.sendMessage));
        messages chat = Screens.next(messages.class);
        assertEquals(2, chat.getIntent().getLongExtra("participant_id", 0));
        Screens.find(Screens.root(chat), HELLO);
    }

    /**
     * The text typed into the support chat must be shown and stored under user 1. A second screen
     * opened after a long pause must still show that text.
     */
    @Test
    public void supportChatSendsToTheOrganisers() throws Exception {
        Navigation home = Screens.home();
        Screens.activate(home, PAVEL, false);
        Screens.click(home.findViewById(R.id.button_support));
        SendFeedback support = Screens.next(SendFeedback.class);
        Screens.type(support, R.id.typeText, "Where is the cloakroom?");
        Screens.click(support.findViewById(R.id.layout));
        Screens.find(support.findViewById(R.id.recyclerView), "Where is the cloakroom?");
        JSONObject stored = new JSONObject(StandIn.state()).getJSONArray("support").getJSONObject(0);
        assertEquals("1 Where is the cloakroom?", stored.getInt("user") + " " + stored.getString("text"));
        // opened again, with 30 s passing before the first load's reply: no poll runs before it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(support);
        SendFeedback slow = Robolectric.buildActivity(SendFeedback.class,
                new Intent(RuntimeEnvironment.getApplication(), SendFeedback.class)).setup().get();
        // 31 s is one second beyond the interval named above, so a poll scheduled on the main
        // looper would already have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Screens.find(slow.findViewById(R.id.recyclerView), "Where is the cloakroom?");
    }

    /**
     * With the chat on top, a push must update the open list in place and play a sound. The create
     * listener captures the MediaPlayer the app builds.
     */
    @Test
    public void pushRefreshesTheOpenChat() throws Exception { // messages on top
        messages chat = chatWithAnna(networking(true));
        hostTopActivity(messages.class);
        final MediaPlayer[] sound = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        push(annaWrites("Are you coming?"));
        Screens.find(chat.findViewById(R.id.recyclerView), "Are you coming?");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the sound has played
        // END means the player was released after playing, so the app has not left it open.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound[0]).getState());
    }

    /**
     * With home on top, a push must surface as a snackbar showing the push body. Its action must
     * lead to the conversation list.
     */
    @Test
    public void pushElsewhereShowsASnackbarLeadingToConversations() throws Exception { // another screen on top
        Navigation home = Screens.home();
        Screens.activate(home, PAVEL, true);
        hostTopActivity(Navigation.class);
        String body = annaWrites("Are you coming?");
        push(body);
        // Runs the posted work that shows the snackbar before its window is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View bar = views.get(views.size() - 1); // the snackbar's own window, the latest one
        Screens.find(bar, body);
        Screens.click(Screens.find(bar, Screens.string(R.string.View)));
        Conversation conversations = Screens.next(Conversation.class);
        Screens.find(Screens.root(conversations), "Anna Müller");
    }

    /** Home, the private registration dialog (with the networking choice), then home's networking button. */
    private static Networking networking(boolean visible) {
        Navigation home = Screens.home();
        Screens.activate(home, PAVEL, visible);
        Screens.click(home.findViewById(R.id.button_networking));
        return Screens.next(Networking.class);
    }

    /** Networking's menu "message" → Conversation (Anna's row with one unread) → Anna's chat. */
    private static messages chatWithAnna(Networking list) {
        shadowOf(list).clickMenuItem(R.id.message);
        Conversation conversations = Screens.next(Conversation.class);
        TextView anna = Screens.find(Screens.root(conversations), "Anna Müller");
        // Relies on the conversation with the unread message being the first child the
        // RecyclerView laid out.
        View row = ((RecyclerView) conversations.findViewById(R.id.recyclerView)).getChildAt(0);
        TextView badge = (TextView) row.findViewById(R.id.numberTV);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());
        Screens.click(anna);
        return Screens.next(messages.class);
    }

    /**
     * Opens the settings dialog from the menu and returns its networking checkbox, so the caller
     * can read or toggle the current choice.
     */
    private static CheckBox settings(Networking list) {
        shadowOf(list).clickMenuItem(R.id.settings);
        return (CheckBox) Screens.dialog().findViewById(R.id.networkingChecbox);
    }

    /**
     * Reads the signed-in user's own record, id 1. A SQLException counts as not visible, so a
     * waitFor on the visible state keeps polling instead of failing.
     */
    private static boolean visible(DatabaseHandler database) {
        try {
            return database.getParticipant(1).getNetworking();
        } catch (java.sql.SQLException e) {
            return false;
        }
    }

    /**
     * Reads the participant counter from the versions object of the server state; the server
     * raises it on each saved visibility change.
     */
    private static int participantVersion() throws Exception {
        return new JSONObject(StandIn.state()).getJSONObject("versions").getInt("participant");
    }

    /** The host's running tasks: this screen of the app on top. */
    private static void hostTopActivity(Class<?> top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Delivers a notification message with this body to the app's messaging service, as the host does. */
    private static void push(String body) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the host plays sounds
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("stand-in", null, new RemoteMessage.Notification(body, "default")));
    }

    /** Anna, signed in on her own phone, writes to Pavel; returns the body of the push the stand-in sends. */
    private static String annaWrites(String text) throws Exception {
        String anna = "anna.mueller@example.org";
        StandIn.post("/software/api/registration.php", "action=isEmail&email=" + anna);
        String password = new JSONObject(StandIn.post("/software/api/registration.php",
                "action=checkEmail&email=" + anna + "&password=" + StandIn.lastPin(anna))).getString("password");
        StandIn.post("/software/api/networking.php", "action=saveMessage&user_id=2&user_password=" + password + "&id_receiver=1&text="
                + URLEncoder.encode(text, "UTF-8"));
        String line = StandIn.outbox().get(StandIn.outbox().size() - 1);
        assertTrue(line, line.startsWith("push 1 "));
        return line.substring("push 1 ".length());
    }
}
