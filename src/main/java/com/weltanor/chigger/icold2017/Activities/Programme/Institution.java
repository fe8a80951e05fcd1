/*
 * Shows one institution, looked up in the database by the idInstitution extra. It shows name,
 * country, web address and an optional HTML info text rendered in a WebView. One button per member
 * opens ParticipantActivity for that member. The logo is fetched asynchronously over HTTP and
 * decoded into an ImageView once the download finishes. The options menu offers back, navigation
 * and search as in the other programme screens.
 */
package com.weltanor.chigger.icold2017.Activities.Programme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;

public class Institution extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution);

        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.Institition_info));
        // Applies the Ubuntu face across the whole title string, from 0 to its length.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        Bundle b = getIntent().getExtras();
        // Bundle.getLong returns 0 when the key is absent; the value is boxed into a Long.
        final Long idInstitution = b.getLong("idInstitution");

        TextView name = (TextView) findViewById(R.id.instutiontName);
        TextView country = (TextView) findViewById(R.id.institutionCountry);
        TextView web = (TextView) findViewById(R.id.institutionWeb);
        TextView membersTitle = (TextView) findViewById(R.id.membersTitle);
        TextView infoTitle = (TextView) findViewById(R.id.institutionAbstract);
        name.setTypeface(fontText, Typeface.BOLD);
        infoTitle.setTypeface(fontText, Typeface.BOLD);
        country.setTypeface(fontText);
        web.setTypeface(fontText);
        membersTitle.setTypeface(fontText, Typeface.BOLD);

        WebView abstractText = (WebView) findViewById(R.id.abstractText);

        com.weltanor.chigger.icold2017.Objects.Institution institution = null;

        try {
            // If the lookup throws, only the stack trace is printed and institution stays null.
            institution = database.getInstitutionById(idInstitution);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        name.setText(institution.getName());
        country.setText(institution.getCountry());
        web.setText(institution.getWeb());

        // The info block is only filled when the text is longer than one character, so an empty or
        // one-character text leaves the WebView as the layout defines it.
        if(institution.getInfo().length() > 1){
            abstractText.setVisibility(View.VISIBLE);
            // A transparent background lets the screen background show behind the HTML.
            abstractText.setBackgroundColor(Color.TRANSPARENT);
            // Wraps the info in a page that loads the Ubuntu font from the app's assets, removes
            // the body margin and sets the text colour from the TextDefault resource.
            String html = "<html><head><style>@font-face {" +
                    "font-family: \"Ubuntu\";" +
                    "src: url(file:///android_asset/fonts/ubuntu.ttf) " +
                    "format(\"truetype\");}body {font-family: Ubuntu;margin: 0px;color:"+
                    getResources().getColor(R.color.TextDefault)+"}" +
                    "</style></head><body>"+ institution.getInfo()+"</body></html>";
            // With a null base URL the page has no origin of its own; the content is passed as
            // UTF-8 HTML.
            abstractText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 20);
        // One Intent serves all member buttons; each click replaces its idParticipant extra before
        // starting it.
        Intent intentMember = new Intent(this, ParticipantActivity.class);
        LinearLayout membersList = (LinearLayout) findViewById(R.id.membersList);

        for(final Participant member : institution.getMembers()){
            // The members heading becomes visible only when at least one member exists; setting it
            // on every pass is harmless.
            membersTitle.setVisibility(View.VISIBLE);

            View buttonMember = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            buttonMember.setLayoutParams(layoutParams);

            TextView iconMember = (TextView) buttonMember.findViewById(R.id.iconDay);
            TextView textMember = (TextView) buttonMember.findViewById(R.id.textDay);
            iconMember.setTypeface(fontSymbol);
            textMember.setTypeface(fontText);

            iconMember.setText("i");
            textMember.setText(member.getName());

            buttonMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    Bundle b = new Bundle();
                    // ParticipantActivity reads this same idParticipant key in its onCreate.
                    b.putLong("idParticipant", member.getId());
                    intentMember.putExtras(b);
                    startActivity(intentMember);
                }
            });

            membersList.addView(buttonMember);

        }

        AsyncHttpClient client = new AsyncHttpClient();
        // Requests the logo with Communicator.DB and the institution id as query parameters; the
        // response body is saved to a file handed to onSuccess.
        client.get("https://www.conference.example/mobile/api/getLogo.php?db="+Communicator.DB+"&id="+idInstitution, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onSuccess(File response) {
                final ImageView logo = (ImageView) findViewById(R.id.logo);
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Requests a full 32-bit ARGB bitmap for the decoded logo.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // try-with-resources closes the stream; if reading fails, or the data cannot be
                // decoded, bitmap stays null and the ImageView shows no image.
                try (FileInputStream in = new FileInputStream(response)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                logo.setImageBitmap(bitmap);
            }

            // A failed download is ignored, so the logo keeps whatever the layout shows.
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        // Builds a DatabaseHandler on the application context without keeping the reference.
        new DatabaseHandler(getApplicationContext());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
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
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
