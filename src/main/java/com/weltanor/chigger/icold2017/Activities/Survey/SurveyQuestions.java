/*
 * Runs a survey one question at a time against a remote survey API and rebuilds a single screen
 * for each question. onCreate binds the views and fonts, then calls checkQuestions. checkQuestions
 * asks the server for the first unanswered question and stores its index in idQuestion before
 * calling download. download fetches the question at idQuestion and picks one of four screens:
 * welcome, goodbye page, free-text question or option question. Each screen rewires the navigation
 * buttons, and their handlers move idQuestion by one and call download again. idQuestion, voted
 * and questionid are the state these nested callbacks share.
 */
package com.weltanor.chigger.icold2017.Activities.Survey;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.gConParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestions extends UpdateActivity {
    String idParticipant;
    String idSurvey;
    /**
     * Index of the question being shown, with -1 for the welcome screen. checkQuestions sets it,
     * and button handlers move it by one before each reload. It is a boxed Long, so download needs
     * checkQuestions to have set it first, or idQuestion.toString() would fail.
     */
    Long idQuestion;
    /**
     * Server id of the option question currently shown. download sets it on each load, and each
     * option row's tap handler reads it when it sends.
     */
    String questionid;
    TextView questionName;
    EditText textAnswer;
    LinearLayout saveButton;
    LinearLayout prevButton;
    LinearLayout nextButton;
    LinearLayout clearButton;
    TextView saveButtonText;
    TextView nextIcon;
    LinearLayout questionList;
    /**
     * Number of options counted as selected for the current option question. It is reset to 0 on
     * each load, raised for each stored answer that matches an option, and then moved by taps and
     * their server replies.
     */
    int voted;
    /**
     * Symbol font for the icon views; their single-letter texts are drawn as glyphs from this
     * font, not as letters.
     */
    Typeface fontSymbol;
    Typeface fontText;
    WebView webview;
    int displayedQuestion;

    /**
     * Reads the survey ids from the starting intent, loads the fonts, binds every view the
     * callbacks use, and then starts loading with checkQuestions.
     */
    @Override
    @TargetApi(16)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_questions);
        // The activity requires idSurvey in the starting intent's extras.
        Bundle b = getIntent().getExtras();
        //noinspection ConstantConditions
        idParticipant = b.getString("idParticipant");
        idSurvey = b.getString("idSurvey");
        // Both fonts are loaded once here and reused by every screen download builds.
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_survey));
        // The span covers the whole title, so the action bar title is drawn in the text font.
        // Every later setTitle call in download repeats this same pattern.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        questionName = (TextView) findViewById(R.id.questionName);
        textAnswer = (EditText) findViewById(R.id.textAnswer);
        TextView prevIcon = (TextView) findViewById(R.id.prevButtonIco);
        TextView clearText = (TextView) findViewById(R.id.clearButtonText);
        nextIcon = (TextView) findViewById(R.id.nextButtonIco);
        prevButton = (LinearLayout) findViewById(R.id.prevBtn);
        clearButton = (LinearLayout) findViewById(R.id.clearBtn);
        nextButton = (LinearLayout) findViewById(R.id.nextBtn);

        saveButton = (LinearLayout) findViewById(R.id.saveBtn);
        saveButtonText = (TextView) findViewById(R.id.saveButtonText);
        webview = (WebView) findViewById(R.id.textInfo);
        webview.getSettings();
        // JavaScript is on for the HTML pages the server sends, and the two file-URL access
        // settings are turned off for pages loaded into this view.
        webview.getSettings().setJavaScriptEnabled(true);
        //noinspection deprecation
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        //noinspection deprecation
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webview.getSettings().setUseWideViewPort(false);
        questionList = (LinearLayout) findViewById(R.id.questionList);
        questionName.setTypeface(fontText, Typeface.BOLD);
        prevIcon.setTypeface(fontSymbol);
        clearText.setTypeface(fontText);
        nextIcon.setTypeface(fontSymbol);
        saveButtonText.setTypeface(fontText);
        // Must come after all findViewById calls, because its callback leads to download, which
        // uses every bound view.
        checkQuestions();

    }

    /**
     * Posts the "continue" action for this survey and, on success, stores the server's
     * firstUnanswered index as the starting point before calling download. If the request fails,
     * it only hides the progress indicator and no question is loaded.
     */
    public void checkQuestions() {
        showProgressDialog(true);
        final gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("id_survey", idSurvey);
        params.put("action", "continue");
        Log.e("PArams", params.toString());
        // client is the inherited HTTP client, and its callbacks run later. Nothing after this
        // call in the method may rely on idQuestion being set.
        client.post("https://www.survey-host.example/software/api/survey.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    Log.e("idq", String.valueOf(json.getLong("firstUnanswered")));
                    // A value of -1 sends download to the welcome-screen branch; any other value
                    // opens that question directly.
                    idQuestion = json.getLong("firstUnanswered");
                    // Hidden before download, which shows its own non-cancelable dialog for the
                    // question request.
                    showProgressDialog(false);
                    download();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("chyba", String.valueOf(statusCode));
                showProgressDialog(false);
            }

        });

    }

    /**
     * Loads the question at idQuestion and builds its screen inside the success callback. The
     * method re-enters itself from many handlers. Each call sends a fresh request and replaces the
     * listeners on the next, previous, clear and save buttons, so the listeners always belong to
     * the last loaded response. Callers clear questionList before calling, because option rows are
     * only ever added here.
     */
    public void download() {
        final Dialog dialog = new Dialog(SurveyQuestions.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog cannot be cancelled by the user. It is dismissed only by this request's
        // success or failure callback.
        dialog.setCancelable(false);
        dialog.show();
        // Defaults shared by every screen: no save button, no text field, and the plain next
        // glyph. Only the free-text branch turns the first two back on.
        saveButton.setVisibility(View.GONE);
        nextIcon.setText("n");
        textAnswer.setVisibility(View.GONE);
        // Used as the layout params of the question title in the question branch, centring the
        // view inside its parent.
        final LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lparam.gravity = Gravity.CENTER;
        gConParams questionParams = new gConParams();
        // The request sends the index, not a server id. The server maps it to a question of this
        // survey.
        questionParams.put("question", idQuestion.toString());
        questionParams.put("database", Communicator.DB);
        questionParams.put("id_survey", idSurvey);
        questionParams.put("action", "getQuestion");
        Log.e("PArams", questionParams.toString());
        client.post("https://www.survey-host.example/software/api/survey.php", questionParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The stylesheet file name comes from the lowercased Communicator.DB value. For
                // example, a value of "ABC" gives survey_abc.css.
                final String stylesheetUrl = "https://www.survey-host.example/mobile/css/survey_" + Communicator.DB.toLowerCase() + ".css";
                // The progress dialog is dismissed before the response is parsed. Malformed JSON
                // then cannot leave the non-cancelable dialog covering the screen.
                dialog.dismiss();
                Log.e("Question", response);
                try {
                    final JSONObject object = new JSONObject(response);
                    // Question -1 is the welcome screen
                    if(idQuestion ==-1) {
                        // The welcome screen is shown only when the server marks it as HTML.
                        // Otherwise the else branch moves at once to question 0 and loads that
                        // instead.
                        if (object.getBoolean("html")) {
                            webview.setBackgroundColor(Color.TRANSPARENT);
                            // The server content is wrapped in a full page whose head links the
                            // stylesheet. The base URL is null, so the content loads with no base
                            // URL.
                            String htmltext = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + stylesheetUrl + "\"></head><body>" + object.getString("content") + "</body></html>";
                            webview.loadDataWithBaseURL(null, htmltext, "text/html", "utf-8", null);
                            // Any link the user taps opens through an ACTION_VIEW intent in
                            // another app. Returning true stops the web view from loading the link
                            // itself.
                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(browserIntent);
                                    return true;
                                }
                            });
                            webview.setVisibility(View.VISIBLE);
                            questionName.setVisibility(View.GONE);
                            SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.welcomeScreen));
                            title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            setTitle(title);

                            // Next moves from -1 to 0, the first real question, and reloads.
                            nextButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    nextIcon.setText("n");
                                    idQuestion++;
                                    questionList.removeAllViews();
                                    download();
                                }
                            });
                        } else {
                            // With no welcome page, this call goes straight on to question 0
                            // without waiting for the user.
                            idQuestion++;
                            questionList.removeAllViews();
                            download();
                        }
                        // The welcome screen has no previous question or answers to clear, so both
                        // buttons are hidden but keep their place in the layout.
                        prevButton.setVisibility(View.INVISIBLE);

                        clearButton.setVisibility(View.INVISIBLE);
                    } else {

                        // An HTML page after the first question is the goodbye screen
                        if (object.getBoolean("html")) {

                            // Same page wrapping and link handling as the welcome screen. Here the
                            // HTML page marks the end of the survey.
                            String htmltext = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + stylesheetUrl + "\"></head><body>" + object.getString("content") + "</body></html>";

                            webview.loadDataWithBaseURL(null, htmltext, "text/html", "utf-8", null);
                            webview.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(browserIntent);
                                    return true;
                                }
                            });
                            webview.setVisibility(View.VISIBLE);
                            questionName.setVisibility(View.GONE);
                            clearButton.setVisibility(View.INVISIBLE);

                            SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.goodbyeScreen));
                            title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            setTitle(title);
                            // On the goodbye page the next button shows the other glyph and leaves
                            // the survey for Navigation, clearing the activities above it.
                            nextIcon.setText("h");
                            nextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent = new Intent(SurveyQuestions.this, Navigation.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });



                            // Previous steps back one index, to the last question, and reloads it.
                            prevButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    prevButton.setEnabled(true);
                                    idQuestion--;
                                    questionList.removeAllViews();
                                    download();
                                }
                            });
                        } else {
                            // Regular question. Both views are shown again because the welcome or
                            // goodbye screen may have hidden them.
                            questionName.setVisibility(View.VISIBLE);
                            clearButton.setVisibility(View.VISIBLE);

                            // totalQuestions comes as a string and is parsed with Integer.valueOf.
                            // A non-numeric value throws NumberFormatException, which the
                            // JSONException handler below does not catch. For example, with 5
                            // questions an idQuestion of 5 gives 6 > 5 and leaves for Navigation.
                            // finish() does not end this method, so the rest of the branch still
                            // runs.
                            if (idQuestion + 1 > Integer.valueOf(object.getString("totalQuestions"))) {

                                Intent intent = new Intent(SurveyQuestions.this, Navigation.class);

                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }

                            // The title shows the server's order over the total, for example
                            // "3/10".
                            SpannableStringBuilder title = new SpannableStringBuilder(object.getString("order") + "/" + object.getString("totalQuestions"));
                            title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            setTitle(title);
                            webview.setVisibility(View.GONE);
                            questionName.setText(object.getString("question"));
                            questionName.setGravity(Gravity.LEFT);
                            questionName.setLayoutParams(lparam);

                            // Free-text question. Every other type is treated as a choice between
                            // options.
                            if (object.getString("type").equals("text")) {
                                saveButton.setVisibility(View.VISIBLE);
                                textAnswer.setVisibility(View.VISIBLE);
                                textAnswer.setTypeface(fontText);
                                clearButton.setVisibility(View.VISIBLE);
                                // Only the first stored answer is used to fill in the field. An
                                // empty array clears any text left from an earlier question.
                                JSONArray tableAnswers = object.getJSONArray("answers");
                                Log.e("Delka", String.valueOf(tableAnswers.length()));
                                if (tableAnswers.length() > 0) {
                                    textAnswer.setText(tableAnswers.getString(0));
                                } else {
                                    textAnswer.setText("");
                                }
                                saveButton.setVisibility(View.VISIBLE);
                                saveButton.setEnabled(true);
                                nextButton.setEnabled(true);
                                prevButton.setEnabled(true);
                                saveButtonText.setText(getResources().getString(R.string.send));

                                // Save stores the current text under this response's question id
                                // and stays on the question. On success the label changes and save
                                // is disabled until the next load turns it back on.
                                saveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A new client is made for each send, hiding the inherited
                                        // field of the same name.
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        gConParams params = new gConParams();
                                        params.put("database", Communicator.DB);
                                        params.put("answer", textAnswer.getText().toString());
                                        try {
                                            params.put("id_question", object.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        params.put("action", "setAnswer");
                                        client.post("https://www.survey-host.example/software/api/survey.php", params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(String response) {
                                                saveButtonText.setText(getResources().getString(R.string.Sent));
                                                saveButton.setEnabled(false);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Throwable error, String content) {
                                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });

                                // Next stores the text first and moves on only after the server
                                // confirms. On failure it stays on this question and shows a
                                // toast.
                                nextButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        gConParams params = new gConParams();
                                        params.put("database", Communicator.DB);
                                        params.put("answer", textAnswer.getText().toString());
                                        try {
                                            params.put("id_question", object.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        params.put("action", "setAnswer");
                                        Log.e("SEND", params.toString());
                                        client.post("https://www.survey-host.example/software/api/survey.php", params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(String response) {
                                                saveButtonText.setText(getResources().getString(R.string.Sent));
                                                saveButton.setEnabled(false);
                                                Log.e("ODESLANO", "YES");
                                                idQuestion++;
                                                questionList.removeAllViews();
                                                download();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Throwable error, String content) {
                                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                                Log.e("Chyba: ", String.valueOf(statusCode));
                                            }
                                        });
                                    }
                                });

                                // Previous also stores the current text, but it does not wait for
                                // the reply before moving.
                                prevButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Remembers which question the save was for, so the reply
                                        // can be matched with what is shown when it arrives.
                                        final Long savedQuestion = idQuestion;
                                        AsyncHttpClient client = new AsyncHttpClient();
                                        gConParams params = new gConParams();
                                        params.put("database", Communicator.DB);
                                        params.put("answer", textAnswer.getText().toString());
                                        try {
                                            params.put("id_question", object.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        params.put("action", "setAnswer");
                                        Log.e("SENDANSWER", params.toString());
                                        client.post("https://www.survey-host.example/software/api/survey.php", params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(String response) {
                                                // The save button is this question's only while it is shown.
                                                if (savedQuestion.equals(idQuestion)) {
                                                    saveButtonText.setText(getResources().getString(R.string.Sent));
                                                    saveButton.setEnabled(false);
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Throwable error, String content) {
                                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // Here the step back happens right away, without waiting
                                        // for the save. The save's success marks the save button
                                        // only if this question is shown again. A failed save shows
                                        // a toast after the previous question is already loading.
                                        idQuestion--;
                                        questionList.removeAllViews();
                                        download();
                                    }
                                });
                            } else {
                                // Option question. The count starts from zero and is rebuilt below
                                // from the stored answers.
                                voted = 0;
                                // Upper limit on how many options can be selected at once. It is
                                // checked against voted on each new selection.
                                final int maximum = object.getInt("maximum");
                                textAnswer.setVisibility(View.GONE);
                                JSONArray tableOptions = object.getJSONArray("options");
                                questionid = object.getString("id");
                                // Holds the option ids the server has already stored for this
                                // question. Each option row is matched against it.
                                final JSONArray tableAnswers = object.getJSONArray("answers");

                                int amount = tableOptions.length();
                                // Adds one row per option. Each row starts unchecked and is
                                // switched to checked when its id appears in the stored answers.
                                for (int i = 0; i < amount; i++) {
                                    JSONObject currentOption = null;
                                    try {
                                        currentOption = tableOptions.getJSONObject(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    try {
                                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
                                        // Leaves a 20-pixel gap below each row.
                                        rowParams.setMargins(0, 0, 0, 20);
                                        final View buttonQuestion = LayoutInflater.from(SurveyQuestions.this).inflate(R.layout.day_hall_button, null, false);

                                        buttonQuestion.setLayoutParams(rowParams);
                                        final TextView iconQuestion = (TextView) buttonQuestion.findViewById(R.id.iconDay);
                                        final TextView optionLabel = (TextView) buttonQuestion.findViewById(R.id.textDay);

                                        iconQuestion.setTypeface(fontSymbol);
                                        optionLabel.setTypeface(fontText);

                                        String answer = currentOption.getString("text");


                                        final String answerid = currentOption.getString("id");

                                        int amountAnswer = tableAnswers.length();
                                        iconQuestion.setText("f");
                                        iconQuestion.setTextColor(getResources().getColor(R.color.globalUnchecked));

                                        // Stops at the first match, so each option adds at most
                                        // one to voted even if its id appears in the answers more
                                        // than once.
                                        for (int j = 0; j < amountAnswer; j++) {
                                            if (tableAnswers.getString(j).equals(answerid)) {
                                                iconQuestion.setText("e");
                                                iconQuestion.setTextColor(getResources().getColor(R.color.globalChecked));
                                                voted++;
                                                break;
                                            }
                                        }
                                        optionLabel.setText(answer);

                                        // A tap disables its own row until the server replies, so
                                        // the row cannot send a second request in the meantime.
                                        // The icon's current glyph decides whether the tap adds or
                                        // removes the answer.
                                        buttonQuestion.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                buttonQuestion.setEnabled(false);
                                                if (iconQuestion.getText().equals("f")) {
                                                    // voted counts the options selected, or being
                                                    // selected, for this question. Example: maximum 2 with two answers
                                                    // already stored gives voted 2 on load, so a third
                                                    // selection shows the toast and sends nothing.
                                                    if (maximum <= voted) {
                                                        buttonQuestion.setEnabled(true);
                                                        // The message is the maximumAnswers string with the
                                                        // limit and a closing bracket appended, for example
                                                        // the string followed by "3)".
                                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.maximumAnswers) + maximum + ")", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // Counted when sent, so quick taps on other
                                                        // options see this one against the maximum.
                                                        voted++;
                                                        AsyncHttpClient client = new AsyncHttpClient();
                                                        gConParams params = new gConParams();
                                                        params.put("database", Communicator.DB);
                                                        params.put("answer", answerid);

                                                        params.put("id_question", questionid);

                                                        params.put("action", "setAnswer");
                                                        Log.e("SENDANSWER", params.toString());
                                                        client.post("https://www.survey-host.example/software/api/survey.php", params, new AsyncHttpResponseHandler() {
                                                            @Override
                                                            public void onSuccess(String response) {
                                                                Log.e("odpoved", response);
                                                                // The icon changes only after the server
                                                                // confirms. A failed request takes the count
                                                                // back, so the local state still matches the
                                                                // server.
                                                                iconQuestion.setText("e");
                                                                buttonQuestion.setEnabled(true);
                                                                iconQuestion.setTextColor(getResources().getColor(R.color.globalChecked));

                                                            }

                                                            @Override
                                                            public void onFailure(int statusCode, Throwable error, String content) {
                                                                voted--;
                                                                buttonQuestion.setEnabled(true);
                                                                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                                            }

                                                        });


                                                    }

                                                } else {

                                                    // Deselecting sends deleteAnswer for this one
                                                    // option. The count and icon change only on success;
                                                    // on failure the row is just enabled again.
                                                    AsyncHttpClient client = new AsyncHttpClient();
                                                    gConParams params = new gConParams();
                                                    params.put("database", Communicator.DB);
                                                    params.put("answer", answerid);

                                                    params.put("id_question", questionid);

                                                    params.put("action", "deleteAnswer");
                                                    client.post("https://www.survey-host.example/software/api/survey.php", params, new AsyncHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(String response) {
                                                            Log.e("odpoved", response);
                                                            voted--;
                                                            iconQuestion.setText("f");
                                                            iconQuestion.setTextColor(getResources().getColor(R.color.globalUnchecked));
                                                            buttonQuestion.setEnabled(true);

                                                        }

                                                        @Override
                                                        public void onFailure(int statusCode, Throwable error, String content) {
                                                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                                                            buttonQuestion.setEnabled(true);
                                                        }
                                                    });


                                                }
                                            }
                                        });

                                        questionList.addView(buttonQuestion);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // For option questions, previous and next send nothing, because
                                // each tap has already stored its own change. Each button disables
                                // itself until the next response re-enables it.
                                prevButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        prevButton.setEnabled(false);
                                        idQuestion--;
                                        questionList.removeAllViews();
                                        download();

                                    }
                                });


                                nextButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        nextButton.setEnabled(false);
                                        idQuestion++;
                                        questionList.removeAllViews();
                                        download();


                                    }
                                });
                            }

                            // The server decides whether previous and next are shown. The
                            // last-question check below may still show next.
                            if (object.getBoolean("prev")) {
                                prevButton.setVisibility(View.VISIBLE);
                            } else {
                                prevButton.setVisibility(View.INVISIBLE);
                            }
                            Log.e("NEXT", object.getString("next"));
                            if (object.getBoolean("next")) {
                                nextButton.setVisibility(View.VISIBLE);
                            } else {
                                nextButton.setVisibility(View.INVISIBLE);
                            }
                            // On the last question the next button is always shown
                            if (idQuestion + 1 == Integer.valueOf(object.getString("totalQuestions"))) {
                                if (object.getBoolean("next")) {
                                    nextIcon.setText("n");
                                } else {
                                    nextIcon.setText("h");
                                }
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }


                    }

                    // Attached on every screen. It asks the server to delete all answers stored
                    // for this response's question id, then reloads the same index so the cleared
                    // state is rebuilt from the server.
                    clearButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            gConParams params = new gConParams();
                            params.put("database", Communicator.DB);
                            params.put("deleteAll", "true");
                            try {
                                params.put("id_question", object.getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            params.put("action", "deleteAnswer");
                            client.post("https://www.survey-host.example/software/api/survey.php", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    Log.e("odpovedClear", response);
                                    questionList.removeAllViews();
                                    download();
                                }

                                @Override
                                public void onFailure(int statusCode, Throwable error, String content) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // Runs after every response, parsed or not. It undoes the disabling done by the
                // option-question previous and next handlers, so they cannot stay greyed out.
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // A failed question load returns to Navigation, clearing the activities above it.
                // The dialog is dismissed here because the success path is the only other place
                // that closes it.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SurveyQuestions.this, Navigation.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                dialog.dismiss();
                nextButton.setEnabled(true);
                prevButton.setEnabled(true);
            }

        });

    }
    /**
     * Adds this screen's action bar items, whose handling is in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        return true;
    }

    /**
     * goBack only finishes this activity, while showMenu also starts Navigation with the
     * activities above it cleared. Any other item is passed to the superclass, and its result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

        if (id == R.id.goBack){
            this.finish();
            handled = true;
        }

        if (id == R.id.showMenu){
            Intent intent = new Intent(SurveyQuestions.this, Navigation.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            handled = true;
        }

        if(!handled){
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
