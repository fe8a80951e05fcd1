/*
 * Shows one poster, chosen by the posterId long in the starting intent, and sets up its actions.
 * onCreate reads the poster from the inherited database field and fills in its name. It adds a
 * topic button that opens PosterTopicInfo and one button per author that opens
 * ParticipantActivity. It shows the abstract as HTML in a WebView and adds a download button that
 * opens the poster's zip in a browser. The rate button opens a dialog whose RatingBar value is
 * posted to the server asynchronously, together with the poster id, the current user and
 * Communicator.DB.
 */
package com.weltanor.chigger.icold2017.Activities.Poster;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.Objects.Poster;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;

/**
 * In this activity, data from database are parsed to UI.
 * Top line of UI is poster name
 * Topic title - TextView
 * Topic - one button (icon + topic name) that opens PosterTopicInfo
 * Authors - title. After, information about authors of the poster is parsed to the
 *           UI.
 * Abstract - Information are gained by database class
 * Actions - Buttons. Download poster / rate poster.
 * Ratings - RatingBar. value is sent to server.
 **/
public class PosterDetail extends UpdateActivity {

    /**
     * Everything is built once, here; each click handler captures final locals of this method,
     * such as poster, id_poster and fontText, so those values stay fixed for the life of the
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poster_detail);

        //All fonts
        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        final Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_poster_detail));
        // The span covers the whole title from index 0 to its length, and SPAN_EXCLUSIVE_INCLUSIVE
        // means text appended at the end would also take the font.
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        //Get data from previous activity
        final Bundle extras = getIntent().getExtras();
        // Bundle.getLong returns 0 when posterId is absent. The value is boxed into a Long, which
        // the rating request later turns into text with toString.
        final Long id_poster = extras.getLong("posterId");

        //Content and Titles
        final TextView posterName = (TextView) findViewById(R.id.posterName);
        final TextView topicTitle = (TextView) findViewById(R.id.topicTitle);
        final TextView authorsTitle = (TextView) findViewById(R.id.authorsTitle);
        final TextView abstractTitle = (TextView) findViewById(R.id.abstractTitle);
        final TextView actionsTitle = (TextView) findViewById(R.id.actionsTitle);
        final WebView abstractText = (WebView) findViewById(R.id.abstractText);
        final TextView rateIcon = (TextView) findViewById(R.id.rateIcon);
        final TextView downloadButtonIco = (TextView) findViewById(R.id.downloadButtonIco);
        final TextView rateButtonText = (TextView) findViewById(R.id.rateButtonText);
        final TextView downloadButtonText = (TextView) findViewById(R.id.downloadButtonText);
        final LinearLayout downloadButton = (LinearLayout) findViewById(R.id.downloadButton);

        //Setting fonts
        posterName.setTypeface(fontText, Typeface.BOLD);
        topicTitle.setTypeface(fontText, Typeface.BOLD);
        authorsTitle.setTypeface(fontText, Typeface.BOLD);
        abstractTitle.setTypeface(fontText, Typeface.BOLD);
        actionsTitle.setTypeface(fontText, Typeface.BOLD);
        rateIcon.setTypeface(fontSymbol);
        downloadButtonIco.setTypeface(fontSymbol);
        downloadButtonText.setTypeface(fontText);
        rateButtonText.setTypeface(fontText);

        try {

            //Gaining poster from database by ID
            final Poster poster = database.getPosterById(id_poster);
            // Only getPosterById above can throw SQLException here; if it does, nothing below runs
            // and the layout keeps its default texts.
            posterName.setText(poster.getName());

            /***********CREATING TOPIC BUTTON*************/

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The bottom margin of 20 separates stacked buttons; setMargins takes raw pixels, not
            // density-independent units.
            layoutParams.setMargins(0, 0, 0, 20);

