/*
 * Runs a voting screen for one group. onResume starts a poll loop on a Handler, and each
 * updateList reply either leaves the rows alone, when the reply's running flag is true, or
 * rebuilds them from the reply's options and answers. Tapping a row deletes the participant's
 * existing answer or sends a new one, and a new one is allowed only while count is below max. Each
 * successful answer action cancels the pending poll, sets idQuestion back to "0" and polls at once
 * with a progress dialog, and that reply restarts the timed loop. onPause stops the loop and
 * finishes the activity.
 */
package com.weltanor.chigger.icold2017.Activities.Voting;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingHeaders;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingRowAdapter;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that polls the voting endpoint for the active question of one voting group and lets the
 * participant toggle answers up to a per-question maximum. The list is rebuilt when a successful
 * poll reports that the question is not running.
 */
public class Voting extends UpdateActivity {

    Thread noveVlakno;
    Runnable updateRunnable;
    Handler handler;
    Typeface fontSymbol;
    Typeface fontText;
    /**
     * idVote comes from the "idVoting" extra and is sent as id_group with every poll.
     */
    String idVote, idParticipant;
    LinearLayout clearButton;
    TextView clearText;
    Boolean result;
    /**
     * Id of the question the rows were built from. It is "0" before the first question loads,
     * after a reply with null data and after each successful answer action, and it is sent with
     * every poll and with the clear request.
     */
    String idQuestion;
    String currentQuestion;
    Toast toast;
    /**
     * max is the answer limit from the last rebuilt question, and count is how many answer entries
     * matched an option in that rebuild; together they decide whether a tap on an unselected row
     * may send an answer.
     */
    int max,count;


