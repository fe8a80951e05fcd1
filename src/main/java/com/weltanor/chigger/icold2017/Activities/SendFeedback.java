/*
 * Shows a support conversation held on the server and lets the user post new messages into it.
 * onCreate shows a placeholder row, loads the first page into the static list, switches the view
 * to a reversed layout over that list and then starts polling. updateMessages runs from the
 * handler's refresher and uses lastMessageTime as a cursor, inserting newer messages at index 0.
 * sendMessage cancels the pending poll, posts the text and then calls updateMessages, which also
 * schedules the next poll. The static list, adapter, mRecyclerView and lastMessageTime are shared
 * by all of these; onPause cancels the poll chain and closes the screen.
 */
package com.weltanor.chigger.icold2017.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.Networking.ConversationAdapter;
import com.weltanor.chigger.icold2017.Library.Recycler.Networking.ConversationObj;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.User;
import com.weltanor.chigger.icold2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for support messages. The list is drawn in reverse, so index 0 is the newest message
 * and sits at the bottom of the screen. List, adapter and view are static so that the static
 * fetchNewMessages can reach them.
 */
public class SendFeedback extends UpdateActivity {

    /**
     * Only read by fetchNewMessages, which sends it through String.valueOf as the id_receiver
     * parameter.
     */
    static Long receiver_id;
    /**
     * Kept so that a second empty send cancels the toast still on screen before showing a new one.
     */
    Toast tooShortToast;
    EditText messageBar;
    static List<ConversationObj> list;
    static ConversationAdapter adapter;
    static RecyclerView mRecyclerView;
    /**
     * Cursor for polling: the time of the bottom row. It is set from list.get(0) after the first
     * load and moved forward by each message a poll inserts.
     */
    static String lastMessageTime;
    static Activity thisActivity;
    Boolean firststart, scroll;
    Timer myTimer;
    LinearLayout sendButton;
    Thread noveVlakno;
    /**
     * The handler and refresher form the poll chain: start posts refresher, and onPause and
     * sendMessage remove it.
     */
    Handler handler;
    Runnable refresher;
    /**
     * These two are swapped on sendButton, so taps do nothing while a send request is in flight.
     */
    View.OnClickListener EmptyListener, SendMessageListener;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        firststart = true;

        thisActivity = this;

        // The static list is replaced on every onCreate, so a new instance never shows rows left
        // by an earlier one.
        list = new ArrayList<>();

        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");

