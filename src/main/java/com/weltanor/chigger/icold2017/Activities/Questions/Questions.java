/*
 * Shows the questions posted in one group as a list and keeps it current by polling the server.
 * onResume and changeSort start a load through downloadQuestions. Each server answer rebuilds the
 * shared questionRows list in place, pushes it to the adapter and, through start, posts
 * refreshTask on the handler to run again three seconds later; onPause removes the pending task.
 * The sortLikes flag, flipped by the two sort tabs, picks the sort order sent with each request.
 * The server's reply also decides whether the send button is shown or the screen closes, and each
 * row opens QuestionDetail with the question id and two display flags.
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
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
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

public class Questions extends UpdateActivity {
    /**
     * Declared final so the list reference handed to the adapter never changes; only its contents
     * are swapped on each response.
     */
    final List<VotingHeaders> questionRows = new ArrayList<>();
    LinearLayout sendButton;
    TableLayout sortSwitch;
    Typeface fontSymbol;
    Typeface fontText;
    Handler handler;
    Runnable refreshTask;
    /**
     * false sorts by approval date, true by likes. It is a boxed Boolean, so it must be set, as
     * onCreate does, before any listener or request unboxes it.
     */
    Boolean sortLikes;
    String idGroup;
    String idParticipant;

    RecyclerView mRecyclerView;
    VotingRowAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        fontSymbol =  Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText =  Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Questions));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle (title);

        // The launching intent must carry an idGroup extra; the send screen and every request
        // reuse it. With no extras at all, getExtras() returns null and this line throws.
        idGroup = getIntent().getExtras().getString("idGroup");
        try {
            // database is inherited from UpdateActivity. If the read fails, idParticipant stays
            // null and the screen carries on.
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        sortLikes = false;

        final LinearLayout sortByTime = (LinearLayout) findViewById(R.id.SortByDate);
        final LinearLayout sortByLikes = (LinearLayout) findViewById(R.id.SortByLikes);
        final TextView sortByTimeText = (TextView) findViewById(R.id.SortByDateText);
        final TextView sortByLikesText = (TextView) findViewById(R.id.SortByLikesText);
        sendButton = (LinearLayout) findViewById(R.id.sendButton);
        TextView sendIcon = (TextView) findViewById(R.id.sendIco);
        TextView sendText = (TextView) findViewById(R.id.send);
        sortSwitch = (TableLayout) findViewById(R.id.switch1);

        sortByLikesText.setTypeface(fontText);
        sortByTimeText.setTypeface(fontText);
        sendIcon.setTypeface(fontSymbol);
        sendText.setTypeface(fontText);

        sortByTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acting only when the other tab is active makes a second tap on the selected tab
                // do nothing, so it cannot flip sortLikes back.
                if (sortLikes) {
                    sortByTime.setBackgroundResource(R.drawable.switched_button);
                    sortByTimeText.setTypeface(fontText, Typeface.BOLD);
                    sortByTimeText.setTextColor(getResources().getColor(R.color.TextDefault));
                    sortByLikes.setBackgroundResource(R.drawable.un_switched_button);
                    sortByLikesText.setTypeface(fontText, Typeface.NORMAL);
                    sortByLikesText.setTextColor(getResources().getColor(R.color.ButtonText));
                    changeSort();
                }
            }
        });

        sortByLikes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirror of the date tab: it restyles both tabs, then changeSort flips sortLikes
                // from false to true.
                if (!sortLikes) {
                    sortByLikes.setBackgroundResource(R.drawable.switched_button);
                    sortByLikesText.setTypeface(fontText, Typeface.BOLD);
                    sortByLikesText.setTextColor(getResources().getColor(R.color.TextDefault));
                    sortByTime.setBackgroundResource(R.drawable.un_switched_button);
                    sortByTimeText.setTypeface(fontText, Typeface.NORMAL);
                    sortByTimeText.setTextColor(getResources().getColor(R.color.ButtonText));
                    changeSort();
                }
            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // QuestionSend gets the same group id under the same key that this screen was
                // opened with.
                Intent intent = new Intent(Questions.this, QuestionSend.class);
                Bundle b = new Bundle();
                b.putString("idGroup", idGroup);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // questionRows is handed to the adapter and then cleared and refilled in place on every
        // response, and the adapter is told through updateList.
        adapter = new VotingRowAdapter(questionRows, getApplicationContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setClickable(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

        // Reloads the question list; rescheduled after every server response
        handler = new Handler();
        refreshTask = new Runnable() {
            public void run() {
                downloadQuestions();
            }
        };
    }

    /**
     * Every call first removes any pending refreshTask, so at most one reload is queued. state
     * true then posts a new one after delay milliseconds, while false only cancels. For example,
     * start(true, 0) from changeSort replaces a reload due in 3 s with one that runs at once.
     */
    public void start(Boolean state, int delay) {
        if (state) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, delay);
        }
        else {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress overlay opened here is closed by both response paths in downloadQuestions,
        // which also re-arm the polling loop that onPause stopped.
        showProgressDialog(true);
        downloadQuestions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a reload still waiting in the queue is removed; a request already sent can still
        // answer, so its callbacks check isPaused before re-arming.
        handler.removeCallbacks(refreshTask);
    }

    public void downloadQuestions () {
        gConParams params = new gConParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id", idGroup);

        // The server's name for date order is date_approved. The value follows sortLikes at the
        // moment the request is built, so a request already in flight keeps its old order.
        if (sortLikes)
             params.put("sorting", "likes");
        else  params.put("sorting", "date_approved");

        // client is inherited from UpdateActivity; the gConHttpResponseHandler is given this
        // activity.
        client.post("https://www.conference.example/mobile/api/getQuestions.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                // The list is cleared before parsing. If the JSON fails to parse, the adapter is
                // told in the catch below.
                questionRows.clear();
                SpannableString questionText;

                try {
                    JSONObject parent = new JSONObject(response);

                    Log.e("Response", response);

                    JSONArray questions = parent.getJSONArray("questions");
                    int size = questions.length();
                    if (size > 0) {
                        Boolean hideRating;
                        Boolean anonymous;

                        // "likes" == 1 keeps the like/dislike row in QuestionDetail visible; any
                        // other value hides it. "type" == 1 means questions are anonymous.
                        if (parent.getInt("likes") == 1) hideRating = false; else hideRating = true;
                        if (parent.getInt("type") == 1) anonymous = true; else anonymous = false;

                        // playing is read here only when questions exist: 2 shows the send button,
                        // 0 closes the screen, and any other value hides it. finish() does not
                        // stop this method, so the rows are still built and the later block still
                        // runs.
                        if (parent.getInt("playing") == 2)
                            sendButton.setVisibility(View.VISIBLE);
                        else if (parent.getInt("playing") == 0)
                            finish();
                        else
                            sendButton.setVisibility(View.GONE);

                        for (int index = 0; index < size; index++) {
                            JSONObject objectInArray = questions.getJSONObject(index);
                            questionText = new SpannableString(objectInArray.getString("original"));

                            // Builds the subtitle from the localised Likes label. For example,
                            // likes 3 and dislikes 1 give "Likes: +3 / -1 " with a trailing space.
                            String likesText = getResources().getString(R.string.Likes) + ": +" + objectInArray.getString("likes") + " / -" + objectInArray.getString("dislikes") + " ";

                            // A new Intent is made per row and captured by that row's listener
                            // together with the final id, so each row opens its own question.
                            final Intent intent = new Intent(Questions.this, QuestionDetail.class);

                            final String id = objectInArray.getString("id");
                            View.OnClickListener action = new View.OnClickListener() {
                                public void onClick(View v) {
                                    final Bundle b = new Bundle();
                                    b.putString("idQuestion", id);
                                    // The extra named likes carries hideRating, which is the
                                    // inverse of the server flag: a server likes of 1 sends false,
                                    // and any other value sends true.
                                    b.putBoolean("likes", hideRating);
                                    // QuestionDetail reads this key with the same spelling,
                                    // "anonymous"; changing the spelling on only one side would
                                    // lose the value.
                                    b.putBoolean("anonymous", anonymous);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                            };
                            // MULTI_DOWN_BUTTON is the row type for real questions, as opposed to
                            // the HEADER_TYPE placeholder used below.
                            questionRows.add(new VotingHeaders(questionText, likesText, action, VotingHeaders.MULTI_DOWN_BUTTON));
                        }
                    } else {
                        // When there are no questions, one placeholder row is shown with HEADER_TYPE
                        // and an empty Intent.
                        questionText = new SpannableString(getResources().getString(R.string.NoQuestions));
                        questionRows.add(new VotingHeaders(questionText, "", new Intent(), VotingHeaders.HEADER_TYPE));
                    }
                    adapter.updateList(questionRows);
                    // Checked again after the list is set, so the empty-list case also gets a
                    // send-button state. Here a playing value of 0 hides the button instead of
                    // finishing.
                    if (parent.getInt("playing") == 2)
                        sendButton.setVisibility(View.VISIBLE);
                    else
                        sendButton.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter receives whatever rows were added before the exception, possibly
                    // none, so it never keeps rows the cleared list no longer holds.
                    adapter.updateList(questionRows);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }
                showProgressDialog(false);
                // The next refresh is armed after every success, even when the JSON failed to
                // parse, and also after every failure, unless the screen was paused meanwhile.
                start(!isPaused, 3000);
            }

            @Override
            public void onFailure(int errorCode, Throwable error, String content) {
                // The rows from the last successful load stay on screen, because questionRows is
                // cleared only in onSuccess.
                showProgressDialog(false);
                start(!isPaused, 3000);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });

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
        boolean handled = true;

        // goBack simply closes this screen. showMenu returns to Navigation, with CLEAR_TOP
        // removing the screens stacked above it.
        if (id == R.id.goBack) finish();
        else if (id == R.id.showMenu) {
            Intent intent = new Intent(Questions.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Called by the sort tabs after they restyle themselves. It only flips the flag and reloads at
     * once; the overlay it shows is closed by the response handler.
     */
    public void changeSort () {
        showProgressDialog(true);
        if (sortLikes) sortLikes = false;
        else sortLikes = true;
        start(true, 0);
    }
}
