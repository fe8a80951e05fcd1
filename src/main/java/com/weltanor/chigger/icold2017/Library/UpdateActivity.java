/*
 * Activity that keeps the local conference tables in step with the server and handles device
 * registration. On resume it loads the stored user and day into the User and ShortProgramme
 * singletons, then an AsyncTask posts the stored table versions and, when the reply carries
 * update, replaces each returned table, saves the new versions and registers anonymously if no
 * user id is stored. The isLeaving flag, set by the two startActivity variants, decides whether
 * the next resume syncs. A two-stage dialog asks for an e-mail and then a PIN to bind the device
 * to a participant, and a changed push token is reported once a password is stored.
 */
package com.weltanor.chigger.icold2017.Library;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.ShortProgramme;
import com.weltanor.chigger.icold2017.Security.User;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {
    /**
     * Static, so all UpdateActivity instances share one client; each onCreate replaces it with a
     * fresh one.
     */
    public static AsyncHttpClient client;
    public DatabaseHandler database;
    /**
     * When true, the next startUpdate skips the sync; it is true right after onCreate and after
     * startActivity, and false after any startUpdate call and after startActivityWithUpdate.
     */
    public boolean isLeaving = false;
    /** True from onPause to the next onResume; a reply that arrives meanwhile schedules no refresh. */
    public boolean isPaused = false;
    /**
     * Progress dialog, built on first use by showProgressDialog and afterwards only shown or
     * hidden.
     */
    public Dialog dialog;
    /**
     * Built once in onCreate and reused by checkPrivateRegistration, which rewires its views and
     * listeners on each call.
     */
    Dialog registrationDialog;
    /**
     * Last toast shown by createToast, kept so the next message can cancel it.
     */
    Toast toast;
    /**
     * Address the server accepted in the e-mail stage; the PIN request sends this value, not the
     * text field.
     */
    String email;
    /**
     * False in the e-mail stage and true once the server has accepted the address;
     * checkPrivateRegistration and both dialog buttons read and switch it.
     */
    Boolean toPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = DatabaseHandler.getInstance(this);
        client = new AsyncHttpClient();
        // Starting as leaving means the first onResume syncs only if the application still reports
        // justStarted.
        isLeaving = true;
        toPin = false;
        registrationDialog = new Dialog(UpdateActivity.this);
        registrationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through its own Cancel button or a successful
        // PIN check.
        registrationDialog.setCancelable(false);
        registrationDialog.setContentView(R.layout.private_registration_dialog);
        registrationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Uncaught exceptions on any thread are passed to MyExceptionHandler together with the
        // Navigation class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, Navigation.class));
    }

    @Override
    protected void onResume() {
        isPaused = false;
        try {
            // The day id is loaded here before startUpdate, so the singleton is filled even when
            // startUpdate skips the sync.
            ShortProgramme.getInstance().setIdDay(database.getOnlyDayId());
            startUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("Isleaving", String.valueOf(isLeaving));
        isPaused = true;
        super.onPause();
    }

    public void startUpdate() throws SQLException {
        // Trace: after onCreate isLeaving is true, so the first resume syncs only when
        // justStarted; startUpdate then sets isLeaving to false, so a later resume with no
        // startActivity call in between, such as returning from the home screen, syncs again.
        if (!isLeaving || ((MyApplication) getApplication()).justStarted) {
            User.getInstance().setId(database.getUserId());
            User.getInstance().setPassword(database.getUserPassword());
            ShortProgramme.getInstance().setIdDay(database.getOnlyDayId());
            User.getInstance().setFirstStart(database.getUserFirstStart());
            // A day id of 0 is treated as no day, so no hall data is loaded for it.
            if (ShortProgramme.getInstance().getIdDay() != 0) {
                database.setHallSingletonForDay(ShortProgramme.getInstance().getIdDay());
            }

            // Runs asynchronously; the singletons above are set before it starts, and its reply
            // may fill the user id later through checkRegistration.
            new downloadTables().execute();

            // justStarted stays set until a nonzero user id is read here, so while no id exists
            // every resume syncs, even after startActivity.
            if (((MyApplication) getApplication()).justStarted && User.getInstance().getId() != 0) {
                ((MyApplication) getApplication()).justStarted = false;
            }
        }
        // Reset after every call, synced or not, so only a startActivity between two resumes
        // suppresses the next sync.
        isLeaving = false;
    }

    @Override
    public void startActivity(Intent intent) {
        // The progress dialog is closed first so it is not left open when this activity is
        // covered.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.startActivity(intent);
        // Set after launching so that returning from the started activity does not run another
        // sync.
        isLeaving = true;
    }

    public void startActivityWithUpdate(Intent intent) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Calls super directly to skip the override above; isLeaving then stays false, so the
        // return to this activity runs a sync.
        super.startActivity(intent);
        isLeaving = false;
    }

    public void showProgressDialog(Boolean status) {
        // Built lazily and reused; the dimmed window is not cancelable, so back does not close it
        // while a sync runs.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress_bar_download);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().dimAmount = 0.7f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
        }
        if (status) {
            dialog.show();
        } else {
            // hide keeps the dialog instance, so the next call with true shows the same window
            // without rebuilding it.
            dialog.hide();
        }
    }

    public void checkRegistration() {
        try {
            // An empty stored id means this device has no registration yet.
            final String idParticipant = database.getUser();
            Log.e("PArticipant", idParticipant);
            if (idParticipant.isEmpty()) {
                Log.e("EmptyPArticipant", "true");
                // The anonymous registration sends the Android ID as uid and the screen size in
                // pixels as model, e.g. a 1080 by 1920 display gives "1080x1920".
                String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                RequestParams params = new RequestParams();
                params.put("dbconnect", Communicator.DB);
                params.put("newRegistration", "anonymous");
                params.put("system", "Android");
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                String resolution = String.valueOf(size.x) + "x" + String.valueOf(size.y);
                params.put("model", resolution);
                params.put("uid", android_id);

                // The request is asynchronous, so checkRegistration returns before the new id is
                // known.
                client.post("https://www.eventapp.example/mobile/api/appRegistration.php", params, new
                        AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                try {
                                    // The reply must be JSON with an integer id; a missing field
                                    // or a non-JSON body is only logged, and on failure nothing is
                                    // stored either, so the next checkRegistration call tries
                                    // again.
                                    int idUser = new JSONObject(response).getInt("id");

                                    database.setUser(idUser);
                                    // An anonymous user gets an empty password, which
                                    // checkPrivateRegistration and the token check treat as not
                                    // privately registered.
                                    database.setUserPassword("");
                                    database.setUserFirstStart(1);
                                    User.getInstance().setId(idUser);
                                    User.getInstance().setPassword("");
                                    User.getInstance().setFirstStart(1);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error, String
                                    content) {
                                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R
                                        .string.Error), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // A registered device only reloads its stored id into the User singleton; the
                // stored value has to parse as an integer.
                User.getInstance().setId(Integer.valueOf(database.getUser()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void openRegistrationActivity() {
        Intent i = new Intent(getApplicationContext(), CheckEmail.class);
        // Goes through the overridden startActivity, so isLeaving becomes true and returning from
        // CheckEmail does not sync.
        startActivity(i);
    }

    /**
     * Returns true at once when a password is stored. Otherwise it shows the dialog, wires its
     * buttons and returns false right away; the registration itself finishes later in the network
     * callbacks, never through this return value.
     */
    public boolean checkPrivateRegistration() throws SQLException {
        boolean isRegister;
        final String currentPassword = database.getUserPassword();
        if (currentPassword.isEmpty()) {
            // Guarded so a repeated call while the dialog is open does not show it a second time.
            if (!registrationDialog.isShowing()) registrationDialog.show();

            //getFont
            Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
            Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

            //Create Items
            LinearLayout cancel = (LinearLayout) registrationDialog.findViewById(R.id.buttonStorno);
            final LinearLayout send = (LinearLayout) registrationDialog.findViewById(R.id.buttonSend);
            TextView cancelIco = (TextView) registrationDialog.findViewById(R.id.stornoIcon);
            TextView cancelText = (TextView) registrationDialog.findViewById(R.id.buttonStornoText);
            TextView sendIco = (TextView) registrationDialog.findViewById(R.id.send);
            TextView sendText = (TextView) registrationDialog.findViewById(R.id.buttonSendText);
            final TextView networkText = (TextView) registrationDialog.findViewById(R.id.networkingText);
            final LinearLayout network = (LinearLayout) registrationDialog.findViewById(R.id.networkingLinear);
            final CheckBox networkBox = (CheckBox) registrationDialog.findViewById(R.id.networkingChecbox);
            final TextView emailTitle = (TextView) registrationDialog.findViewById(R.id.emailTitle);
            final EditText emailEdit = (EditText) registrationDialog.findViewById(R.id.emailEdit);
            TextView title = (TextView) registrationDialog.findViewById(R.id.activation);


            //Change font
            title.setTypeface(fontText, Typeface.BOLD);
            cancelIco.setTypeface(fontSymbol);
            cancelText.setTypeface(fontText);
            sendIco.setTypeface(fontSymbol);
            sendText.setTypeface(fontText);
            emailTitle.setTypeface(fontText);
            emailEdit.setTypeface(fontText);
            networkText.setTypeface(fontText);

            // Log the stage, then reset the field to email input
            Log.e("PIN", String.valueOf(toPin));
            emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // In the PIN stage the title and networking row are left as they are, so reopening the
            // dialog after the address was accepted keeps the PIN prompt and checkbox.
            if (!toPin) {
                emailTitle.setText(getResources().getString(R.string.InputEmail));
                network.setVisibility(View.GONE);
            }

            // Cancel ends private registration and falls back to anonymous registration when no
            // user id is stored yet, so the device still gets an id.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toPin = false;
                    try {
                        if (database.getUser().isEmpty()) {
                            checkRegistration();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    registrationDialog.dismiss();
                    toPin = false;
                }
            });

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If PIN was already sent to the e-mail
                    if (toPin) {
                        //Get resolution
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        String resolution = String.valueOf(size.x) + "x" + String.valueOf(size.y);

                        // length > 2 means at least three characters, e.g. "12" is refused with
                        // the InputPin toast and "123" is sent.
                        if (emailEdit.getText().toString().length() > 2) {
                            Log.e("here", "yes");
                            RequestParams params = new RequestParams();
                            params.put("database", Communicator.DB);
                            params.put("action", "checkEmail");
                            // Sends the address saved in the e-mail stage, because the field now
                            // holds the PIN.
                            params.put("email", email);
                            params.put("token", FirebaseInstanceId.getInstance().getToken());
                            params.put("system", "Android");
                            params.put("resolution", resolution);
                            // The PIN goes to the server under the password key.
                            params.put("password", emailEdit.getText().toString());
                            // Final so the response handler stores the same networking choice that
                            // was sent.
                            final int networking;
                            if (networkBox.isChecked()) {
                                params.put("networking", "1");
                                networking = 1;
                            } else {
                                params.put("networking", "0");
                                networking = 0;
                            }
                            client.post("https://www.eventapp.example/software/api/registration.php", params, new
                                    AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(String response) {
                                            try {
                                                JSONObject result = new JSONObject(response);
                                                // access false means the PIN was rejected; true
                                                // replaces any stored user, such as an anonymous
                                                // one, with the participant id and password from the
                                                // reply.
                                                if (result.getBoolean("access")) {
                                                    database.deleteUser();
                                                    database.setUser(result.getInt("id_participant"));
                                                    database.setUserPassword(result.getString("password"));
                                                    // The networking choice is saved only after the
                                                    // server accepts the PIN.
                                                    database.setUserNetworking(networking);
                                                    User.getInstance().setId(result.getInt("id_participant"));
                                                    User.getInstance().setPassword(result.getString("password"));
                                                    User.getInstance().setFirstStart(1);
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Activated), Toast
                                                            .LENGTH_SHORT).show();
                                                    registrationDialog.dismiss();
                                                    // Syncs again with the new identity; the sync runs
                                                    // only if isLeaving is false at this moment.
                                                    startUpdate();
                                                } else {
                                                    createToast(getResources().getString(R.string.WrongPin));
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Throwable
                                                error, String content) {
                                            Log.e("Error", String.valueOf(statusCode));
                                            createToast(getResources().getString(R.string.Error));
                                        }
                                    });
                        } else {
                            // PIN too short
                            createToast(getResources().getString(R.string.InputPin));
                        }
                    } else {
                        //check email
                        if (emailEdit.getText().toString().length() < 5) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.ValidityEmail), Toast.LENGTH_SHORT).show();
                        } else {
                            RequestParams params = new RequestParams();
                            params.put("database", Communicator.DB);
                            // Only a true isEmail in the reply moves the dialog on to the PIN
                            // stage.
                            params.put("action", "isEmail");
                            params.put("email", emailEdit.getText().toString());
                            client.post("https://www.eventapp.example/software/api/registration.php", params, new
                                    AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(String response) {
                                            Log.e("Mail-response", response);
                                            try {
                                                JSONObject result = new JSONObject(response);
                                                if (result.getBoolean("isEmail")) {
                                                    // The address is saved before toPin flips, so the
                                                    // PIN request always has one to send.
                                                    email = emailEdit.getText().toString();
                                                    toPin = true;
                                                    emailTitle.setText(getResources().getString(R.string.InputPin));
                                                    emailEdit.setText("");
                                                    // The field is cleared and switched to numeric input
                                                    // for the PIN, and the networking checkbox becomes
                                                    // visible only in this stage.
                                                    emailEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                                    network.setVisibility(View.VISIBLE);
                                                    createToast(getResources().getString(R.string.PinWasSendToEmail));
                                                } else {
                                                    createToast(getResources().getString(R.string.EmailNoInDB));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Throwable
                                                error, String content) {
                                            Log.e("Error", String.valueOf(statusCode));
                                            createToast(getResources().getString(R.string.Error));
                                        }
                                    });
                        }
                    }
                }
            });

            isRegister = false;
        } else {
            isRegister = true;
        }
        return isRegister;
    }

    /**
     * Reports a push token change with both old and new token; only after the server succeeds is
     * the new one stored, so a failed request leaves the old token and the mismatch is found again
     * on the next successful sync.
     */
    private void sendRegistrationToServer(final String token, final String oldToken) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Uses its own client and DatabaseHandler instead of the activity's fields.
        final DatabaseHandler database = new DatabaseHandler(getApplicationContext());
        gConParams params = new gConParams();
        params.put("database", Communicator.DB);
        params.put("action", "updateToken");
        params.put("token", token);
        params.put("old", oldToken);
        client.post("https://www.eventapp.example/software/api/registration.php", params, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            database.setToken(token);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {

                    }
                });

    }

    /**
     * Cancelling the previous toast first makes a new message replace it at once instead of
     * waiting behind it.
     */
    public void createToast(String toastText) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Runs one sync: the progress dialog opens in onPreExecute and is closed by the response
     * handlers, because the request finishes after doInBackground has returned.
     */
    private class downloadTables extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        @Override
        protected Boolean doInBackground(String... args) {
            RequestParams params = new RequestParams();
            JSONObject versions = null;
            try {
                // The stored table versions go to the server, and its reply carries an update flag
                // saying whether new table data follows.
                versions = database.getAllVersions();
                Log.e("Verze", versions.toString());
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("database", Communicator.DB);
            params.put("versions", versions.toString());
            // post only queues the request and returns, so doInBackground returns true at once and
            // onPostExecute runs before any reply arrives.
            client.post("https://www.eventapp.example/software/api/tables.php", params, new
                    AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                Log.e("V\u0161e", response);
                                JSONObject result = new JSONObject(response);
                                // When update is false nothing is stored and checkRegistration is
                                // skipped; the token check below still runs.
                                if (result.getBoolean("update")) {

                                    // The two arrays are parallel: index i maps a server key to a
                                    // local table, e.g. index 3 maps "prog_presentation" to
                                    // "presentation" and index 13 maps "poster_poster_participant"
                                    // to "poster_participant". A new table needs an entry at the
                                    // same index in both arrays and a branch in insertData.
                                    String[] name_tables = {"prog_day", "prog_day_hall", "prog_hall", "prog_presentation", "prog_presentation_participant", "prog_session", "prog_session_participant", "prog_timeline", "poster", "poster_topic", "institution", "participant", "participant_institution", "poster_poster_participant"};
                                    String[] name_in_Db = {"day", "day_hall", "hall", "presentation", "presentation_participant", "session", "session_participant", "timeline", "poster", "poster_topic", "institution", "participant", "participant_institution", "poster_participant"};


                                    for (int i = 0; i < name_tables.length; i++) {
                                        // Tables missing from the reply keep their local rows; a
                                        // present table is cleared and refilled in full, so an
                                        // empty array leaves it empty.
                                        if (result.has(name_tables[i])) {
                                            JSONArray tmp = result.getJSONArray(name_tables[i]);
                                            database.clearTable(name_in_Db[i]);
                                            // If an insert throws, the loop stops with this table
                                            // already cleared, and neither later tables nor the
                                            // versions are saved.
                                            insertData(name_in_Db[i], tmp.length(), tmp);
                                        }
                                    }
                                    Log.e("Version", result.getJSONObject("versions").toString());
                                    // Versions are stored only after all returned tables were
                                    // written, so they match the data actually saved.
                                    database.insertFastVersion(result.getJSONObject("versions"));

                                    // Runs after the tables are in place; it registers anonymously
                                    // only if no user id is stored yet.
                                    checkRegistration();

                                }

                                //Send token if changed
                                Log.e("Token", String.valueOf(FirebaseInstanceId.getInstance().getToken()));
                                // Only a privately registered user, one with a non-empty password,
                                // has its push token compared and reported.
                                if (!User.getInstance().getPassword().isEmpty()) {
                                    String oldToken = null;
                                    try {
                                        oldToken = database.getToken();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    final String currentToken = FirebaseInstanceId.getInstance().getToken();
                                    // A stored token that differs from the current Firebase token
                                    // sends both to the server.
                                    if (!oldToken.equals(currentToken))
                                        sendRegistrationToServer(currentToken, oldToken);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                // Response handlers may not run on the UI thread, so the dialog is
                                // hidden through runOnUiThread, after a failed sync too.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgressDialog(false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error, String
                                content) {
                            Log.e("chyba", String.valueOf(statusCode));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressDialog(false);
                                }
                            });
                        }


                    });


            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }

        /**
         * Routes a local table name to its insert method, with insertCount as the array length; a
         * name with no branch inserts nothing.
         */
        public void insertData(String name, int insertCount, JSONArray currentarray) throws JSONException {
            if (name.equals("day")) {
                database.insertFastDay(insertCount, currentarray);
            } else if (name.equals("day_hall")) {
                database.insertFastDayHall(insertCount, currentarray);
                // After the day_hall rows are written, setHallSingleton is called as well, which
                // no other table does.
                database.setHallSingleton();
            } else if (name.equals("hall")) {
                database.insertFastHall(insertCount, currentarray);

            } else if (name.equals("presentation")) {
                database.insertFastPresentation(insertCount, currentarray);

            } else if (name.equals("presentation_participant")) {
                database.insertFastPresentationParticipants(insertCount, currentarray);

            } else if (name.equals("session")) {
                database.insertFastSection(insertCount, currentarray);

            } else if (name.equals("session_participant")) {
                database.insertFastSessionParticipants(insertCount, currentarray);

            } else if (name.equals("timeline")) {
                database.insertFastTimeline(insertCount, currentarray);

            } else if (name.equals("poster")) {
                database.insertFastPosters(insertCount, currentarray);

            } else if (name.equals("poster_topic")) {
                database.insertFastPostersTopic(insertCount, currentarray);

            } else if (name.equals("poster_participant")) {
                database.insertFastPostersParticipant(insertCount, currentarray);

            } else if (name.equals("institution")) {
                database.insertFastInstitutions(insertCount, currentarray);

            } else if (name.equals("participant")) {
                database.insertFastParticipants(insertCount, currentarray);

            } else if (name.equals("participant_institution")) {
                database.insertFastParticipantInstitution(insertCount, currentarray);

            }
        }

    }
}
