/*
 * Handles the email step of registration in two server round trips. onCreate builds the screen and
 * at once posts the current user's id to registration.php to prefill the field. The send button
 * first checks the typed address locally with a length test and checkEmail; only if both pass does
 * it post the address with emailCheck. The found flag of that answer picks the next screen, and
 * whichever screen opens, this one finishes. The cancel button and the menu item both return to
 * Navigation.
 */
package com.weltanor.chigger.icold2017.Activities.Registration;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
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
import com.weltanor.chigger.icold2017.Security.User;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the user's email, prefilled from the server. It sends the user on to CheckNewPin if the
 * address is already known, or to Registration with the returned details if not.
 */
public class CheckEmail extends UpdateActivity {
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        final SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_registration));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle (title);

        TextView emailTitle = (TextView) findViewById(R.id.emailTitle);
        TextView sendIco = (TextView) findViewById(R.id.send);
        TextView sendButtonText = (TextView) findViewById(R.id.buttonSendText);
        TextView cancelIcon = (TextView) findViewById(R.id.stornoIcon);
        TextView cancelButtonText = (TextView) findViewById(R.id.buttonStornoText);
        LinearLayout sendButton = (LinearLayout) findViewById(R.id.buttonSend);
        LinearLayout cancelButton = (LinearLayout) findViewById(R.id.buttonStorno);
        final EditText eEmail = (EditText) findViewById(R.id.emailEdit);

        emailTitle.setTypeface(fontText);
        sendIco.setTypeface(fontSymbol);
        sendButtonText.setTypeface(fontText);
        emailTitle.setTypeface(fontText);
        eEmail.setTypeface(fontText);
        cancelIcon.setTypeface(fontSymbol);
        cancelButtonText.setTypeface(fontText);

        // This client is separate from the inherited one. The prefill runs once per onCreate and
        // may still be in flight when the user taps send.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("dbconnect", Communicator.DB);
        params.put("id", String.valueOf(User.getInstance().getId()));
        // getData asks for the email stored for this user id; the reply must be JSON with an email
        // string.
        params.put("getData", "anonymousEmail");

        client.post("https://www.conference.example/mobile/api/registration.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    Log.e ("Pokuuuuuuuus", response);
                    JSONObject object = new JSONObject(response);
                    String storedEmail = object.getString("email");
                    eEmail.setText(storedEmail);

                    // Puts the cursor after the prefilled text so the user edits at its end.
                    eEmail.setSelection(storedEmail.length());

                } catch (JSONException e) {
                    // On a malformed reply the field keeps whatever it held, and no error is shown
                    // to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, Throwable error, String content) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CheckEmail.this, Navigation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String currentEmail = eEmail.getText().toString();
                if (currentEmail.length() > 5) {
                    if (checkEmail(currentEmail)) {
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        params.put("dbconnect", Communicator.DB);
                        params.put("emailCheck", "true");
                        params.put("email", currentEmail);
                        // This request sends the user id as user_id, while the prefill request
                        // above sends it as id.
                        params.put("user_id", String.valueOf(User.getInstance().getId()));

                        client.post("https://www.conference.example/mobile/api/registration.php", params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                Log.e ("EmailCheck", response);
                                try {
                                    JSONObject object = new JSONObject(response);

                                    // A known address goes to CheckNewPin with only the email, and
                                    // this screen finishes, so going back does not return to it.
                                    if (object.getBoolean("found")) {
                                        Bundle b = new Bundle();
                                        b.putString("email", currentEmail);
                                        Intent open = new Intent(CheckEmail.this, CheckNewPin.class);
                                        open.putExtras(b);
                                        startActivity(open);
                                        finish();
                                    }
                                    else {
                                        // An unknown address needs a data object with all five
                                        // fields. If any is missing, getString throws, the catch
                                        // only prints it, and the user stays here with no message.
                                        JSONObject userInfoJSON = object.getJSONObject("data");

                                        Bundle b = new Bundle();
                                        b.putString("email", currentEmail);
                                        // The key is spelled registred, and any reader of this
                                        // bundle must use the same spelling.
                                        b.putBoolean("registred", false);
                                        b.putString("firstname", userInfoJSON.getString("firstname"));
                                        b.putString("surname", userInfoJSON.getString("surname"));
                                        b.putString("country", userInfoJSON.getString("country"));
                                        b.putString("company", userInfoJSON.getString("company"));
                                        b.putString("phone", userInfoJSON.getString("phone"));

                                        Intent open = new Intent(CheckEmail.this, Registration.class);
                                        open.putExtras(b);
                                        startActivity(open);
                                        finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, Throwable error, String content) {
                                // The HTTP error code goes only to the log; the user sees the
                                // generic Error toast.
                                Log.e ("onFailure", String.valueOf(errorCode));
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else  Toast.makeText(getApplicationContext(), getResources().getString(R.string.ValidityEmail), Toast.LENGTH_SHORT).show();
                } else  Toast.makeText(getApplicationContext(), getResources().getString(R.string.ValidityEmail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    public void emailFromDB () {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled;

        // Goes to the same target as the cancel button: Navigation with CLEAR_TOP, after which
        // this screen finishes. Other items go to the superclass.
        if (id == R.id.showMenu) {
            Intent intent = new Intent(CheckEmail.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            handled = true;
        } else handled = super.onOptionsItemSelected(item);

        return handled;
    }


}
