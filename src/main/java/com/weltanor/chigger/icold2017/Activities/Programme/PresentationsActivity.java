/*
 * Shows one presentation, read from the database by the id in the launching Intent. It sets up a
 * button that adds it to or removes it from the personal list, a link to its session, and links to
 * its speakers and authors. When an abstract is present, it is rendered as HTML. The personal
 * button keeps its database state and its look in step through the shared inPersonalList field. A
 * rate button opens a dialog that posts the chosen star value to a remote script. The screen is
 * built once in onCreate, so it does not refresh on resume.
 */
package com.weltanor.chigger.icold2017.Activities.Programme;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.Objects.Presentation;
import com.weltanor.chigger.icold2017.Objects.Session_list;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.sql.SQLException;

public class PresentationsActivity extends UpdateActivity {

    /**
     * Kept between taps so a pending "you must rate" toast can be cancelled before a new one is
     * shown. Repeated taps with no rating therefore don't queue several toasts.
     */
    Toast mustRateToast;
    /**
     * A field rather than a local, because the anonymous click listener must both read and
     * reassign it across taps.
     */
    Boolean inPersonalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fonts are loaded before super.onCreate because the title span below needs fontText.
        // getAssets() is usable at that point.
        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        final Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        inPersonalList = false;

        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_presentations));
        title.setSpan (
                new CustomTypefaceSpan("", fontText), 0, title.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        setTitle(title);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentations);

        // getExtras() returns null when the Intent carries no extras, so every caller must put a
        // bundle holding presentationId. Personal and this class's own participant and session
        // links follow this pattern.
        Bundle b = getIntent().getExtras();
        // getLong returns 0 when the key is absent. The value is then looked up as presentation 0.
        final Long idPresentation = b.getLong("presentationId");
        Log.e("idPresentation", String.valueOf(idPresentation));

        final TextView presentationName = (TextView) findViewById(R.id.presentationName);
        final TextView sessionTitle = (TextView) findViewById(R.id.sessionTitle);
        final TextView speakersTitle = (TextView) findViewById(R.id.speakersTitle);
        final TextView authorsTitle = (TextView) findViewById(R.id.authorsTitle);
        final TextView actionsTitle = (TextView) findViewById(R.id.actionsTitle);
        final TextView abstractTitle = (TextView) findViewById(R.id.abstractTitle);
        final TextView personalIco = (TextView) findViewById(R.id.personalIcon);
        final TextView personalText = (TextView) findViewById(R.id.personalButtonText);
        final WebView abstractText = (WebView) findViewById(R.id.abstractText);
        final LinearLayout personalButton = (LinearLayout) findViewById(R.id.personalButton);
        LinearLayout rateButton = (LinearLayout) findViewById(R.id.rateButton);
        TextView rateIco = (TextView) findViewById(R.id.rateButtonIco);
        TextView rateText = (TextView) findViewById(R.id.rateButtonText);
        TextView presentationTime = (TextView) findViewById(R.id.timeAndDate);

        presentationName.setTypeface(fontText, Typeface.BOLD);
        sessionTitle.setTypeface(fontText, Typeface.BOLD);
        speakersTitle.setTypeface(fontText, Typeface.BOLD);
        authorsTitle.setTypeface(fontText, Typeface.BOLD);
        actionsTitle.setTypeface(fontText, Typeface.BOLD);
        abstractTitle.setTypeface(fontText, Typeface.BOLD);
        presentationTime.setTypeface(fontText, Typeface.ITALIC);
        personalIco.setTypeface(fontSymbol);
        rateIco.setTypeface(fontSymbol);
        rateText.setTypeface(fontText);
        personalText.setTypeface(fontText);

        try {
            // Both lookups sit inside the try. If either throws SQLException, the name, session,
            // participants and abstract are left as the layout defines them, while the rate button
            // below is still wired.
            final Presentation presentation = database.getPresentationById(idPresentation);
            final Session_list session = database.getSessionListByIdSession(presentation.getSessionId());
            // Seeds the toggle state from the stored row; the block below only needs to restyle
            // the button when it is already in the list, as the layout's default look is the "add"
            // state.
            inPersonalList = presentation.inPersonal();

            presentationName.setText(presentation.getName());
            presentationTime.setText(presentation.getTime_from() + " - " + presentation.getTime_to() + " ");
            if(inPersonalList){
                personalButton.setBackground(getResources().getDrawable(R.drawable.radius_clear_button));
                personalText.setText(getResources().getString(R.string.Remove));
                personalText.setTextColor(getResources().getColor(R.color.clearButtonText));
                personalIco.setTextColor(getResources().getColor(R.color.clearButtonText));
                // The single letters "A" and "a" are glyphs in the symbol font, and they switch
                // the icon between the two states.
                personalIco.setText("A");
            }

            personalButton.setOnClickListener(new View.OnClickListener() {
                // setBackground(Drawable) exists only from API 16, which this annotation declares
                // for the listener.
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    // The database change and the button look are flipped together, then
                    // inPersonalList is updated last, so the next tap takes the other branch.
                    if(inPersonalList){
                        // The database is written first; setInPersonal prints and swallows
                        // SQLException, so the button look and field still flip even if the write
                        // did not happen.
                        setInPersonal(false, idPresentation);
                        personalButton.setBackground(getResources().getDrawable(R.drawable.radius));
                        personalText.setText(getResources().getString(R.string.Add_Personal));
                        personalText.setTextColor(getResources().getColor(R.color.ButtonText));
                        personalIco.setTextColor(getResources().getColor(R.color.Icon));
                        personalIco.setText("a");
                        createToast(getResources().getString(R.string.PresentationWasRemovedToYourPersonal));
                        inPersonalList = false;
                    }else{
                        setInPersonal(true, idPresentation);
                        personalButton.setBackground(getResources().getDrawable(R.drawable.radius_clear_button));
                        personalText.setText(getResources().getString(R.string.Remove));
                        personalText.setTextColor(getResources().getColor(R.color.clearButtonText));
                        personalIco.setTextColor(getResources().getColor(R.color.clearButtonText));
                        personalIco.setText("A");
                        createToast(getResources().getString(R.string.PresentationWasAddedToYourPersonal));
                        inPersonalList = true;
                    }

                }
            });


            LinearLayout.LayoutParams params;
            // Tlačítka se sessions
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // A 20-pixel bottom margin separates stacked buttons; the same values are used for the
            // session and participant buttons.
            params.setMargins(0, 0, 0, 20);
            final LinearLayout sessionList = (LinearLayout) findViewById(R.id.sessionList);
            // Exactly one session button is added, for the session the presentation belongs to.
            View button = LayoutInflater.from(this).inflate(R.layout.session_button, null, false);
            button.setLayoutParams(params);
            TextView icon = (TextView) button.findViewById(R.id.iconTV);
            final TextView textSession = (TextView) button.findViewById(R.id.textTV);
            TextView textTime = (TextView) button.findViewById(R.id.timeTV);
            icon.setTypeface(fontSymbol);
            textSession.setTypeface(fontText);
            textTime.setTypeface(fontTextItalic);
            icon.setText("i");
            icon.setPadding(2,2,2,2);
            textSession.setText(session.getName());
            // Example layout of the row text: day, two spaces, time, two spaces, hall name, then a
            // trailing space.
            textTime.setText(session.getDay() + "  " + session.getTime() + "  " + session.getHallName() + " ");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SessionInfo is launched with the key "sessionId", which that screen is
                    // expected to read.
                    Intent sessionIntent= new Intent(PresentationsActivity.this, SessionInfo.class);
                    Bundle b = new Bundle();
                    b.putLong("sessionId", session.getId()); //Your id
                    sessionIntent.putExtras(b); //Put your id to your next Intent
                    startActivity(sessionIntent);
                }
            });
            sessionList.addView(button);




            //Tlačítka pro speakera
            final LinearLayout speakersList = (LinearLayout) findViewById(R.id.speakersList);
            //Tlačítka pro authora
            final LinearLayout authorList = (LinearLayout) findViewById(R.id.authorList);

            // One Intent is shared by every participant button. putExtras merges keys, so each tap
            // overwrites idParticipant with that button's id before starting the activity.
            final Intent intentParticipant = new Intent(this, ParticipantActivity.class);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(0, 0, 0, 20);
            // getSpeaker() returns all linked participants. Status "s" goes to the speakers list,
            // "a" to the authors list, and any other status is skipped.
            for (final Participant participant : presentation.getSpeaker()) {

                if(participant.getStatus().equals("s")){
                    // The section title is revealed only when at least one matching participant
                    // exists. With none, it stays as the layout defines it.
                    speakersTitle.setVisibility(View.VISIBLE);
                    final View buttonSpeaker = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
                    buttonSpeaker.setLayoutParams(params);
                    TextView iconspeaker = (TextView) buttonSpeaker.findViewById(R.id.iconDay);
                    TextView textSpeaker = (TextView) buttonSpeaker.findViewById(R.id.textDay);
                    iconspeaker.setTypeface(fontSymbol);
                    textSpeaker.setTypeface(fontText);
                    iconspeaker.setText("i");
                    buttonSpeaker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putLong("idParticipant", participant.getId()); //Your id
                            intentParticipant.putExtras(b); //Put your id to your next Intent
                            startActivity(intentParticipant);
                        }
                    });
                    textSpeaker.setText(participant.getName());
                    speakersList.addView(buttonSpeaker);


                }else if(participant.getStatus().equals("a")){
                    authorsTitle.setVisibility(View.VISIBLE);
                    final View buttonAuthor = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
                    buttonAuthor.setLayoutParams(params);
                    TextView iconAuthor = (TextView) buttonAuthor.findViewById(R.id.iconDay);
                    TextView textAuthor = (TextView) buttonAuthor.findViewById(R.id.textDay);
                    iconAuthor.setTypeface(fontSymbol);
                    textAuthor.setTypeface(fontText);
                    iconAuthor.setText("i");
                    textAuthor.setText(participant.getName());
                    buttonAuthor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putLong("idParticipant", participant.getId()); //Your id
                            intentParticipant.putExtras(b); //Put your id to your next Intent
                            startActivity(intentParticipant);
                        }
                    });
                    authorList.addView(buttonAuthor);

                }
            }

            // With an empty abstract, both the WebView and its title keep their layout visibility
            // and no HTML is loaded.
            if(!presentation.getAbstract().isEmpty()){
                abstractText.setVisibility(View.VISIBLE);
                abstractTitle.setVisibility(View.VISIBLE);
                // A transparent WebView background lets the screen's own background show behind
                // the abstract text.
                abstractText.setBackgroundColor(Color.TRANSPARENT);

                String html;
                // getColor returns a packed ARGB int; the mask drops the alpha byte, so CSS gets a
                // six-digit hex colour. The abstract is inserted as raw HTML inside the body.
                html = "<html><head><style>" +
                        "@font-face {" +
                        "font-family: \"Ubuntu\";" +
                        "src: url(fonts/ubuntu.ttf) format(\"truetype\");" +
                        "}" +
                        "body {" +
                        "font-family: Ubuntu;" +
                        "margin: 0px;" +
                        "color:" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.TextDefault)) +
                        "}" +
                        "</style></head><body>" +
                        presentation.getAbstract() +
                        "</body></html>";
                // The assets folder is the base URL, so the relative url(fonts/ubuntu.ttf) in the
                // style resolves to the bundled font.
                abstractText.loadDataWithBaseURL("file:///android_asset/", html,"text/html", "utf-8", null);

            }


        } catch (SQLException e) {
            e.printStackTrace();
        }




        // Wired outside the try, so rating works even when loading the presentation failed, as
        // long as the id was read.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(PresentationsActivity.this);
                // A window feature must be requested before setContentView, so this order is
                // needed for the dialog to have no title bar.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.rating_dialog);
                // The transparent window background lets the rating layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setCancelable(true);

                // show the dialog
                dialog.show();
                final LinearLayout closeButton = (LinearLayout) dialog.findViewById(R.id.closeButton);
                final LinearLayout sendButton = (LinearLayout) dialog.findViewById(R.id.sendButton);

                TextView closeText = (TextView) dialog.findViewById(R.id.closeButtonText);
                TextView sendText = (TextView) dialog.findViewById(R.id.sendButtonText);
                TextView rateTitle = (TextView) dialog.findViewById(R.id.rateTitle);

                closeText.setTypeface(fontText, Typeface.BOLD);
                sendText.setTypeface(fontText, Typeface.BOLD);
                rateTitle.setTypeface(fontText, Typeface.BOLD);

                final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap on the rate button builds a new dialog, so this one is dismissed.
                        dialog.dismiss();
                    }
                });

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getRating returns a float, and String.valueOf turns it into text such as
                        // "3.5". An untouched bar gives 0, which becomes "0.0", and that is the
                        // case checked below.
                        String rating = String.valueOf(ratingBar.getRating());
                        Log.e("rating", rating);
                        if(rating.equals("0.0")){
                                if (mustRateToast != null) {
                                    mustRateToast.cancel();
                                }
                                mustRateToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouMustRate), Toast.LENGTH_SHORT);
                                mustRateToast.show();
                        }else{
                            // The POST carries dbconnect, id, id_participant, what and value. If
                            // getUser throws, the request is still sent, just without
                            // id_participant.
                            final gConParams params = new gConParams();
                            params.put("dbconnect", Communicator.DB);
                            params.put("id", idPresentation.toString());
                            try {
                                params.put("id_participant", database.getUser());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            params.put("what", "presentation");
                            params.put("value", rating);

                            // The request is asynchronous. The dialog closes only in onSuccess, so
                            // on failure it stays open with the chosen rating for another try.
                            client.post("https://www.conference-app.example/mobile/api/sendRating.php", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    dialog.dismiss();
                                    Log.e("Rating", response);
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.YourRateWasSent), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(int statusCode, Throwable error, String content) {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });


            }
        });

    }

    /**
     * Adds the presentation to the personal list when personal is true and removes it otherwise.
     * Database errors are only printed, so callers get no signal of failure.
     */
    public void setInPersonal(Boolean personal, Long id){
        try {


            if(personal){
                database.insertPersonalPresentation(id);
            }else{
                database.removePresentationFromPersonal(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_presentations, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true so the three handled cases need no assignment; only the default branch
        // replaces it with the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.goBack:
                finish();
                break;
            // CLEAR_TOP plus finish() lets Navigation come to the front with the screens above it
            // cleared, and this screen is not left behind.
            case R.id.showMenu:
                Intent intent = new Intent(this, Navigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.search:
                // Search is opened the same way as Navigation, and this screen finishes so Back
                // from search does not return here.
                intent = new Intent(this, search.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);

        }
        return (handled);
    }
}
