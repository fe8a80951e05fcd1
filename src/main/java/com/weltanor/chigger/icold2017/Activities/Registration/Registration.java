/*
 * Shows a registration form whose six fields are filled from the starting intent's extras, then
 * sends them to the server with the current user's id and password and the registered flag. Before
 * anything is sent, the e-mail address must match CheckEmail's pattern. The reply comes back
 * through the handler callbacks after the click has returned. A JSON reply with access true
 * carries a new password, which is saved in the local database and in the User singleton before
 * the screen returns to Navigation. Any other reply, a parse or database error, or a failed
 * request only shows the Error toast and keeps the form open. Cancel and the showMenu item go back
 * to Navigation without sending anything.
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

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form: e-mail, first name, surname, country, company and phone, prefilled from the
 * extras of Navigation ("registred" true) or CheckEmail ("registred" false). A successful send
 * stores the password from the server and returns to Navigation.
 */
public class Registration extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Both fonts are loaded from the app's assets. The symbol font is used for the two icon
        // views of the buttons and the text font for every other view.
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        final SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_registration));
        // The span covers the whole title, 0 to its length, so the action bar draws it in the
        // asset font; the empty family name plays no part, because the span sets the typeface
        // directly.
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle (title);

        TextView sendIco = (TextView) findViewById(R.id.send);
        TextView sendButtonText = (TextView) findViewById(R.id.buttonSendText);
        TextView cancelIcon = (TextView) findViewById(R.id.stornoIcon);
        TextView cancelButtonText = (TextView) findViewById(R.id.buttonStornoText);
        LinearLayout sendButton = (LinearLayout) findViewById(R.id.buttonSend);
        LinearLayout cancelButton = (LinearLayout) findViewById(R.id.buttonStorno);
        final EditText eEmail = (EditText) findViewById(R.id.emailEdit);
        final EditText eFirstname = (EditText) findViewById(R.id.firstnameEdit);
        final EditText eSurname = (EditText) findViewById(R.id.surnameEdit);
        final EditText eCountry = (EditText) findViewById(R.id.countryEdit);
        final EditText eCompany = (EditText) findViewById(R.id.companyEdit);
        final EditText ePhone = (EditText) findViewById(R.id.phoneEdit);

        sendIco.setTypeface(fontSymbol);
        sendButtonText.setTypeface(fontText);
        cancelIcon.setTypeface(fontSymbol);
        cancelButtonText.setTypeface(fontText);
        eEmail.setTypeface(fontText);
        eFirstname.setTypeface(fontText);
        eSurname.setTypeface(fontText);
        eCountry.setTypeface(fontText);
        eCompany.setTypeface(fontText);
        ePhone.setTypeface(fontText);

        // Bundle key "registred", spelled as the callers spell it. A missing extra leaves its
        // field empty.
        Bundle b = getIntent().getExtras();
        // getExtras returns null when the intent has no extras. An empty Bundle lets the reads
        // below fall back to false and "" instead of throwing.
        if (b == null) {
            b = new Bundle();
        }
        // Final so the send listener can read it; it goes to the server as "true" or "false".
        final boolean registered = b.getBoolean("registred");
        eEmail.setText(b.getString("email", ""));
        eFirstname.setText(b.getString("firstname", ""));
        eSurname.setText(b.getString("surname", ""));
        eCountry.setText(b.getString("country", ""));
        eCompany.setText(b.getString("company", ""));
        ePhone.setText(b.getString("phone", ""));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Registration.this, Navigation.class);
                // CLEAR_TOP returns to the existing Navigation and closes the screens above it,
                // and finish removes this form, so Back does not reopen it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String currentEmail = eEmail.getText().toString();
                // An invalid address shows the ValidityEmail toast and returns before any request
                // is built.
                if (!CheckEmail.EMAIL_ADDRESS_PATTERN.matcher(currentEmail).matches()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ValidityEmail), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The client makes a new request on each tap; several taps send several requests.
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("dbconnect", Communicator.DB);
                params.put("registration", "true");
                // The stored id and password go along with the form fields, all as text.
                params.put("user_id", String.valueOf(User.getInstance().getId()));
                params.put("user_password", String.valueOf(User.getInstance().getPassword()));
                params.put("registred", String.valueOf(registered));
                params.put("email", currentEmail);
                params.put("firstname", eFirstname.getText().toString());
                params.put("surname", eSurname.getText().toString());
                params.put("country", eCountry.getText().toString());
                params.put("company", eCompany.getText().toString());
                params.put("phone", ePhone.getText().toString());

                client.post("https://www.conference.example/mobile/api/registration.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e ("Registration", response);
                        try {
                            // The reply must be a JSON object with a boolean access. Non-JSON text
                            // or a missing key throws JSONException, which ends in the catch
                            // below.
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean("access")) {
                                // When access is true but password is missing, getString throws
                                // and nothing is stored.
                                String newpassword = json.getString("password");

                                // Stored locally first, as CheckNewPin does; if the database
                                // write throws, the user stays on the form.
                                database.setUserPassword(newpassword);
                                // Reached only after the database write succeeded, so the
                                // in-memory password never differs from the saved one.
                                User.getInstance().setPassword(newpassword);

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_sent), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Registration.this, Navigation.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                // access false: the server refused, and the form stays filled so
                                // the user can correct it and send again.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException | SQLException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, Throwable error, String content) {
                        // Reached on network errors and error statuses; the form keeps its
                        // contents.
                        Log.e ("onFailure", String.valueOf(errorCode));
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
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

        // Only showMenu is handled here, the same way as Cancel; every other item goes to the
        // superclass, whose result is returned.
        if (id == R.id.showMenu) {
            Intent intent = new Intent(Registration.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            handled = true;
        } else handled = super.onOptionsItemSelected(item);

        return handled;
    }
}
