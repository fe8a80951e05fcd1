/*
 * Shows one networking conversation with the participant whose id comes in the launching intent,
 * loads its messages from the networking API, sends new ones and adds later messages to the list.
 * onCreate shows a placeholder row, then posts getConversation. On success it fills the static
 * list, builds the adapter on a reversed, bottom-stacked layout and records lastMessageTime.
 * updateMessages and the static fetchNewMessages post getNewMessages with that time and insert
 * each returned message at adapter index 0, moving lastMessageTime forward. Both read the static
 * fields filled by onCreate, so they must run only after the first load has succeeded.
 */
package com.weltanor.chigger.icold2017.Activities.Networking;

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
import com.weltanor.chigger.icold2017.Activities.Navigation;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class messages extends UpdateActivity {
    /**
     * Read from the "participant_id" extra in onCreate. It is static so that fetchNewMessages can
     * read it, and each newly created messages activity overwrites it.
     */
    static  Long receiver_id;
    /**
     * Server time string sent as "datetime" to getNewMessages. It is set from the first load and
     * then replaced by the time of each newer message that is read.
     */
    static String lastMessageTime;
    private static Handler client1;
    /**
     * True until the first conversation load succeeds, so onPause and onResume leave start alone
     * before then. A failed update sets it back to true, and the Snackbar retry sets it to false
     * again.
     */
    Boolean firststart;
    Boolean scroll;
    Thread noveVlakno;
    static Activity thisActivity;
    static RecyclerView mRecyclerView;
    /**
     * Backing data for the conversation adapter. Because the layout is reversed, index 0 is the
     * row drawn at the bottom.
     */
    static List<ConversationObj> list;
    /**
     * Stays null until getConversation succeeds, so no update method may run before that.
     */
    static ConversationAdapter adapter;
    EditText messageBar;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        firststart = true;
        thisActivity = this;
        list = new ArrayList<>();
        // The launching intent must carry extras holding "participant_id" and "title". If
        // getExtras returns null, the next line throws.
        Bundle param = getIntent().getExtras();
        receiver_id = param.getLong("participant_id");
        //Naèítanie fontov
        Typeface ubuntu_font = Typeface.createFromAsset(getAssets(),  "fonts/ubuntu.ttf");
        Typeface symbol_font = Typeface.createFromAsset(getAssets(),  "fonts/gconsymbol.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(param.getString("title"));
        // The span runs from 0 to the full length, so the whole title is drawn with the Ubuntu
        // font loaded above.
        title.setSpan (new CustomTypefaceSpan("", ubuntu_font), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        setTitle(title);

        messageBar = (EditText) findViewById(R.id.typeText);
        messageBar.setTypeface(ubuntu_font);

        // The send control is the LinearLayout. The TextView inside it only shows its label in the
        // symbol font.
        TextView sendButtonText = (TextView) findViewById(R.id.sendButton);
        LinearLayout sendButton = (LinearLayout) findViewById(R.id.layout);
        sendButtonText.setTypeface(symbol_font);
        // Only empty text is refused here. Whitespace such as "  " has length 2 and is sent as it
        // is, because sendMessage does not check it again.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = messageBar.getText().toString();
                if(text.length()<1)
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.MessageIsTooShort), Toast.LENGTH_SHORT).show();
                else
                    sendMessage(text);
            }
        });

        // Focus leaves the field when sendMessage succeeds or the list is dragged, since both
        // request focus for the RecyclerView. That is when the keyboard is hidden.
        messageBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(v);
            }
        });

        // Placeholder content shown until the conversation is loaded
        List<ConversationObj> placeholderList = new ArrayList<>();
        // HEADER_TYPE marks the placeholder row; the RecyclerView shows this adapter until the request
        // below replaces it.
        placeholderList.add(new ConversationObj(getResources().getString(R.string.youDontHaveAnyConversation),"", ConversationObj.HEADER_TYPE));

        // Uses the application context. The real adapter built later gets the activity instead.
        ConversationAdapter placeholderAdapter = new ConversationAdapter(placeholderList, getApplicationContext());

        // This first layout is not reversed. It only shows the placeholder and is replaced when
        // the load succeeds.
        LinearLayoutManager mLayoutManager  = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(placeholderAdapter);

        // The dialog stays up until onSuccess or onFailure hides it.
        showProgressDialog(true);
        gConParams params   = new gConParams();
        params.put("database",  Communicator.DB);
        params.put("action",    "getConversation");
        params.put("id_receiver",        String.valueOf(receiver_id));
        // Offset 0 asks for the conversation from its start. No later request in this class sends
        // another offset.
        params.put("offset",    String.valueOf(0));

        client.post("https://www.conference-app.example/software/api/networking.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess (String response){
                super.onSuccess(response);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(response);
                    JSONArray messages = jsonObj.getJSONArray("messages");
                    int MessageCount = messages.length();
                    // Own messages are MESSAGE_OWNER, received ones MESSAGE_RECEIVER
                    if(MessageCount>0){
                        // The do-while runs its body before testing, so the MessageCount>0 check
                        // is what keeps an empty array from calling getJSONObject(0).
                        int i=0;
                        do {
                            JSONObject messageObj = messages.getJSONObject(i);
                            // getInt compares the sender with the logged in user; a missing or
                            // non-numeric id_sender throws JSONException, which closes the screen
                            // like a failed load.
                            if(messageObj.getInt("id_sender") == User.getInstance().getId()){
                                list.add(new ConversationObj(messageObj.getString("text"), messageObj.getString("time"), ConversationObj.MESSAGE_OWNER));
                            }else{
                                list.add(new ConversationObj(messageObj.getString("text"), messageObj.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                            }
                            i++;
                        }while(i<MessageCount);

                    }else{
                        // A single HEADER_TYPE row with empty text and time stands in for an empty
                        // conversation, so list is never empty and list.get(0) below cannot fail.
                        list.add(new ConversationObj("","", ConversationObj.HEADER_TYPE));
                    }
                    // lastMessageTime is taken from index 0, which holds the newest entry only if
                    // the server returns messages newest first; with an empty result it is the empty
                    // time of the HEADER_TYPE filler row, so the first update request sends an empty
                    // datetime.
                    lastMessageTime = list.get(0).getTime();

                    // The list passed here is the same static list filled above. Later inserts go
                    // through adapter.addItem.
                    adapter = new ConversationAdapter(list, messages.this);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    // With stackFromEnd and reverseLayout together, position 0 sits at the bottom
                    // and rows fill upward. For example, a list [C, B, A] shows A at the top and C
                    // at the bottom. scrollToPosition(0) then brings the bottom row into view.
                    mLayoutManager.setStackFromEnd(true);
                    mLayoutManager.setReverseLayout(true);
                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.scrollToPosition(0);
                    // The listener moves focus to the list while the user drags it.
                    mRecyclerView.setOnScrollListener(new CustomScrollListener());
                    firststart= false;
                    // start is called with status true and delay 1 once after the first load;
                    // onResume and onPause use delay 0.
                    start(true,1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // As in onFailure: without a loaded conversation there is nothing to show or update.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                    finish();
                }
                // A JSON error calls finish but does not return, so this line still runs and
                // closes the dialog in that case too.
                showProgressDialog(false);
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Only the status code is logged. The activity then closes, because there is no
                // conversation to show.
                Log.e("ERROR", String.valueOf(statusCode));
                showProgressDialog(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Sends status false with no delay once the first load is done.
        if (!firststart)
            start(false,0);

    }
    @Override
    protected void onResume(){
        super.onResume();
        // Sends status true with no delay once the first load is done. Before that, onCreate's
        // success handler makes the first call.
        if (!firststart)
            start(true,0);

    }
    public void downloadMessages(){


    }
    /**
     * Asks the server for messages newer than lastMessageTime and inserts each one at the bottom
     * of the list. Unlike fetchNewMessages, it scrolls for the user's own messages as well, and on
     * failure it offers a retry.
     */
    public void updateMessages(){
        // Like fetchNewMessages, this reads list.get(0) and needs at least one entry, so it must run only
        // after the first load has filled list.
        Log.e("LengthOFList",String.valueOf(list.size()));
        Log.e("Time",String.valueOf(list.get(0).getTime()));
        gConParams params   = new gConParams();
        params.put("database",  Communicator.DB);
        params.put("action",    "getNewMessages");
        params.put("id_receiver",        String.valueOf(receiver_id));
        params.put("datetime",  lastMessageTime);

        client.post("https://www.conference-app.example/software/api/networking.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess (String response){
                super.onSuccess(response);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(response);
                    JSONArray messages = jsonObj.getJSONArray("messages");
                    int MessageCount = messages.length();
                    Log.e("ResponseUpdate", response);
                    // An empty array changes nothing: no rows are added and lastMessageTime keeps
                    // its value.
                    if(MessageCount>0){
                        int i=0;
                        do {
                            JSONObject messageObj = messages.getJSONObject(i);
                            if(messageObj.getInt("id_sender") == User.getInstance().getId()){
                                // Each insert goes to index 0. For an array [m1, m2], m1 goes in
                                // first, then m2 is put before it. That leaves m2 at index 0, the
                                // bottom row, with m1 just above it, and lastMessageTime ends as
                                // m2's time.
                                adapter.addItem(0,new ConversationObj(messageObj.getString("text"),messageObj.getString("time"), ConversationObj.MESSAGE_OWNER));
                                mRecyclerView.scrollToPosition(0);
                                // lastMessageTime ends as the time of the last array element, so
                                // the next request starts from it; this assumes the server returns
                                // new messages oldest first.
                                lastMessageTime=messageObj.getString("time");

                            }else{
                                adapter.addItem(0,new ConversationObj(messageObj.getString("text"),messageObj.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                                mRecyclerView.scrollToPosition(0);
                                lastMessageTime=messageObj.getString("time");
                            }
                            i++;
                        }while(i<MessageCount);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("ERROR", String.valueOf(statusCode));
                // LENGTH_INDEFINITE keeps the Snackbar on screen until the user acts. Its action
                // sets firststart to false and calls start(true,0) again.
                Snackbar.make(findViewById(android.R.id.content),  getResources().getString(R.string.Error), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Opakovat", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                firststart=false;
                                start(true,0);
                            }
                        })
                        .setActionTextColor(getResources().getColor(R.color.ButtonText))
                        .show();
                // Setting firststart to true here stops onPause and onResume from calling start
                // until the user chooses the retry action.
                firststart=true;
                start(false,0);

            }
        });
    }
    /**
     * Posts the text with action saveMessage for receiver_id. The only length check is in the send
     * button's click listener.
     */
    public void sendMessage(String mess) {
        showProgressDialog(true);
        gConParams params   = new gConParams();
        params.put("database",  Communicator.DB);
        params.put("action",    "saveMessage");
        params.put("text",      mess);
        params.put("id_receiver", String.valueOf(receiver_id));

        client.post("https://www.conference-app.example/software/api/networking.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess (String response){
                // The field is cleared only after a successful save. On failure the typed text
                // stays so it can be sent again.
                messageBar.setText("");
                // After a successful send the new message is not added locally; it shows up only
                // when updateMessages fetches everything newer than lastMessageTime.
                updateMessages();
                // Taking focus away from messageBar fires its focus listener, which hides the
                // keyboard.
                mRecyclerView.requestFocus();
                showProgressDialog(false);
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("ERROR", String.valueOf(statusCode));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_LONG).show();
                showProgressDialog(false);
            }

        });
    }
    /**
     * Hides the soft keyboard for the window that holds the given view. The flag value 0 sets no
     * extra hide conditions.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Sends the same getNewMessages request as updateMessages but works without an instance, using
     * only the static fields. It needs list to be non-empty and adapter to be non-null, which
     * holds only after a first load has succeeded. It scrolls only for messages from the other
     * participant, and failures are only logged.
     */
    public static void fetchNewMessages(){
        Log.e("LengthOFList",String.valueOf(list.size()));
        Log.e("Time",String.valueOf(list.get(0).getTime()));
        gConParams params   = new gConParams();
        params.put("database",  Communicator.DB);
        params.put("action",    "getNewMessages");
        params.put("id_receiver",        String.valueOf(receiver_id));
        params.put("datetime",  lastMessageTime);

        client.post("https://www.conference-app.example/software/api/networking.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess (String response){
                super.onSuccess(response);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(response);
                    JSONArray messages = jsonObj.getJSONArray("messages");
                    int MessageCount = messages.length();
                    Log.e("ResponseUpdate", response);
                    if(MessageCount>0){
                        int i=0;
                        do {
                            JSONObject messageObj = messages.getJSONObject(i);
                            if(messageObj.getInt("id_sender") == User.getInstance().getId()){
                                // The user's own messages are inserted here without scrolling.
                                // This is different from updateMessages, which scrolls for every
                                // message.
                                adapter.addItem(0,new ConversationObj(messageObj.getString("text"),messageObj.getString("time"), ConversationObj.MESSAGE_OWNER));
                                lastMessageTime=messageObj.getString("time");
                            }else{
                                adapter.addItem(0,new ConversationObj(messageObj.getString("text"),messageObj.getString("time"), ConversationObj.MESSAGE_RECEIVER));
                                mRecyclerView.scrollToPosition(0);
                                lastMessageTime=messageObj.getString("time");
                            }
                            i++;
                        }while(i<MessageCount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("ERROR", String.valueOf(statusCode));

            }
        });
    }
    /**
     * Only the dragging state has an effect: it moves focus to the list, so messageBar loses focus
     * and the keyboard is hidden. The other states only print to standard output.
     */
    class CustomScrollListener extends RecyclerView.OnScrollListener {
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

    public void start(Boolean status,int delay){

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Boolean handled = true;
        int id = item.getItemId();
        // goBack closes only this screen and returns to whatever is beneath it.
        if (id == R.id.goBack) {
            finish();
        }else if (id == R.id.showMenu){
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP removes the activities above an existing Navigation, which (standard
            // launch mode) is itself finished and created again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // This screen is also finished, so pressing back from Navigation does not return to
            // the conversation.
            finish();
        }else {
            // Any other item goes to the superclass, and its result is passed back as the return
            // value.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
