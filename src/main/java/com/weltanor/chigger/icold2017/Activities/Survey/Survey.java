/*
 * Fetches the survey list from the server, shows one tappable row per usable survey, and opens the
 * question screen for the chosen one. onCreate loads the two fonts into fields, styles the title
 * and finds the heading view before calling download, because download's callbacks read all of
 * them. download shows a blocking progress dialog and posts the database name. Its success
 * callback builds the rows from the "survey" array, and whichever callback runs closes the dialog.
 * A tap starts SurveyQuestions for an anonymous survey, and for any other survey only when the
 * stored registration status is 1.
 */
package com.weltanor.chigger.icold2017.Activities.Survey;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey extends UpdateActivity {

    /**
     * Symbol font from gconsymbol.ttf, used only for the icon character on each row; it must be
     * loaded before download runs, since the row-building callback reads it.
     */
    Typeface fontSymbol;
    Typeface fontText;
    /**
     * Bold heading above the list; it is overwritten with a no-surveys message when the array is
     * empty, or with a fixed text when the request fails.
     */
    TextView surveyTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        /*
         * Zpracování fontů
         */
        fontSymbol = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");

        /*
         * Zprocování titulku aktivity
         */
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_survey));
        // The span covers the whole title, and SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the
        // end would also take the Ubuntu font.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        // Looked up before download is called because both response callbacks write to this view.
        surveyTitle = (TextView)findViewById(R.id.surveyTitle);
        surveyTitle.setTypeface(fontText, Typeface.BOLD);
        /*
         * Stahování Ankety
         */
        download();
    }

    /*
     * Pokus o stažení ankety
     */
    public void download (){
        // Modal progress dialog that cannot be cancelled; it is dismissed only by the success or
        // failure callback, so every path through them must reach dismiss().
        final Dialog dialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView on the dialog, or Android
        // refuses the request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Together with FLAG_DIM_BEHIND, added next, this darkens the activity behind the spinner
        // at a dim amount of 0.7.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.show();

        gConParams params = new gConParams();
        params.put("dbconnect", Communicator.DB);

        // The request goes through the client inherited from UpdateActivity, and the callbacks
        // below run once it completes.
        client.post("https://www.eventservice.example/mobile/api/getSurvey.php",params,new gConHttpResponseHandler(this){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Log.e("Success","TRUE");
                try {
                    JSONObject object = new JSONObject(response);
                    // If "survey" is missing or not an array, the outer catch skips every row, but
                    // control still reaches dismiss below.
                    JSONArray tableSurvey = object.getJSONArray("survey");

                    int amount = tableSurvey.length();

                    // With zero elements no rows are built and only the heading text changes.
                    if (amount > 0) {
                        for (int i = 0; i < amount; i++) {
                            JSONObject currentSurvey = null;
                            // An element that is not an object is skipped.
                            try {
                                currentSurvey = tableSurvey.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }
                            try {

                                // The 20 passed to setMargins is in pixels, giving each row a
                                // bottom gap; new params are built for each element.
                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                rowParams.setMargins(0,0,0,20);

                                final Intent intentSurvey = new Intent(Survey.this, SurveyQuestions.class);

                                LinearLayout surveyList = (LinearLayout) findViewById(R.id.surveyList);
                                // Inflated without a parent, so the layout root's own size
                                // attributes are dropped; setLayoutParams on the next line
                                // supplies full width and wrapped height instead.
                                View buttonSurvey = LayoutInflater.from(Survey.this).inflate(R.layout.button_survey,null,false);
                                buttonSurvey.setLayoutParams(rowParams);

                                TextView surveyIcon = (TextView) buttonSurvey.findViewById(R.id.iconDay);
                                TextView surveyName = (TextView) buttonSurvey.findViewById(R.id.name);
                                // Final so the click listener can read this label at tap time.
                                final TextView surveyType = (TextView) buttonSurvey.findViewById(R.id.status);

                                // Only type "1" counts as anonymous; every other value is treated
                                // as needing identification.
                                surveyType.setText(currentSurvey.getString("type").equals("1") ? getResources().getString(R.string.Anonymous) : getResources().getString(R.string.Identify));

                                surveyIcon.setTypeface(fontSymbol);
                                surveyName.setTypeface(fontText);
                                surveyIcon.setText("n");
                                surveyName.setText(currentSurvey.getString("name"));
                                // A missing "type", "name" or "id" throws here or above, so the
                                // inner catch drops only this element's row; rows added earlier
                                // stay and the loop goes on.
                                final String id = currentSurvey.getString("id");
                                buttonSurvey.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The status is read on every tap, even for anonymous
                                            // surveys, so an SQLException here ends the tap with
                                            // only a stack trace.
                                            int status = database.getRegistrationStatus();
                                            // The choice rests on the label text set when the row
                                            // was built, so it must exactly match the Anonymous
                                            // resource string.
                                            if (surveyType.getText().toString().equals(getResources().getString(R.string.Anonymous))) {
                                                Bundle b = new Bundle();
                                                b.putString("idSurvey", id);
                                                b.putString("idParticipant", database.getUser());
                                                // The same Intent serves every tap on this row;
                                                // putExtras overwrites the two keys each time.
                                                intentSurvey.putExtras(b);
                                                startActivity(intentSurvey);
                                            } else {
                                                // Any status other than 1 shows the registration
                                                // toast and starts nothing.
                                                if (status == 1) {
                                                    Bundle b = new Bundle();
                                                    b.putString("idSurvey", id);
                                                    b.putString("idParticipant", database.getUser());
                                                    intentSurvey.putExtras(b);
                                                    startActivity(intentSurvey);
                                                } else {
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouMustBeRegistrated), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }catch (SQLException e){
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                surveyList.addView(buttonSurvey);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        surveyTitle.setText(getResources().getString(R.string.noSurveyAvailable));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the outer try so that a parse failure still closes the blocking
                // dialog.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("Success","FALSE");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                // This text is fixed in code, not taken from string resources like the other
                // messages.
                surveyTitle.setText("Nejste připojeni k internetu.");
                dialog.dismiss();
            }
        });
    }

     /*
      * Vytvoreni
      */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CLEAR_TOP removes any activities above an existing Navigation in the back stack, and
        // finish closes this screen as well.
        if (item.getItemId() == R.id.showMenu) {
            Intent intent = new Intent(Survey.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
