/*
 * Reacts to Firebase issuing a new instance token: if the singleton User's password is non-empty,
 * it reads the previously stored token from the local DatabaseHandler and posts both to the
 * registration endpoint, along with the database name and an updateToken action. The new token is
 * written locally only in the success callback. Until the server accepts a post, the database
 * keeps the old value, and the next refresh reports that same old token again.
 */
package com.weltanor.chigger.icold2017.Library.Messaging;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.AsyncHttpClient;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Security.User;
import com.weltanor.chigger.icold2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.sql.SQLException;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        User user = User.getInstance();
        // With an empty password nothing is posted, so the new token is neither sent nor stored
        // locally.
        if (!user.getPassword().isEmpty()) {
            sendRegistrationToServer(refreshedToken);
        }
    }
    private void sendRegistrationToServer(final String token) {
        final AsyncHttpClient client = new AsyncHttpClient();

        final DatabaseHandler database = new DatabaseHandler(getApplicationContext());
        // Stays empty when the read throws, and is then sent as the old value.
        String oldToken = "";
        try {
            oldToken = database.getToken();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        gConParams params = new gConParams();

        params.put("database", Communicator.DB);
        params.put("action", "updateToken");
        params.put("token", token);
        params.put("old", oldToken);
        client.post("https://www.conference-api.example/software/api/registration.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                // Runs only on success, so the stored token always matches the last one the server
                // accepted.
                try {
                    database.setToken(token);
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }

            // Failure is ignored and the stored token is left unchanged.
            @Override
            public void onFailure(int statusCode, Throwable error,
                                  String content) {
            }
        });
    }
}