    /**
     * The same list object is cleared and refilled on each rebuild and then handed to a new
     * adapter.
     */
    final List<VotingHeaders> optionsList = new ArrayList<>();
    RecyclerView mRecyclerView;
    VotingRowAdapter optionsAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting);

        // Expects the extra "idVoting"; without any extras the bundle is null and the first
        // getString throws.
        Bundle bundle = getIntent().getExtras();
        idVote = bundle.getString("idVoting");
        idParticipant = bundle.getString("idParticipant");
        noveVlakno = new Thread();
        // The first poll therefore sends "0" as id_question.
        idQuestion = "0";
        count = 0;
        fontSymbol = Typeface.createFromAsset(this.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(this.getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Voting));
        // The span covers the whole title, from 0 to its length, so the entire action-bar title
        // uses the bundled text font.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        this.setTitle(title);
        clearButton = (LinearLayout) findViewById(R.id.clearBtn);


        //------------------------------------ SYSTEM FOR AUTOMATIC UPDATE-------------------------------------------------
        updateRunnable = new Runnable() {
            // Timed polls pass false so they never show the progress dialog; the reply to this
            // poll posts the next run through start.
            public void run() {
                updateList(false);
                Log.e("Voting","Now updated");
            }
        };

        // Created in onCreate, so the Handler uses the main thread's Looper and updateRunnable
        // runs on the UI thread, where it may touch views.
        handler = new Handler();
        //-------------------------------------------------------------------------------------------------------------------

        clearText = (TextView) findViewById(R.id.clearButtonText);
        clearText.setTypeface(fontText);

        // INVISIBLE keeps the button's space in the layout until a reply with question data makes
        // it VISIBLE; a reply with null data sets it GONE.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever idQuestion holds at tap time, which is "0" when no question has
                // been loaded.
                resetAnswers(idQuestion);
                currentQuestion = "";
            }
        });





    }

    /**
     * Polls the server and, when the reply's running flag is false, rebuilds the list. Each reply
     * schedules the next poll: 2500 ms after a success, 5000 ms after a failure, so the loop keeps
     * itself alive until onPause removes the callback; a reply after onPause schedules none.
     * showProgress is true only for refreshes the user triggered, which show the progress dialog.
     */
    public void updateList(final boolean showProgress) {
        // The poll carries the database, the group, the last known question id and the action
        // name.
        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("id_group", idVote);
        params.put("id_question", idQuestion);
        params.put("action", "isStillRunning");

        client.post("https://api.voting-host.example/mobile/api_v2/voting.php", params,new gConHttpResponseHandler(this){

            @Override
            public void onStart() {
                super.onStart();
                if(showProgress)
                showProgressDialog(true);
            }

            @Override
            public void onFinish() {

                super.onFinish();
                if(showProgress)
                showProgressDialog(false);
            }

            @Override
            public void onSuccess(String content) {

                try {

                    Log.e("VotingResponse",content);
                    JSONObject obj = new JSONObject(content);

                    // getBoolean throws when "running" is absent or not a boolean, which goes to
                    // the catch below; when running is true nothing in the list changes and only
                    // the next poll is scheduled.
                    if(!obj.getBoolean("running")){
                        // A null "data" leaves a single header row with the no-vote text and hides
                        // the clear button.
                        if(obj.isNull("data")) {
                            optionsList.clear();
                            clearButton.setVisibility(View.GONE);
                            idQuestion = "0";
                            SpannableString s = new SpannableString(getResources().getString(R.string.NoVoteAvailable));
                            optionsList.add(new VotingHeaders(s, "", new Intent(), VotingHeaders.HEADER_TYPE));
                        } else {
                            optionsList.clear();
                            final JSONObject object = obj.getJSONObject("data");
                            // Both arrays are required; a missing one throws JSONException before
                            // any rows are added, which leaves optionsList empty and skips the
                            // adapter rebuild below.
                            final JSONArray tableVoteOptions = object.getJSONArray("options"),tableVoteAnswers = object.getJSONArray("answers");

                            idQuestion = object.getString("id");
                            max = object.getInt("maximum");
                            // count restarts at zero so it reflects only the answers in this
                            // reply.
                            count = 0;
                            clearButton.setVisibility(View.VISIBLE);

                            SpannableString s;
                            int amount = tableVoteOptions.length();
                            int optionIndex = 0;

                            // The do-while bodies run once before testing, so each loop is guarded
                            // by a length check; without it an empty array would throw on
                            // getJSONObject(0) or getInt(0).
                            if (amount > 0) {
                                do {
                                    final JSONObject currentOption = tableVoteOptions.getJSONObject(optionIndex);
                                    s = new SpannableString(currentOption.getString("text"));

                                    String icon = "f";

                                    // Compares this option's id with every entry of "answers";
                                    // each match sets the icon to "e" and adds one to count, so an
                                    // id listed twice adds two.
                                    int amountAnswers = tableVoteAnswers.length();
                                    if (amountAnswers > 0) {
                                        int answerIndex = 0;
                                        do {

                                            if (currentOption.getInt("id") == tableVoteAnswers.getInt(answerIndex)) {
                                                Log.e("Shoda", "YES");
                                                icon = "e";
                                                count++;
                                            }
                                        } while (++answerIndex < amountAnswers);
                                    }

                                    // Copied into a final local so the click listener can read the
                                    // icon chosen for this row.
                                    final String finalIcon = icon;

                                    View.OnClickListener onClick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // Worked case: options 3, 5 and 7, answers [5], max
                                                // 1. Row 5 has icon "e" and count is 1, so tapping
                                                // row 5 deletes that answer, while tapping row 3
                                                // finds 1 < 1 false and shows the limit toast.
                                                if (finalIcon.equals("e")) {
                                                    deleteAnswer(object.getString("id"), currentOption.getString("id"));

                                                } else {
                                                    // count and max are read when the row is tapped, so
                                                    // they hold the values from the latest rebuild.
                                                    if(count < max){
                                                        sendAnswer(object.getString("id"),currentOption.getString("id"));
                                                    }else{
                                                        // Cancelling the earlier toast makes repeated taps
                                                        // replace the message rather than queue several.
                                                        if (toast != null) {
                                                            toast.cancel();
                                                        }
                                                        // The limit text is built as the maximumAnswers
                                                        // string, then max, then a closing parenthesis.
                                                        toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximumAnswers) + String.valueOf(max) + ")", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // Rows keep the order of the "options" array.
                                    optionsList.add(new VotingHeaders(s, "", onClick, VotingHeaders.SINGLE_BUTTON, icon));

                                } while (++optionIndex < amount);
                            } else {
                                // An empty options array gets the same no-vote header as null
                                // data, but the clear button stays visible and idQuestion keeps
                                // the reply's id.
                                s = new SpannableString(getResources().getString(R.string.NoVoteAvailable));
                                optionsList.add(new VotingHeaders(s, "", new Intent(), VotingHeaders.HEADER_TYPE));
                            }
                        }

                        // Each rebuild makes a new adapter and layout manager and looks up the
                        // RecyclerView again rather than reusing the earlier ones.
                        optionsAdapter = new VotingRowAdapter(optionsList, getApplicationContext());
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                        mRecyclerView.setClickable(true);
                        mRecyclerView.setLayoutManager(linearLayoutManager);
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        mRecyclerView.setAdapter(optionsAdapter);
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Scheduled even after a JSON error, so a malformed reply does not stop polling;
                // not after onPause.
                start(!isPaused, 2500);
            }



            @Override
            public void onFailure(int statusCode, Throwable error,String content) {
                Log.e("Success", "FALSE");
                // A failed request retries after 5000 ms, twice the delay used after a success.
                start(!isPaused, 5000);
            }

        });
    }

    /**
     * Posts the next poll after delay ms, replacing one still pending, so overlapping replies
     * keep one poll chain; with status false nothing is scheduled.
     */
    public void start(Boolean status, int delay) {
        // Removing before posting means two replies that arrive close together still leave only
        // one pending poll.
        if (status) {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, delay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
            // A delay of zero polls as soon as the screen resumes.
            start(true, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
            handler.removeCallbacks(updateRunnable);
            // Finishing here means the screen does not survive leaving the foreground, so a later
            // visit starts again from onCreate.
            finish();
    }

    /**
     * Registers one option as the participant's answer to a question; on success it refreshes the
     * list right away and shows a confirmation toast.
     */
    public void sendAnswer(String id_question, String id_option){
        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("id_option", id_option);
        params.put("id_question", id_question);
        // id_group is sent empty for this action.
        params.put("id_group", "");
        params.put("action", "setAnswer");

        Log.e("ParamsSendAnswer", String.valueOf(params));

        client.post("https://api.voting-host.example/mobile/api_v2/voting.php", params,new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(true);
            }

            @Override
            public void onFinish() {
                Log.e("Finish","true");
                showProgressDialog(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // The pending timed poll is removed so the immediate updateList(true) below is the
                // only poll running; its reply schedules the next one.
                handler.removeCallbacks(updateRunnable);
                // Resetting to "0" makes the refresh poll send "0" as id_question, as the first
                // poll does.
                idQuestion = "0";
                updateList(true);
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.YourVoteHasBeenSend), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Only an error toast is shown; the list and the poll loop are left as they were.
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.Error),Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Removes one answer of the participant; a success refreshes the list through the same steps
     * as sendAnswer but shows no toast.
     */
    public void deleteAnswer(String id_question, String id_option){
        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("id_option", id_option);
        params.put("id_question", id_question);
        params.put("action", "deleteAnswer");

        Log.e("ParamsSendAnswer", String.valueOf(params));

        client.post("https://api.voting-host.example/mobile/api_v2/voting.php", params,new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(true);
            }

            @Override
            public void onFinish() {
                Log.e("Finish","true");
                showProgressDialog(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                handler.removeCallbacks(updateRunnable);
                idQuestion = "0";
                updateList(true);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.Error),Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Asks the server to delete every answer for the given question through the same deleteAnswer
     * action, marked by deleteAll; a success refreshes the list.
     */
    public void resetAnswers(String id_question){
        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("id_question", id_question);
        params.put("action", "deleteAnswer");
        // deleteAll is sent as the string "true", and no id_option is included.
        params.put("deleteAll", "true");

        Log.e("ParamsSendAnswer", String.valueOf(params));

        client.post("https://api.voting-host.example/mobile/api_v2/voting.php", params,new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(true);
            }

            @Override
            public void onFinish() {
                Log.e("Finish","true");
                showProgressDialog(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                handler.removeCallbacks(updateRunnable);
                idQuestion = "0";
                updateList(true);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.Error),Toast.LENGTH_SHORT).show();
            }

        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        // Returning true tells Android to show the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item goes to the superclass, whose result is
        // returned instead.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP brings back an existing Navigation screen and removes the screens above
            // it, and finish also closes this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