        // The span covers the whole title, so the action bar shows it in fontText.
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_feedback));
        title.setSpan(new CustomTypefaceSpan("", fontText),0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        messageBar = (EditText) findViewById(R.id.typeText);
        messageBar.setTypeface(fontText);
        // With the reversed layout, position 0 is the newest message at the bottom, so tapping the
        // field brings the latest message into view.
        messageBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mRecyclerView.scrollToPosition(0);
            }
        });
        TextView sendButtonText = (TextView) findViewById(R.id.sendButton);
        sendButton = (LinearLayout) findViewById(R.id.layout);
        sendButtonText.setTypeface(fontSymbol);

        // The text is not trimmed: "" gives the too-short toast, but a single space has length 1
        // and is sent.
        SendMessageListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageBar.getText().toString();
                if(text.length() < 1){
                    if (tooShortToast != null) tooShortToast.cancel();

                    tooShortToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.MessageIsTooShort), Toast.LENGTH_SHORT);
                    tooShortToast.show();
                }else {
                    sendMessage(text);
                }
            }
        };
        // Used while a message is being sent, so the button does nothing
        EmptyListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        };
        sendButton.setOnClickListener(SendMessageListener);

        // The field loses focus when the list requests it, for example after a successful send or
        // when the user drags the list, and the keyboard is hidden then.
        messageBar.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(! hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // This one header row, in an ordinary top-down layout, stays on screen only until the
        // first load replaces the adapter and layout manager.
        List<ConversationObj> placeholderList = new ArrayList<>();
        placeholderList.add(new ConversationObj(getResources().getString(R.string.youDontHaveAnyConversation), "", ConversationObj.HEADER_TYPE));
        ConversationAdapter placeholderAdapter = new ConversationAdapter(placeholderList, getApplicationContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(placeholderAdapter);

        // Both callbacks below hide this dialog again.
        showProgressDialog(true);

        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "getSupportMessages");
        // Offset 0 with no datetime asks for the first page of the conversation.
        params.put("offset", "0");

        client.post("https://www.conference-app.example/software/api/networking.php", params, new gConHttpResponseHandler(this){
            @Override
            public void onSuccess(String response){
                super.onSuccess(response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.getJSONArray("messages");
                    int length = data.length();

                    // An empty reply still adds one blank HEADER_TYPE row, so list.get(0) below and in
                    // updateMessages never fails on an empty list.
                    if(length > 0){
                        // Messages are appended in reply order and index 0 becomes the bottom row
                        // and the cursor, so the first element of the reply must be the newest.
                        // For a reply [C, B, A], C shows at the bottom and its time becomes
                        // lastMessageTime.
                        for (int i = 0; i < length; i++) {
                            JSONObject message = data.getJSONObject(i);

                            // A message whose sender id matches the logged-in user becomes an
                            // owner row; every other message becomes a receiver row.
                            if (message.getInt("id_sender") == User.getInstance().getId() ) {
                                list.add(new ConversationObj(
                                        message.getString("text"),
                                        message.getString("time"), ConversationObj.MESSAGE_OWNER));
                            } else {
                                list.add(new ConversationObj(
                                        message.getString("text"),
                                        message.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                            }
                        }
                    }else{
                        // The blank time becomes lastMessageTime, so the first poll sends an empty
                        // datetime.
                        list.add(new ConversationObj("", "", ConversationObj.HEADER_TYPE));
                    }

                    lastMessageTime = list.get(0).getTime();
                    adapter = new ConversationAdapter(list, SendFeedback.this);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    linearLayoutManager.setStackFromEnd(true);
                    // Reverse layout puts index 0 at the bottom, so items later inserted at index
                    // 0 appear below the older ones.
                    linearLayoutManager.setReverseLayout(true);
                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.scrollToPosition(0);

                    // The scroll listener moves focus to the list when the user drags it, which
                    // through the focus listener above also closes the keyboard.
                    mRecyclerView.setOnScrollListener(new CustomScrollListener());

                    firststart = false;
                    // Polling starts from the loaded list, 30 s after it arrived.
                    start(!isPaused, 30000);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // As in onFailure: polling would have no list or lastMessageTime to start from.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                    finish();
                }

                showProgressDialog(false);
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Only the status code is logged; the user sees the generic error toast.
                Log.e("ERROR", String.valueOf(statusCode));

                showProgressDialog(false);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                // When the first load fails the screen closes, because polling would have no
                // lastMessageTime to start from.
                finish();
            }
        });

        // One run makes one poll. The next run is posted from updateMessages's onSuccess, not from
        // here.
        refresher = new Runnable() {
            public void run() {
                updateMessages();
                Log.e("Messages", "Now updated");

            }
        };

        // Created during onCreate on the main thread, so refresher and everything it posts run on
        // the UI thread.
        handler = new Handler();
        // The first poll is scheduled when the initial load has arrived. Each successful poll
        // then schedules the next one.
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending refresher stops the poll chain, and finish means leaving the screen
        // always closes it.
        handler.removeCallbacks(refresher);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches messages newer than lastMessageTime and puts each one at index 0. This assumes the
     * server returns them oldest first, so the last one added becomes the bottom row and sets
     * lastMessageTime. The list must not be empty, because list.get(0) is read in the log line.
     */
    public void updateMessages(){
        Log.e("LengthOFList", String.valueOf(list.size()));
        Log.e("Time", String.valueOf(list.get(0).getTime()));

        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "getSupportMessages");
        // The server is asked only for messages after the cursor. If it is at T and the reply
        // holds T1 then T2, T1 is inserted at 0, then T2 goes above it at 0, so T2 becomes the
        // bottom row and the new cursor.
        params.put("datetime", lastMessageTime);
        Log.e("params", String.valueOf(params));

        // A plain response handler is used here, not the activity-bound handler used for the first
        // load and for sending.
        client.post("https://www.conference-app.example/software/api/networking.php", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response){
                super.onSuccess(response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.getJSONArray("messages");
                    int length = data.length();

                    Log.e("ResponseUpdate", response);

                    if(length > 0){
                        for (int i = 0; i < length; i++) {
                            JSONObject message = data.getJSONObject(i);
                            Log.e("zprava2", message.getString("text"));

                            if (message.getInt("id_sender") == User.getInstance().getId() ) {
                                Log.e("zprava", "ja");
                                // Each insert at 0 is followed by a scroll to 0, so the newest
                                // message stays in view.
                                adapter.addItem(0, new ConversationObj(
                                        message.getString("text"),
                                        message.getString("time"), ConversationObj.MESSAGE_OWNER));

                                mRecyclerView.scrollToPosition(0);

                                // The cursor moves with every message, so after the loop it holds
                                // the time of the reply's last element.
                                lastMessageTime = message.getString("time");
                            } else {
                                Log.e("zprava", "organizator");
                                adapter.addItem(0, new ConversationObj(
                                        message.getString("text"),
                                        message.getString("time"), ConversationObj.MESSAGE_RECEIVER));

                                mRecyclerView.scrollToPosition(0);

                                lastMessageTime = message.getString("time");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The next poll is scheduled only after a reply arrives, even if parsing failed,
                // and not after onPause.
                start(!isPaused, 30000);
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("ERROR", String.valueOf(statusCode));

                // On failure no further poll is scheduled. Polling resumes only when the user taps
                // the action, which runs start(true, 0) and polls at once.
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.Error), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Opakovat", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                firststart = false;
                                start(true,0);
                            }
                        })
                        .setActionTextColor(getResources().getColor(R.color.ButtonText))
                        .show();
                firststart = true;
            }
        });
    }

    public void sendMessage(String text){
        // The button is restored in both callbacks, so a double tap cannot post the same text
        // twice.
        sendButton.setOnClickListener(EmptyListener);

        // Stops a poll from running while the message is posted. A successful send polls straight
        // away through updateMessages.
        handler.removeCallbacks(refresher);

        showProgressDialog(true);

        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "saveSupportMessage");
        params.put("text", text);

        client.post("https://www.conference-app.example/software/api/networking.php", params, new gConHttpResponseHandler(this){
            @Override
            public void onSuccess(String response){
                Log.e("SendResponse", response);
                // The field is cleared only on success, so after a failed send the text is still
                // there to try again.
                messageBar.setText("");

                // The new message shows up by polling rather than being added locally, so it gets
                // the server's time and lastMessageTime moves past it.
                updateMessages();

                // Moving focus to the list takes it from messageBar, and its focus listener then
                // hides the keyboard.
                mRecyclerView.requestFocus();
                showProgressDialog(false);

                sendButton.setOnClickListener(SendMessageListener);
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("ERROR", String.valueOf(statusCode));

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                showProgressDialog(false);

                sendButton.setOnClickListener(SendMessageListener);
            }
        });
    }

    public void hideKeyboard(View view){
        // The keyboard is closed through the window token of the given view; flag 0 requests no
        // special hide behaviour.
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Does nothing when status is false. A delay of 0 runs the refresher on the next loop pass.
     * A poll still pending is replaced, so overlapping replies keep one poll chain.
     */
    public void start(Boolean status, int delay){
        if (status) {
            handler.removeCallbacks(refresher);
            handler.postDelayed(refresher, delay);
        }
    }

    /**
     * Static so it can be called without a reference to the activity. It uses the static list,
     * adapter, view and lastMessageTime, so it only works after onCreate and the first load have
     * run. It does not schedule another poll.
     */
    public static void fetchNewMessages(){
        Log.e("LengthOFList", String.valueOf(list.size()));
        Log.e("Time", String.valueOf(list.get(0).getTime()));

        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "getSupportMessages");
        // Unlike updateMessages, this request also names a receiver.
        params.put("id_receiver", String.valueOf(receiver_id));
        params.put("datetime", lastMessageTime);

        client.post("https://www.conference-app.example/software/api/networking.php", params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response){
                super.onSuccess(response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray data = json.getJSONArray("messages");
                    int length = data.length();

                    Log.e("ResponseUpdate", response);

                    if(length > 0){
                        for (int i = 0; i < length; i++) {
                            JSONObject message = data.getJSONObject(i);

                            // Own messages are inserted without scrolling; only messages from the
                            // other side scroll the list back to the newest row.
                            if (message.getInt("id_sender") == User.getInstance().getId() ) {
                                adapter.addItem(0, new ConversationObj(
                                        message.getString("text"),
                                        message.getString("time"), ConversationObj.MESSAGE_OWNER));

                                lastMessageTime = message.getString("time");
                            } else {
                                adapter.addItem(0, new ConversationObj(
                                        message.getString("text"),
                                        message.getString("time"), ConversationObj.MESSAGE_RECEIVER));

                                mRecyclerView.scrollToPosition(0);

                                lastMessageTime = message.getString("time");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
                // A failure here is only logged: there is no retry and no message to the user.
                Log.e("ERROR", String.valueOf(statusCode));
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The survey questions menu is reused here, and only its goBack and showMenu items are
        // handled below.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.goBack) {
            finish();
            return true;
        }else if (id == R.id.showMenu){
            // With CLEAR_TOP, a Navigation activity already in the back stack is brought forward
            // and the activities above it are closed; this screen then finishes as well.
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the dragging state changes anything: focus moves to the list. The other states just
     * print to standard output.
     */
    class CustomScrollListener extends RecyclerView.OnScrollListener {
        public CustomScrollListener() {
            super();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    System.out.println("The RecyclerView is not scrolling");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    System.out.println("Scrolling now");
                    mRecyclerView.requestFocus();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    System.out.println("Scroll Settling");
                    break;

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    }
}
