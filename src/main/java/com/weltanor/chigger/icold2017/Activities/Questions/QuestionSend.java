/*
 * Lets the participant type a question for one group and post it to the server, closing the screen
 * on success and showing an error toast on failure. onCreate reads the group id from the launching
 * intent and the participant id from the local database. Each tap on the send button builds a new
 * request with the text the field holds at that moment.
 */
package com.weltanor.chigger.icold2017.Activities.Questions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class QuestionSend extends UpdateActivity  {

    /**
     * Taken from the "idGroup" extra and sent as "id"; the launching intent must carry extras,
     * since b is used without a check.
     */
    String idGroup;
    /**
     * Stays null if the database lookup below throws, and is still sent as "id_participant".
     */
    String idParticipant;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_send);

        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");

        //ActionBar

        SpannableStringBuilder title = new  SpannableStringBuilder(getResources().getString(R.string.Ask_Question));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        //Saved data

        Bundle b = getIntent().getExtras();
        idGroup = b.getString("idGroup");

        try{
            idParticipant = database.getUser();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //Layouts

        LinearLayout sendButton = (LinearLayout) findViewById(R.id.sendButton);

        //TextViews

        TextView sendIco = (TextView)findViewById(R.id.sendIco);
        TextView sendText = (TextView)findViewById(R.id.send);

        //Edittext

        final EditText question = (EditText)findViewById(R.id.textQuestion);

        //Typeface

        sendIco.setTypeface(fontSymbol);
        sendText.setTypeface(fontText, Typeface.BOLD);

        //ClickListener

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("dbconnect", Communicator.DB);
                params.put("id", idGroup);
                params.put("id_participant", idParticipant);
                // The text is read when the button is tapped, so the request carries whatever the
                // field holds at that moment.
                params.put("question", question.getText().toString());

                // Same endpoint as the like/dislike vote in QuestionDetail, told apart by the
                // "question" parameter instead of "value", with the group id in "id".
                client.post("https://www.conference-api.example/mobile/api/manageQuestion.php", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                       // On success the screen closes and the typed text goes with it.
                       finish();

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        // On failure the screen stays open with the text still in the field, so
                        // the participant can tap send again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same menu as QuestionDetail: goBack closes this screen and showMenu returns to
        // Navigation.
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
                // CLEAR_TOP removes the activities above an existing Navigation, and this screen
                // is finished as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default: return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
