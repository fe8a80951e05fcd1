/*
 * Shows the signed-in user's list of networking conversations in a RecyclerView. onCreate sets the
 * layout and a title drawn in the bundled Ubuntu font. Each onResume first shows a single
 * placeholder row, then calls downloadConversation. That method posts a request to the networking
 * API and parses the "conversations" array into rows, with times rewritten by formatDate. It then
 * swaps in a new adapter, showing the progress dialog during the request and hiding it in both
 * callbacks.
 */
package com.weltanor.chigger.icold2017.Activities.Networking;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.Networking.ConversationAdapter;
import com.weltanor.chigger.icold2017.Library.Recycler.Networking.ConversationObj;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends UpdateActivity {
    /**
     * Set in onResume and set again from findViewById in the success callback, so both assignments
     * refer to the same view from the layout.
     */
    RecyclerView mRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);


        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.Conversation));

        // The span runs from 0 to the full length, so the whole title uses the Ubuntu font.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown right away so the list is never blank while the download runs; a successful parse
        // replaces it with a new adapter.
        List<ConversationObj> items = new ArrayList<>();
        items.add(new ConversationObj(getResources().getString(R.string.youDontHaveAnyConversation), "", ConversationObj.HEADER_TYPE));

        ConversationAdapter adapter = new ConversationAdapter(items,getApplicationContext());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        // Runs on every resume, so coming back to this screen fetches the list again.
        downloadConversation();

    }


    public void downloadConversation(){
        // Both onSuccess and onFailure call showProgressDialog(false), so the dialog is hidden
        // however the request ends.
        showProgressDialog(true);
        gConParams params = new gConParams();

        // Declared final because the anonymous response handler below fills it.
        final List<ConversationObj> list = new ArrayList<>();

        params.put("database", Communicator.DB);
        params.put("action", "getConversations");


        client.post("https://www.eventapp.example/software/api/networking.php",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {


                Log.e("ConversationObj",s);
                try {
                    // The response must be a JSON object holding a "conversations" array;
                    // otherwise JSONException goes to the catch below and the placeholder stays.
                    JSONObject obj = new JSONObject(s);
                    JSONArray array = obj.getJSONArray("conversations");

                    Log.e("ConversationObj", array.toString());
                        int amount = array.length();
                            // With zero entries nothing is added, and the isEmpty check below puts
                            // the placeholder row back.
                            if(amount > 0){


                                // one intent is shared by all conversation rows
                                Intent intentMessage = new Intent(Conversation.this,messages.class);

                                for (int i = 0; i < amount; i++) {
                                    JSONObject conversation = array.getJSONObject(i);


                                    Long id = conversation.getLong("id");
                                    String name = conversation.getString("name");
                                    Log.e("ID",String.valueOf(id));

                                    // Rows from the server use MULTI_UP_BUTTON and the placeholder
                                    // uses HEADER_TYPE. A missing "id", "name", "time" or "unread" key
                                    // throws JSONException, which drops the whole batch and leaves
                                    // the onResume placeholder on screen.
                                    list.add(new ConversationObj(id,name,formatDate(conversation.getString("time")),conversation.getInt("unread"),intentMessage, ConversationObj.MULTI_UP_BUTTON));
                                }
                                Log.e("List",String.valueOf(list.size()));

                            }




                    // Also reached when the server returns an empty array, so the user sees the
                    // same text as before the download.
                    if(list.isEmpty()){
                        list.add(new ConversationObj(getResources().getString(R.string.youDontHaveAnyConversation), "", ConversationObj.HEADER_TYPE));
                    }


                    // A new adapter and layout manager replace the ones set in onResume, not an
                    // update of the old list.
                    ConversationAdapter adapter = new ConversationAdapter(list,getApplicationContext());

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);


                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    mRecyclerView.setClickable(true);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog is also hidden when parsing throws
                // JSONException.
                showProgressDialog(false);

            }

            @Override
            public void onFailure(int i, Throwable throwable, String s) {

                // On a network failure the placeholder row set in onResume stays and only an error
                // toast appears.
                createToast(getResources().getString(R.string.Error));
                Log.e("Chyba",String.valueOf(i));

                showProgressDialog(false);
            }
        });

    }

    /**
     * Turns a server timestamp into day-first form; for example "2017-05-03 14:07:00" becomes
     * "03.05.2017 14:07:00".
     */
    public  String formatDate(String date){

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String formattedDate = "";
        try {
            // If parsing throws ParseException, the stack trace is printed and the method returns
            // the empty string, so that row shows no time.
            Date parsedDate = formatter.parse(date);

            // This pattern is built with the device's default locale, unlike the parser above,
            // which is fixed to English.
            SimpleDateFormat outputFormatter =new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            formattedDate = outputFormatter.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }









    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled;

        //noinspection SimplifiableIfStatement

        if (id == R.id.goBack) {

            // Closes only this activity and returns to whatever screen is below it in the back
            // stack.
            finish();
            handled = true;

        } else if(id == R.id.showMenu){

            // CLEAR_TOP removes the activities above an existing Navigation, which (standard
            // launch mode) is itself finished and created again. finish also ends this one.
            Intent intent = new Intent(this,Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            handled = true;
        }

        else{
            // Items this activity doesn't handle go to the superclass, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


}
