/*
 * Builds the profile page for one participant from the idParticipant extra. It loads the
 * participant, their presentations, the sessions listed for them and their posters from the
 * database. It fills the text fields, an optional HTML description and a photo downloaded
 * asynchronously. It then builds four button lists that open the institution, presentation,
 * session and poster screens. A send-message action is shown only for another participant with
 * networking enabled. Its click checks that the User singleton has a non-empty password and that
 * the user's own participant record has networking enabled, then opens the messages screen.
 */
package com.weltanor.chigger.icold2017.Activities.Programme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Networking.messages;
import com.weltanor.chigger.icold2017.Activities.Poster.PosterDetail;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.Objects.Poster;
import com.weltanor.chigger.icold2017.Objects.Presentation;
import com.weltanor.chigger.icold2017.Objects.Session_list;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class ParticipantActivity extends UpdateActivity {

    /**
     * Kept as fields so the message click listener can read the id and name after onCreate
     * returns.
     */
    Long idParticipant;
    Participant participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant);

        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        final Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.About_participant));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        Bundle b = getIntent().getExtras();
        // getLong yields 0 when the extra is missing; the value is boxed into the Long field.
        idParticipant = b.getLong("idParticipant");

        TextView participantName = (TextView) findViewById(R.id.participantName);
        TextView participantFunction = (TextView) findViewById(R.id.participantFunction);
        TextView participantCountry = (TextView) findViewById(R.id.participantCountry);
        TextView participantEmail = (TextView) findViewById(R.id.participantEmail);
        TextView institutionTitle = (TextView) findViewById(R.id.institutionTitle);
        TextView presentationTitle = (TextView) findViewById(R.id.presentationTitle);
        TextView chairmanTitle = (TextView) findViewById(R.id.chairmanTitle);
        TextView posterTitle = (TextView) findViewById(R.id.posterTitle);
        TextView participantAbstract = (TextView) findViewById(R.id.participantAbstract);
        TextView participantCompany = (TextView) findViewById(R.id.participantCompany);
        WebView abstractText = (WebView) findViewById(R.id.abstractText);

        TextView actionTitle = (TextView) findViewById(R.id.actionsTitle);
        TextView msgIco = (TextView) findViewById(R.id.msgIcon);
        TextView msgText = (TextView) findViewById(R.id.msgText);
        LinearLayout message = (LinearLayout) findViewById(R.id.sendMessage);

            // Resets the field so a failed lookup below leaves it null rather than holding an
            // earlier participant.
            participant = null;
        ArrayList<Presentation> presentations = null;
        ArrayList<Session_list> sessions = null;
        ArrayList<Poster> posters = null;


        participantName.setTypeface(fontText, Typeface.BOLD);
        institutionTitle.setTypeface(fontText, Typeface.BOLD);
        presentationTitle.setTypeface(fontText, Typeface.BOLD);
        chairmanTitle.setTypeface(fontText, Typeface.BOLD);
        posterTitle.setTypeface(fontText, Typeface.BOLD);
        participantAbstract.setTypeface(fontText, Typeface.BOLD);
        participantCompany.setTypeface(fontText);
        participantFunction.setTypeface(fontText);
        participantEmail.setTypeface(fontText);

        actionTitle.setTypeface(fontText, Typeface.BOLD);
        msgIco.setTypeface(fontSymbol);
        msgText.setTypeface(fontText);


        // The four queries run in order inside one try; if one throws, it and every later result
        // stay null, while earlier ones keep their values.
        try {
            participant = database.getParticipant(idParticipant);
            presentations = database.getPresentationByParticipantId(idParticipant);
            sessions = database.getSessionListByParticipantId(idParticipant);
            posters = database.getPostersByParticipantId(idParticipant);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The message action is visible only when this participant has networking on and their id
        // differs from the User singleton's id; in every other case it is hidden together with the
        // actions heading.
        if(participant.getNetworking()){
            if(participant.getId() != User.getInstance().getId()){
                message.setVisibility(View.VISIBLE);
                message.setEnabled(true);
            } else {
                message.setVisibility(View.GONE);
                actionTitle.setVisibility(View.GONE);
            }

        } else {
            message.setVisibility(View.GONE);
            actionTitle.setVisibility(View.GONE);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // Fetches the photo with Communicator.DB and the participant id as query parameters; the
        // response body arrives as a file in onSuccess.
        client.get("https://www.conference.example/mobile/api/getPhoto.php?db="+Communicator.DB+"&id="+idParticipant, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(File response) {
                // Logs success and the downloaded file's path at error level.
                Log.e("onSucces", "OK");
                Log.e("onSucces", response.getPath());
                final ImageView face = (ImageView) findViewById(R.id.faceIMG);
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The stream is closed automatically; on an IOException, or data that cannot be
                // decoded, bitmap stays null and the ImageView is cleared.
                try (FileInputStream in = new FileInputStream(response)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                face.setImageBitmap(bitmap);
            }

            // Download failures are ignored, so the photo view keeps its layout default.
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }
        });

        // Only descriptions longer than one character are rendered; this reveals the description
        // heading and fills the WebView.
        if(participant.getDescription().length() > 1){
            participantAbstract.setVisibility(View.VISIBLE);
            abstractText.setBackgroundColor(Color.TRANSPARENT);
            // The resolved colour is ARGB; masking with 0xFFFFFF drops the alpha byte and %06X
            // pads to six uppercase hex digits, so 0xFF333333 gives "#333333" and 0xFF0000FF gives
            // "#0000FF".
            String html = "<html><head><style>@font-face {" +
                    "font-family: \"Ubuntu\";" +
                    "src: url(file:///android_asset/fonts/ubuntu.ttf) " +
                    "format(\"truetype\");}body {font-family: Ubuntu;margin: 0px;color:#"+
                    String.format("%06X", ContextCompat.getColor(getApplicationContext(), R.color.TextDefault) & 0xFFFFFF)+"}" +
                    "</style></head><body>"+ participant.getDescription()+"</body></html>";
            // A null base URL gives the page no origin of its own; the HTML is passed as UTF-8.
            abstractText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        participantName.setText(participant.getName());
        participantFunction.setText(participant.getFunction());
        participantCountry.setText(participant.getCountry());
        participantEmail.setText(participant.getEmail());
        participantCompany.setText(participant.getCompany());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 20);

        // A second params object with the same 20 px bottom margin, shared by the institution and
        // presentation buttons, while the session and poster buttons use layoutParams.
        LinearLayout.LayoutParams institutionAndPresentationParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        institutionAndPresentationParams.setMargins(0, 0, 0, 20);
        // Institution reads the idInstitution key set by these buttons.
        Intent intentInstitution = new Intent(this, Institution.class);
        LinearLayout institutionList = (LinearLayout) findViewById(R.id.instituionList);

        for(final com.weltanor.chigger.icold2017.Objects.Institution institution : participant.getInstitution()){
            // Each section heading here and below is revealed only when its list has at least one
            // entry.
            institutionTitle.setVisibility(View.VISIBLE);

            View buttonInstitution = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            buttonInstitution.setLayoutParams(institutionAndPresentationParams);

            TextView iconInstitution = (TextView) buttonInstitution.findViewById(R.id.iconDay);
            TextView textInstitution = (TextView) buttonInstitution.findViewById(R.id.textDay);
            iconInstitution.setTypeface(fontSymbol);
            textInstitution.setTypeface(fontText);

            iconInstitution.setText("i");
            textInstitution.setText(institution.getName());

            buttonInstitution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    Bundle b = new Bundle();
                    b.putLong("idInstitution", institution.getId());
                    intentInstitution.putExtras(b);
                    startActivity(intentInstitution);
                }
            });

            institutionList.addView(buttonInstitution);

        }

        LinearLayout presentationList = (LinearLayout) findViewById(R.id.presentationList);
        // One Intent per list is reused by all of that list's buttons; each click overwrites its
        // id extra before starting it.
        final Intent intentPresentation = new Intent(this, PresentationsActivity.class);

        for(final Presentation presentation : presentations){
            presentationTitle.setVisibility(View.VISIBLE);

            View buttonPresentation = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            buttonPresentation.setLayoutParams(institutionAndPresentationParams);

            TextView iconPresentation = (TextView) buttonPresentation.findViewById(R.id.iconDay);
            TextView textPresentation = (TextView) buttonPresentation.findViewById(R.id.textDay);
            iconPresentation.setTypeface(fontSymbol);
            textPresentation.setTypeface(fontText);

            iconPresentation.setText("i");
            textPresentation.setText(presentation.getName());

            buttonPresentation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    Bundle b = new Bundle();
                    b.putLong("presentationId", presentation.getId());
                    intentPresentation.putExtras(b);
                    startActivity(intentPresentation);
                }
            });

            presentationList.addView(buttonPresentation);

        }

        LinearLayout chairmanList = (LinearLayout) findViewById(R.id.chairmanList);
        final Intent intentSession = new Intent(this, SessionInfo.class);

        for(final Session_list session : sessions){
            chairmanTitle.setVisibility(View.VISIBLE);

            // Session rows use a layout with a third text field, which gets the italic face for
            // the time line.
            View button = LayoutInflater.from(this).inflate(R.layout.session_button, null, false);
            button.setLayoutParams(layoutParams);

            TextView icon = (TextView) button.findViewById(R.id.iconTV);
            TextView textName = (TextView) button.findViewById(R.id.textTV);
            TextView textTime = (TextView) button.findViewById(R.id.timeTV);
            icon.setTypeface(fontSymbol);
            textName.setTypeface(fontText);
            textTime.setTypeface(fontTextItalic);

            icon.setText("i");
            // A 2 px padding on every side of the icon glyph.
            icon.setPadding(2, 2, 2, 2);
            textName.setText(session.getName());
            // Builds the time line as day, time and hall name separated by two spaces with a
            // trailing space, for example "Mon  09:00  Hall A ".
            textTime.setText(session.getDay()+"  "+session.getTime()+"  "+session.getHallName()+" ");

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    Bundle b = new Bundle();
                    // The session screen is opened with the session id under the sessionId key.
                    b.putLong("sessionId", session.getId());
                    intentSession.putExtras(b);
                    startActivity(intentSession);
                }
            });

            chairmanList.addView(button);

        }

        LinearLayout posterList = (LinearLayout) findViewById(R.id.posterList);
        final Intent intentPoster = new Intent(this, PosterDetail.class);

        for(final Poster poster : posters){
            posterTitle.setVisibility(View.VISIBLE);

            View button = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            button.setLayoutParams(layoutParams);

            TextView icon = (TextView) button.findViewById(R.id.iconDay);
            TextView textName = (TextView) button.findViewById(R.id.textDay);
            icon.setTypeface(fontSymbol);
            textName.setTypeface(fontText);

            icon.setText("i");
            icon.setPadding(2, 2, 2, 2);
            textName.setText(poster.getName());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    Bundle b = new Bundle();
                    // The poster detail screen is opened with the poster id under the posterId
                    // key.
                    b.putLong("posterId", poster.getId());
                    intentPoster.putExtras(b);
                    startActivity(intentPoster);
                }
            });

            posterList.addView(button);

        }

        // The listener is attached under the same condition that made the action visible above; on
        // one's own profile no listener is set, and without networking the empty listener makes
        // clicks do nothing.
        if(participant.getNetworking()){
            if(participant.getId() != User.getInstance().getId()) {
                message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View ignored) {
                        // An empty password on the User singleton means messaging is refused with
                        // the YouNeedNetworking toast.
                        if(!User.getInstance().getPassword().isEmpty()){
                            try {
                                // Messaging also requires the user's own participant record to
                                // have networking enabled, checked with a fresh database lookup on
                                // each click.
                                if(database.getParticipant(User.getInstance().getId()).getNetworking()){
                                    Intent i = new Intent(ParticipantActivity.this, messages.class);
                                    Bundle b = new Bundle();
                                    // The messages screen receives the viewed participant's id and
                                    // name, read from the fields set in onCreate.
                                    b.putLong("participant_id", idParticipant);
                                    b.putString("title", participant.getName());
                                    i.putExtras(b);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouNeedNetworking),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (SQLException e) {
                                // A database failure here only prints the stack trace, so the
                                // click has no visible effect.
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouNeedNetworking),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } else {
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_participant, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
            // CLEAR_TOP returns to an existing Navigation instance by clearing the activities
            // above it, and finish() removes this screen as well.
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Items not handled here go to the superclass, whose result is returned unchanged.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
