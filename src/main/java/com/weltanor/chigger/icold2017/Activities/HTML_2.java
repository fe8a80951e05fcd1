package com.weltanor.chigger.icold2017.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;

public class HTML_2 extends UpdateActivity {
    /**
     * Set from the "back" extra in onCreate; true inflates menu_survey_questions and false
     * inflates menu_cohlear in onCreateOptionsMenu.
     */
    Boolean back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() returns null when the intent has no extras, so this activity must be started
        // with a bundle; a missing boolean key reads as false.
        Bundle bundle = getIntent().getExtras();
        String filename = bundle.getString("name");
        String title = bundle.getString("title");
        Boolean zoom = bundle.getBoolean("zoom");
        back = bundle.getBoolean("back");

        Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        // The span runs from 0 to the full length, e.g. 0 to 4 for "Maps". Being
        // EXCLUSIVE_INCLUSIVE, it also covers text appended at the end.
        SpannableStringBuilder styledTitle = new SpannableStringBuilder(title);
        styledTitle.setSpan(new CustomTypefaceSpan("", fontText), 0, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(styledTitle);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        final WebView html = (WebView) findViewById(R.id.webView);
        html.loadUrl("file:///android_asset/web/" + filename);
        html.getSettings().setBuiltInZoomControls(zoom);

        html.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals("zoom://maps1/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Maps");
                    bundle.putString("name", "maps1.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    // Starts a new copy of this activity on top of the current one; back=true
                    // there makes it inflate menu_survey_questions.
                    Intent intent = new Intent(HTML_2.this, HTML_2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (url.equals("zoom://maps2/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Maps");
                    bundle.putString("name", "maps2.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent intent = new Intent(HTML_2.this, HTML_2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (url.equals("zoom://maps3/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Maps");
                    bundle.putString("name", "maps3.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent intent = new Intent(HTML_2.this, HTML_2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (url.equals("zoom://maps4/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Maps");
                    bundle.putString("name", "maps4.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent intent = new Intent(HTML_2.this, HTML_2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (url.equals("zoom://first/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "First Floor");
                    bundle.putString("name", "first.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent intent = new Intent(HTML_2.this, HTML_2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (url.equals("zoom://second/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Second Floor");
                    bundle.putString("name", "second.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent intent = new Intent(HTML_2.this, HTML_2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (url.equals("zoom://third/")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Exhibition Area");
                    bundle.putString("name", "third.html");
                    bundle.putBoolean("zoom", true);
                    bundle.putBoolean("back", true);
                    Intent intent = new Intent(HTML_2.this, HTML_2.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Every URL not matched above, including ordinary http links, is handed to
                    // whatever app handles ACTION_VIEW for it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens this link.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true for every URL means the WebView never navigates itself. Each
                // tapped link either starts an activity or shows the error toast.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // back is assigned from getBoolean in onCreate, so it is non-null by the time the menu is
        // created.
        if (back) {
            getMenuInflater().inflate(R.menu.menu_survey_questions, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_cohlear, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        // Starts Navigation with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
        // existing Navigation instance, then finishes this one.
        if (id == R.id.showMenu) {
            Intent intent = new Intent(HTML_2.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.goBack) {
            finish();
        } else {
            // Other item ids go to the superclass, and its return value is passed on.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
