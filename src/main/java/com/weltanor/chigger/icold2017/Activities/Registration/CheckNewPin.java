/*
 * Re-authenticates a known user with a PIN and offers a reset email. The send button shows a modal
 * progress dialog and posts the user id, the typed PIN and the device's Firebase token to
 * registration.php. An authorized answer supplies a new password, which is saved to the local
 * database and to the User singleton before the app returns to Navigation. The reset button asks
 * the server to mail a reset link, but only while User.allowForgotPassword permits it. A
 * successful mail increments the forgot counter, and a successful sign-in resets it.
 */
package com.weltanor.chigger.icold2017.Activities.Registration;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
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

public class CheckNewPin extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_new_pin);

        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        final SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_registration));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle (title);

        TextView pinTitle = (TextView) findViewById(R.id.pinTitle);
        TextView sendIco = (TextView) findViewById(R.id.send);
        TextView sendButtonText = (TextView) findViewById(R.id.buttonSendText);
        TextView resetIco = (TextView) findViewById(R.id.resetIco);
        TextView resetButtonText = (TextView) findViewById(R.id.buttonResetText);
        LinearLayout sendButton = (LinearLayout) findViewById(R.id.buttonSend);
        LinearLayout resetButton = (LinearLayout) findViewById(R.id.buttonReset);
        final EditText ePin = (EditText) findViewById(R.id.pinEdit);

        pinTitle.setTypeface(fontText);
        sendButtonText.setTypeface(fontText);
        resetButtonText.setTypeface(fontText);
        resetIco.setTypeface(fontSymbol);
        sendIco.setTypeface(fontSymbol);
        ePin.setTypeface(fontText);

        // Modal progress overlay. It cannot be cancelled, so every path after show() must call
        // dismiss(), on success, on failure, and after JSON or SQL errors.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().dimAmount=0.70f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is decided by User. Once it refuses, nothing is sent and only the
                // toast is shown.
                if (User.getInstance().allowForgotPassword()) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("dbconnect", Communicator.DB);
                    params.put("app_name", getResources().getString(R.string.app_name));
                    params.put("id", String.valueOf(User.getInstance().getId()));
                    params.put("forgot", "true");

                    Log.e("cmon", params.toString());

                    client.post("https://www.conference.example/mobile/api/registration.php", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e ("yea", response);
                            Toast.makeText(getApplicationContext(), "Mail with reset link has been sent.", Toast.LENGTH_SHORT).show();
                            dialog.hide();
                            // The counter grows only after the server has accepted the request, so
                            // failed sends do not use up an attempt.
                            User.getInstance().incrementForgotPassCounter();
                        }

                        @Override
                        public void onFailure(int errorCode, Throwable error, String content) {
                            dialog.hide();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Email has been already three times resent.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shown before the request starts; both callbacks below dismiss it.
                dialog.show();
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("dbconnect", Communicator.DB);
                params.put("id", String.valueOf(User.getInstance().getId()));
                // The PIN is sent as typed, with no local check, so an empty field still makes a
                // request.
                params.put("password", ePin.getText().toString());
                params.put("reauthentication", "true");
                params.put("token", FirebaseInstanceId.getInstance().getToken());

                client.post("https://www.conference.example/mobile/api/registration.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getBoolean("authorized")) {
                                // The server answers with a password to store. The local database
                                // is written first, so if that write throws SQLException, the
                                // singleton is not updated, the counter is not reset, and the user
                                // stays here with the Error toast.
                                String newpassword = json.getString("password");

                                database.setUserPassword(newpassword);
                                User.getInstance().setPassword(newpassword);
                                User.getInstance().resetForgotPassCounter();

                                Intent intent = new Intent(CheckNewPin.this, Navigation.class);
                                // CLEAR_TOP drops the screens above Navigation, and finish()
                                // closes this one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                // A refused PIN leaves the field as typed so the user can retry;
                                // the dialog is still dismissed below.
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.WrongPin), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException | SQLException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                        }

                        // Placed after the try so it runs on every onSuccess outcome: authorized,
                        // refused, or a JSON or SQL error.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode, Throwable error, String content) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }



}
