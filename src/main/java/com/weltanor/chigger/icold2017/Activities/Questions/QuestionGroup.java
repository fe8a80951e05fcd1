/*
 * Lists the question groups sent by the server and keeps the list fresh by downloading it again
 * every 10 seconds while the screen is in front. onResume shows the progress dialog and calls
 * downloadGroupList. Each reply, whether success or failure, refills the shared groupRows list,
 * installs a new adapter, closes the dialog and, through start, posts refreshTask 10000 ms later
 * unless isPaused is set; onPause removes a pending refresh. Tapping a group opens the Questions
 * screen with that group's id, except that an identified group sends a participant with no stored
 * password to registration.
 */
package com.weltanor.chigger.icold2017.Activities.Questions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingHeaders;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingRowAdapter;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionGroup extends UpdateActivity {



    //Typefaces

    Typeface fontText;
    Typeface fontSymbol;

    //Recycler view
    RecyclerView mRecyclerView;
    /**
     * Replaced after every download, except when the response fails to parse.
     */
    VotingRowAdapter adapter;
    /**
     * One list instance for the life of the activity: each download clears and refills it, and the
     * same instance is passed to every new adapter.
     */
    final List<VotingHeaders> groupRows = new ArrayList<>();
    //Handlers
    Handler handler;
    /**
     * Only calls downloadGroupList; the repeating comes from the start call at the end of each
     * callback, which posts this task again.
     */
    Runnable refreshTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_group);

        fontSymbol = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");

        //ActionBar

        SpannableStringBuilder title = new  SpannableStringBuilder(getString(R.string.Questions));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        // Created in onCreate on the main thread, so refreshTask runs on the main thread and may
        // touch the views.
        handler = new Handler();

        refreshTask = new Runnable() {
            @Override
            public void run() {
                downloadGroupList();
            }
        };

    }

    @Override
    protected void onPause(){
        super.onPause();
        // Removes only a refresh still waiting to run; a request already in flight still
        // completes, and its start call then checks isPaused.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog opened here is closed by whichever callback answers the download.
        showProgressDialog(true);
        downloadGroupList();
    }

    public void downloadGroupList(){

        gConParams params = new gConParams();
        params.put("dbconnect", Communicator.DB);
        client.post("https://www.conference-api.example/mobile/api/getQuestionsGroup.php", params, new gConHttpResponseHandler(this) {

            @Override
            public void onSuccess(String response) {

                super.onSuccess(response);

                Log.e("GoupResponse ", response);

                try{
                    groupRows.clear();

                    JSONObject object = new JSONObject(response);

                    JSONArray tableGroup = object.getJSONArray("question");

                    int groupCount = tableGroup.length();

                    int index = 0;

                    // An empty "question" array yields a single message row and no clickable rows.
                    if(groupCount > 0) {

                        SpannableString headerText;
                        headerText = new SpannableString(getResources().getString(R.string.SelectGroup));

                        // The header row uses HEADER_TYPE and an empty Intent; group rows use MULTI_DOWN_BUTTON
                        // and carry a click listener.
                        groupRows.add(new VotingHeaders(headerText,"", new Intent(), VotingHeaders.HEADER_TYPE));

                        // A do-while is used only because groupCount > 0 has been checked, so
                        // index 0 exists.
                        do{

                            JSONObject currentGroup = tableGroup.getJSONObject(index);

                            SpannableString text;
                            String status;
                            View.OnClickListener onClick;

                            text = new SpannableString(currentGroup.getString("name"));

                            // Type 0 marks an identified group; any other value, for example 1, is
                            // labelled anonymous.
                            if(currentGroup.getInt("type") == 0) {
                                status = getResources().getString(R.string.Identify);
                            }
                            else {
                                status = getResources().getString(R.string.Anonymous);
                            }

                            // Held in a final local so each row's listener captures its own group
                            // id, not the loop's last one.
                            final String id = currentGroup.getString("id");

                            final Intent intentGroup = new Intent(QuestionGroup.this, Questions.class);

                            onClick = new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {

                                    try {

                                        // The row's status string is compared with the Identify
                                        // text again, so only identified groups need a stored
                                        // password; when it is empty the participant is sent to
                                        // registration and this screen closes, while anonymous
                                        // groups open directly.
                                        if (status.equals( getResources().getString(R.string.Identify)) && database.getUserPassword().equals("")) {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouMustBeRegistrated), Toast.LENGTH_SHORT).show();
                                            openRegistrationActivity();
                                            finish();
                                        } else {
                                            Bundle b = new Bundle();
                                            b.putString("idGroup", id);
                                            intentGroup.putExtras(b);
                                            startActivity(intentGroup);
                                        }

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                }
                            };

                            // Group rows carry the click listener where the header row above
                            // carries an empty Intent.
                            groupRows.add(new VotingHeaders(text, status,  onClick, VotingHeaders.MULTI_DOWN_BUTTON));

                            index++;

                        } while (index < groupCount);

                    }
                    else {

                        SpannableString messageText;
                        messageText = new SpannableString(getResources().getString(R.string.NoQuestionGroupAvailable));

                        groupRows.add(new VotingHeaders(messageText,"", new Intent(), VotingHeaders.HEADER_TYPE));

                    }

                    // A new adapter, layout manager and animator are installed on every download,
                    // so the list is rebuilt each time rather than updated in place.
                    adapter = new VotingRowAdapter(groupRows, getApplicationContext());

                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager
                            .VERTICAL, false);

                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

                    mRecyclerView.setClickable(true);


                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(adapter);

                }catch (JSONException e) {
                    e.printStackTrace();
                    // The shown list changed above, so the adapter is told, and the user sees the error.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }

                // The dialog is closed and the next refresh scheduled even when parsing threw, but
                // not after onPause.
                showProgressDialog(false);

                start(!isPaused, 10000);

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                // A failed request replaces the whole list with one error row, so no stale groups
                // stay clickable.
                groupRows.clear();

                SpannableString messageText;
                messageText = new SpannableString(getResources().getString(R.string.Error));

                groupRows.add(new VotingHeaders(messageText,"", new Intent(), VotingHeaders.HEADER_TYPE));


                adapter = new VotingRowAdapter(groupRows, getApplicationContext());

                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager
                        .VERTICAL, false);

                mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

                mRecyclerView.setClickable(true);


                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(adapter);

                showProgressDialog(false);

                // Polling goes on after a failure too, so the list retries every 10 seconds.
                start(!isPaused, 10000);

            }
        });

    }

    /**
     * Schedules one more download after delay milliseconds, replacing one still pending; with
     * schedule false nothing is scheduled.
     */
    private void start(Boolean schedule, int delay){

        // With schedule false nothing happens at all; a refresh that is already pending is not
        // removed here.
        if (schedule) {

            // Removing first keeps at most one refresh pending, for example when the download from
            // onResume and an older refresh chain both finish.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, delay);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only showMenu is handled below; other items from this menu go to the superclass.
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP brings an existing Navigation forward and removes the activities above it,
            // and this screen finishes too.
            startActivity(intent);
            finish();
        }else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