            final LinearLayout topicList = (LinearLayout) findViewById(R.id.topicList);
            // The view is inflated with no parent, so layout attributes on the XML root are not
            // applied; the explicit setLayoutParams on the next line supplies width, height and
            // margin instead.
            View v = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            v.setLayoutParams(layoutParams);

            TextView icon = (TextView) v.findViewById(R.id.iconDay);
            TextView topicText = (TextView) v.findViewById(R.id.textDay);
            icon.setTypeface(fontSymbol);
            topicText.setTypeface(fontText);
            icon.setText("i");
            icon.setPadding(2, 2, 2, 2);
            topicText.setText(poster.getTopic_name());

            v.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //When clicking on topic, next intent is set.
                            Intent intent = new Intent(PosterDetail.this, PosterTopicInfo.class);
                            Bundle b = new Bundle();
                            // PosterTopicInfo reads this same id_topic key, so renaming it on one
                            // side only would make the other side read 0.
                            b.putLong("id_topic", poster.getId_topic());
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
            );
            topicList.addView(v);

            //Download button enable / disable actions
            if(poster.getZip().equals("")){
                // An empty zip name leaves the poster with no download. INVISIBLE, unlike GONE,
                // keeps the button's space in the layout.
                downloadButton.setVisibility(View.INVISIBLE);
                downloadButton.setEnabled(false);
            }
            else{
                downloadButton.setVisibility(View.VISIBLE);
                // Any other value becomes the file name in the download URL, with .zip appended,
                // under a folder chosen by Communicator.DB.
                downloadButton.setEnabled(true);
                downloadButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //After click on download button, browse is open with address to poster ZIP file
                                String url = "https://www.conference-app.example/data/"+Communicator.DB+"/data_pos/export/"+poster.getZip()+".zip";
                                // ACTION_VIEW with an https Uri hands the link to whatever app
                                // handles web links, usually a browser, which then fetches the
                                // file.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);

                            }
                        }
                );
            }

            /***********CREATING AUTHORS BUTTONS*************/

            LinearLayout authorsList = (LinearLayout) findViewById(R.id.authorsList);
            // One Intent is shared by every author button. Each click puts its own idParticipant
            // into it before starting, which replaces the value written by an earlier click, so
            // the started screen gets the author that was tapped.
            final Intent intentParticipant = new Intent(this, ParticipantActivity.class);

            LinearLayout.LayoutParams authorLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Authors get their own LayoutParams with the same 20-pixel bottom margin; this one
            // object is shared by every author view.
            authorLayoutParams.setMargins(0, 0, 0, 20);

            // Author buttons appear in the order the getAuthors list returns them.
            for (final Participant participant : poster.getAuthors()) {

                // This is set inside the loop, so the title is made visible only when the poster
                // has at least one author; with none, it keeps its layout visibility.
                authorsTitle.setVisibility(View.VISIBLE);

                View vAuthor = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);

                vAuthor.setLayoutParams(authorLayoutParams);

                TextView iconAuthor = (TextView) vAuthor.findViewById(R.id.iconDay);
                TextView textAuthor = (TextView) vAuthor.findViewById(R.id.textDay);
                iconAuthor.setTypeface(fontSymbol);
                textAuthor.setTypeface(fontText);
                iconAuthor.setText("i");


                vAuthor.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Passed ID to intent
                                Bundle b = new Bundle();
                                b.putLong("idParticipant", participant.getId());

                                intentParticipant.putExtras(b);
                                startActivity(intentParticipant);
                            }
                        }

                );
                textAuthor.setText(participant.getName());
                authorsList.addView(vAuthor);
            }

            //IF abstracts is not empty, parse text into UI
            if(!poster.getAbstracts().isEmpty()){
                // Reached only when the abstract string is not empty, so the title and the WebView
                // content appear together.
                abstractTitle.setVisibility(View.VISIBLE);
                //Abstract text is from database send to WebView
                abstractText.setBackgroundColor(Color.TRANSPARENT);
                // The masking drops the alpha byte so CSS gets a six-digit hex color; for example,
                // 0xFF333333 becomes "#333333". The abstract is inserted as raw HTML, and the font
                // url resolves against the assets folder, the base URL.
                String html = "<html><head><style>@font-face {font-family: \"Ubuntu\";src: url(fonts/ubuntu.ttf) format(\"truetype\");}body {font-family: Ubuntu;margin: 0px;color:"+String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.TextDefault))+"}</style></head><body>" + poster.getAbstracts() + "</body></html>";                abstractText.loadDataWithBaseURL("file:///android_asset/", html, "text/html","utf-8",null);
            }

            /***********CREATING POSTER RATING DIALOG ACTION*************/
            findViewById(R.id.rateButton).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each press on the rate button builds a new dialog, which the close
                            // button or a sent rating dismisses.
                            final Dialog dialog = new Dialog(PosterDetail.this);
                            // The title feature must be requested before setContentView, or
                            // Android throws; the transparent window background leaves only the
                            // layout's own backgrounds visible.
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.rating_dialog);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // Being cancelable, the dialog also closes on the back key, besides
                            // the close button.
                            dialog.setCancelable(true);
                            dialog.show();

                            LinearLayout closebutton = (LinearLayout)dialog.findViewById(R.id.closeButton),
                                    sendbutton = (LinearLayout)dialog.findViewById(R.id.sendButton);

                            TextView closetext = (TextView)dialog.findViewById(R.id.closeButtonText),
                                    sendtext = (TextView)dialog.findViewById(R.id.sendButtonText),
                                    ratetitle = (TextView)dialog.findViewById(R.id.rateTitle);
                            closetext.setTypeface(fontText,Typeface.BOLD);
                            sendtext.setTypeface(fontText,Typeface.BOLD);
                            ratetitle.setTypeface(fontText,Typeface.BOLD);

                            // Final, so the send handler can read the rating the user picked at
                            // the moment send is pressed.
                            final RatingBar rate = (RatingBar)dialog.findViewById(R.id.ratingBar);

                            closebutton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }
                            );

                            sendbutton.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            //**********SENDING DATA TO THE SERVER USING LIBRARY***************/

                                            AsyncHttpClient client = new AsyncHttpClient();
                                            RequestParams params = new RequestParams();
                                            // The request carries the database name, the poster
                                            // id, the current user, the fixed type "poster" and
                                            // the rating as text; for example, three and a half
                                            // stars is sent as "3.5".
                                            params.put("dbconnect", Communicator.DB);
                                            params.put("id", id_poster.toString());
                                            try {
                                                // If reading the user fails, the error is only
                                                // printed and the request still goes out without
                                                // id_participant.
                                                params.put("id_participant", database.getUser());
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            params.put("what", "poster");
                                            params.put("value", String.valueOf(rate.getRating()));

                                            // The post is asynchronous: onClick returns at once
                                            // and one of the callbacks below runs when the
                                            // response arrives, so the dialog stays open until
                                            // then.
                                            client.post("https://www.conference-app.example/mobile/api/sendRating.php", params, new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(String response) {
                                                    // Only a successful response closes the dialog; the
                                                    // response body is logged at error level under the
                                                    // Rating tag.
                                                    dialog.dismiss();
                                                    Log.e("Rating", response);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Throwable error, String content) {
                                                    // On failure the dialog stays open with the chosen
                                                    // rating, so the user can press send again; only a
                                                    // short error toast is shown.
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                                                }

                                            });
                                        }
                                    }
                            );
                        }
                    }

            );
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the presentations menu; onOptionsItemSelected below handles its goBack,
        // showMenu and search ids.
        getMenuInflater().inflate(R.menu.menu_presentations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // goBack only finishes this screen, returning to whichever activity started it, such as
        // PosterTopicInfo.
        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP removes the activities above an existing Navigation in the task, and
            // finish also closes this screen, so pressing back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Unhandled items go to the superclass, and its result is returned; the handled ones
            // fall through to return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
