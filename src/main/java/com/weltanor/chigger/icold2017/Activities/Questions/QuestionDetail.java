/*
 * Shows one question with its translation, author and like/dislike tally, and lets the participant
 * vote on it once. onCreate reads the question id and the "likes" and "anonymous" flags from the
 * launching intent, takes the participant id from the local database, styles the views, wires both
 * vote buttons and then calls download. download posts the question and participant ids and fills
 * the views from the JSON reply, including the server's voted flag. sendLike posts "1" or "-1"
 * and, on success, calls download again so the score and the voted flag come back from the server.
 * alreadyVoted is the state that the click handlers and both network callbacks share.
 */
package com.weltanor.chigger.icold2017.Activities.Questions;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetail extends UpdateActivity {

    //Typefaces

    Typeface fontText;
    Typeface fontTextItalic;
    Typeface fontSymbol;

    //TextViews

    TextView questionOriginal;
    TextView questionTranslate;
    TextView originalTitle;
    TextView translateTitle;
    TextView authorTitle;
    TextView authorName;
    TextView score;
    TextView likeIcon;
    TextView dislikeIcon;

    //Stored values
    String idQuestion;
    String idParticipant;
    /**
     * Read from the "likes" extra; when true the whole rating table is removed from the layout
     * (GONE), so neither vote button can be tapped.
     */
    Boolean hideRating;
    /**
     * Set by the server's "voted" field on each download and set true while a vote is sent (false
     * again if sending fails); the click handlers refuse a second vote while it is true.
     */
    Boolean alreadyVoted;
    /**
     * Read from the "anonymous" extra; when true the author rows are hidden whatever author the
     * server returns.
     */
    Boolean anonymous;

    //Layouts
    LinearLayout likeButton;
    LinearLayout disLikeButton;


    //Layouts

    TableLayout rating;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        //Stored values

        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras, since b is used without a check; idQuestion is
        // sent as "id" to both endpoints.
        idQuestion = b.getString("idQuestion");
        // Bundle.getBoolean returns false for a missing key, so without these extras the rating is
        // shown and the author is not forced hidden.
        hideRating = b.getBoolean("likes");
        anonymous = b.getBoolean("anonymous");

        Log.e("Anonymní", anonymous.toString());

        try{
            // If the lookup throws, idParticipant stays null and is still put into every request
            // below.
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //Typefaces

        fontSymbol = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(getAssets(),"fonts/ubuntuitalic.ttf");

        //ActionBar

        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Questions));
        // The span covers the whole title, from 0 to its length, so the action bar text is drawn
        // in the text typeface.
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        //TextViews

        questionOriginal = (TextView)findViewById(R.id.originalName);
        questionTranslate = (TextView)findViewById(R.id.translateName);
        score = (TextView)findViewById(R.id.score);
        originalTitle = (TextView)findViewById(R.id.originalTitle);
        translateTitle = (TextView)findViewById(R.id.translateTitle);
        authorTitle = (TextView) findViewById(R.id.authorTitle);
        authorName = (TextView) findViewById(R.id.authorName);
        likeIcon = (TextView)findViewById(R.id.likeIco);
        dislikeIcon = (TextView)findViewById(R.id.disLikeIco);

        //Layouts

        likeButton = (LinearLayout)findViewById(R.id.likeButton);
        disLikeButton = (LinearLayout)findViewById(R.id.disLikeButton);
        // Starts false until download's reply sets it from the server, so a tap before that reply
        // arrives can still send a vote.
        alreadyVoted = false;
        rating = (TableLayout)findViewById(R.id.rating);

        //Typefaces

        originalTitle.setTypeface(fontText, Typeface.BOLD);
        translateTitle.setTypeface(fontText, Typeface.BOLD);
        authorTitle.setTypeface(fontText, Typeface.BOLD);
        authorName.setTypeface(fontText);
        questionOriginal.setTypeface(fontText);
        questionTranslate.setTypeface(fontTextItalic);

        dislikeIcon.setTypeface(fontSymbol);
        likeIcon.setTypeface(fontSymbol);

        //Adjustments

        if(hideRating) {
            rating.setVisibility(View.GONE);
        }

        //Listeners

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alreadyVoted) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Already_Voted), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    // The "liked" toast is shown straight away, before the server answers; if
                    // sending fails, sendLike shows an error toast and clears alreadyVoted.
                    sendLike("1");
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Liked), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        disLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alreadyVoted) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Already_Voted), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    // "-1" is the dislike value, where the like button sends "1"; both go in the
                    // same "value" parameter.
                    sendLike("-1");
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.DisLiked), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Called last, after every view field is assigned, because the reply handler writes into
        // those views.
        download();
    }

    /**
     * Posts the question and participant ids and fills the views from the reply; the participant
     * id lets the server answer whether this participant has already voted.
     */
    public void download(){

        @SuppressWarnings("all")
        final Dialog dialog = new Dialog(QuestionDetail.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount=0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id", idQuestion);
        params.put("id_participant", idParticipant);
        client.post("https://www.conference-api.example/mobile/api/getQuestionsInfo.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject object = new JSONObject(response);

                    Log.e("QuestionsDetail", response);

                    // "translate", "author" and "voted" are all read before any view changes, so a
                    // missing one throws and leaves the screen untouched; a missing "original"
                    // throws after alreadyVoted has been updated.
                    String translatedQuestion = object.getString("translate");
                    String author = object.getString("author");
                    alreadyVoted = object.getBoolean("voted");

                    questionOriginal.setText(object.getString("original"));

                    // An empty translation leaves questionTranslate with whatever text it already
                    // holds.
                    if(!translatedQuestion.equals("")) {
                        questionTranslate.setText(object.getString("translate") + " ");
                    }

                    Log.e("Author:", author);

                    // The anonymous extra wins over the server's author; when it is false and the
                    // author is empty, both author views keep their layout visibility.
                    if(anonymous) {
                        authorTitle.setVisibility(View.GONE);
                        authorName.setVisibility(View.GONE);
                    }
                    else if (!author.equals("")) {
                        authorTitle.setVisibility(View.VISIBLE);
                        authorName.setVisibility(View.VISIBLE);

                        // Only the exact literal "Anonymous" is swapped for the localized string;
                        // any other name is shown as sent.
                        if (author.equals("Anonymous")){
                            author = getResources().getString(R.string.Anonymous);
                        }

                        authorName.setText(author);
                    }

                    String likesNumber = object.getString("likes");
                    String dislikesNumber = object.getString("dislikes");

                    // For likes "5" and dislikes "2", the score reads "+ 5 / - 2".
                    score.setText("+ " + likesNumber + " / - " + dislikesNumber);

                } catch (JSONException e) {
                    // Views that were set before the failing key keep their new values.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // On a failed request the views keep their previous contents and alreadyVoted is
                // not changed.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sends value ("1" for like, "-1" for dislike) for this question on behalf of idParticipant
     * and then reloads the question so the score shown matches the server.
     */
    public void sendLike(String value){

        @SuppressWarnings("all")
        final Dialog dialog = new Dialog(QuestionDetail.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount=0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id", idQuestion);
        params.put("id_participant", idParticipant);
        params.put("value", value);
        // Set before sending, so a second tap while this vote is in flight is refused.
        alreadyVoted = true;
        client.post("https://www.conference-api.example/mobile/api/manageQuestion.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                // download runs next and replaces this value with the server's "voted" field once
                // its reply is parsed.
                alreadyVoted = true;

                download();

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Clearing the flag lets the participant tap a vote button again and retry.
                alreadyVoted = false;
                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // This menu holds the goBack and showMenu items handled below.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        switch (id) {
            case R.id.goBack:
                finish();
                break;
            case R.id.showMenu:
                Intent intent = new Intent(this, Navigation.class);
                // With CLEAR_TOP, an existing Navigation in the task is brought forward and the
                // activities above it are removed; this activity is finished as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // Any other item, such as the home button, is left to the superclass.
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
