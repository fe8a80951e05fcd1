/*
 * Lists the votings from the server in a RecyclerView and keeps the list current by polling while
 * the activity is in front. onResume calls downloadVotingList, and each of its callbacks schedules
 * refreshTask, which calls downloadVotingList again, so the loop feeds itself until onPause
 * removes the pending task. The last response body, or the status code as text after a failure, is
 * kept in oldJson, so an unchanged result is not rebuilt. Every voting row carries a click
 * listener that checks the Wi-Fi name and the stored password before opening Voting. updateVoting
 * is a second loader, against another endpoint, that fills the same list.
 */
package com.weltanor.chigger.icold2017.Activities.Voting;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingHeaders;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingRowAdapter;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.User;
import com.weltanor.chigger.icold2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists the votings from the server and reloads them every 20 s while it is in
 * front, or every 10 s after a failed request.
 */
public class SelectVoting extends UpdateActivity {

    Typeface fontSymbol;
    Typeface fontText;
    /**
     * Replaced by a new adapter on every rebuild and null until the first one, which is why the
     * catch block checks it before notifying.
     */
    VotingRowAdapter votingAdapter;
    /**
     * Starts empty, so the first non-empty response always differs from it and builds the list.
     */
    String oldJson = "";

    RecyclerView mRecyclerView;
    // inicializace handleru a runnable
    Handler handler;
    /**
     * The same Runnable object is passed to both postDelayed and removeCallbacks, which is what
     * lets removal find the pending reload.
     */
    Runnable refreshTask;
    /**
     * Shared by both loaders; it is cleared and refilled in place, and each new adapter is built
     * over this one list.
     */
    final List<VotingHeaders> votingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_voting);
        /*
         * Práce s fonty
         */
        fontSymbol = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");

        /*
         * Zprocování titulku aktivity
         */
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.Voting));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);
        // runnable pro refresh
        refreshTask = new Runnable() {
            @Override
            public void run() {
                downloadVotingList();
            }
        };
        // Created in onCreate on the main thread, so refreshTask runs on the main looper, where
        // the callbacks it triggers may touch views.
        handler = new Handler();
    }

    /*
    * Tato metoda se zavolá při ztrátě focusu na aktivitě.
    */
    @Override
    protected void onPause(){
        super.onPause();
        // po ztráte focusu se zastaví handler
        if (handler != null) {
            // Only the pending reload is removed; a request already in flight still calls start,
            // which posts nothing while isPaused is true.
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Fetches on every resume, including the first after onCreate; this restarts the polling
        // chain that onPause cut.
        downloadVotingList();
    }

    /*
     * Downloads the voting list from the server and shows it in the activity.
     */

    public void downloadVotingList () {
        /*
         * Inicializace parametrů a jejich odeslání na webserver
         */
        gConParams params = new gConParams();
        // This endpoint takes "database" and "action", while updateVoting sends only "dbconnect".
        params.put("database", Communicator.DB);
        params.put("action", "getVotingList");
        Log.e("Params",String.valueOf(params));

        client.post("https://www.eventservice.example/mobile/api_v2/voting.php", params, new gConHttpResponseHandler(this) {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("json",response);
                    // An identical body skips the rebuild but still reaches start below, so
                    // polling continues every 20 s.
                    if (oldJson.equals(response)){
                        Log.e("Response is same", "true");
                    } else {
                        // oldJson is updated before parsing, so a body that fails to parse counts
                        // as seen and is not parsed again until the server sends something
                        // different.
                        oldJson = response;

                        // Cleared before parsing; if an element fails, the list keeps the header
                        // and the rows built before it.
                        votingList.clear();
                        JSONObject object = new JSONObject(response);
                        JSONArray tableVote = object.getJSONArray("votings");
                        int amount = tableVote.length();

                        if (amount > 0) {
                            SpannableString headerText=  new SpannableString(getResources().getString(R.string.selectVoting));
                            // The first row is a HEADER_TYPE header with a blank Intent in place of
                            // a click listener; item rows use MULTI_DOWN_BUTTON.
                            votingList.add(new VotingHeaders(headerText,"",new Intent(), VotingHeaders.HEADER_TYPE));
                            for (int i = 0; i < amount; i++) {
                                final JSONObject currentVoting = tableVote.getJSONObject(i);
                                SpannableString votingName = new SpannableString(currentVoting.getString("name"));
                                final String statusText;
                                // An "anonymous" value of 0 gives Identify and any other integer
                                // gives Anonymous; this text is both the row label and the key of
                                // the check in onClick.
                                if (currentVoting.getInt("anonymous") == 0) {
                                    statusText = getResources().getString(R.string.Identify);
                                } else {
                                    statusText = getResources().getString(R.string.Anonymous);
                                }
                                // Všeobecný Intent pro hlasování. Zajistí otevření hlasování
                                final Intent intentVoting = new Intent(SelectVoting.this, Voting.class);
                                final String id = currentVoting.getString("id");
                                // An ssid of "nothing" lets the voting open on any network.
                                final String ssid = currentVoting.getString("ssid");

                                View.OnClickListener click = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String wifi = "";
                                        // The SSID comes wrapped in quotes, so the first and last
                                        // characters are cut: a 7-character "\"HallA\"" becomes
                                        // HallA, and a name of 0 or 1 characters leaves wifi
                                        // empty.
                                        if (wifiName().length() > 1) {
                                            wifi = wifiName().substring(1, wifiName().length() - 1);
                                        }

                                        // The voting opens only when the names match or no network
                                        // is required; otherwise the toast names the required
                                        // ssid.
                                        if (!wifi.equals(ssid) && !ssid.equals("nothing")) {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Wifi) + " " + ssid, Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                // An identified voting needs a non-empty stored
                                                // password; without one the user gets a toast, the
                                                // registration screen opens, and this activity
                                                // finishes.
                                                if (statusText.equals(getResources().getString(R.string.Identify)) && database.getUserPassword().equals("")) {
                                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouMustBeRegistrated), Toast.LENGTH_SHORT).show();
                                                    openRegistrationActivity();
                                                    finish();
                                                } else {
                                                    Bundle b = new Bundle();
                                                    b.putString("idVoting", id);
                                                    // The participant id is taken from the User
                                                    // singleton and passed as text.
                                                    b.putString("idParticipant", String.valueOf(User.getInstance().getId()));
                                                    intentVoting.putExtras(b);
                                                    startActivity(intentVoting);
                                                }
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                };
                                votingList.add(new VotingHeaders(votingName, statusText, click, VotingHeaders.MULTI_DOWN_BUTTON));
                            }
                        } else {
                            SpannableString noVotingText = new SpannableString(getResources().getString(R.string.NoVoteAvailable));
                            votingList.add(new VotingHeaders(noVotingText, "", new Intent(), VotingHeaders.HEADER_TYPE));
                        }

                        // Each rebuild makes a new adapter and layout manager, so the whole row
                        // set is replaced, not updated.
                        votingAdapter = new VotingRowAdapter(votingList, getApplicationContext());
                        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                        mRecyclerView.setClickable(true);
                        mRecyclerView.setLayoutManager(llm);
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        mRecyclerView.setAdapter(votingAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The shown list changed above, so the adapter is told, and the user sees the error.
                    if (votingAdapter != null) votingAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }
                // spusti Handler
                start(!isPaused, 20000);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Chyba", String.valueOf(statusCode));
                // A failure with the same code as the last one leaves the list alone; any later
                // successful body differs from the stored code text and triggers a rebuild.
                if (!String.valueOf(statusCode).equals(oldJson)){
                    oldJson = String.valueOf(statusCode);
                    votingList.clear();
                    SpannableString errorText = new SpannableString(getResources().getString(R.string.Error));
                    votingList.add(new VotingHeaders(errorText,"",new Intent(), VotingHeaders.HEADER_TYPE));
                    votingAdapter = new VotingRowAdapter(votingList, getApplicationContext());
                    LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                    mRecyclerView.setClickable(true);
                    mRecyclerView.setLayoutManager(llm);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(votingAdapter);
                }
                // spusti Handler
                start(!isPaused, 10000);

            }
        });

    }
    /*
     * Vrátí název aktuální wifi sítě
     */
    public String wifiName(){
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // The SSID is read before the state check; when Wi-Fi is not enabled the fixed fallback
        // text is returned instead of it.
        String nameOfSsid = wifiMgr.getConnectionInfo().getSSID();
        // Android usually returns a known SSID in double quotes, which is why callers strip the
        // first and last characters.
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            return nameOfSsid;
        } else {
            return "Not connected to wifi";
        }
    }
// metoda pro handler
    public void start(Boolean schedule, int delayMillis) {
        // The one handler made in onCreate keeps at most one reload pending, which onPause cancels.
        if (schedule) {
            // Called with false, start does nothing, so start(false, 0) neither posts nor cancels
            // a reload.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, delayMillis);
        }
    }

    /**
     * Loads from the older endpoint into the same shared list; its callbacks schedule refreshTask,
     * which runs downloadVotingList and not this method.
     */
    public void updateVoting(){
        // Cleared at once, so the rows already shown lose their data until a callback refills the
        // list.
        votingList.clear();

        // With schedule false this call has no effect.
        start(false, 0);
        Log.e("START", "YES");

        gConParams updateParams = new gConParams();
        updateParams.put("dbconnect", Communicator.DB);

        // Uses a plain AsyncHttpResponseHandler, not the gConHttpResponseHandler that the other
        // request uses.
        client.post("https://www.eventservice.example/mobile/api/voting.php", updateParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Here the body must be a top-level JSON array, unlike the object with a
                    // "votings" array that downloadVotingList reads.
                    JSONArray tableVote = new JSONArray(response);
                    int amount = tableVote.length();

                    if (amount > 0) {
                        SpannableString headerText=  new SpannableString(getResources().getString(R.string.selectVoting));
                        votingList.add(new VotingHeaders(headerText,"",new Intent(), VotingHeaders.HEADER_TYPE));
                        for (int i = 0; i < amount; i++) {
                            final JSONObject currentVoting = tableVote.getJSONObject(i);
                            // Row names come from the "hall" field instead of "name".
                            SpannableString votingName = new SpannableString(currentVoting.getString("hall"));
                            final String statusText;
                            if (currentVoting.getInt("anonymous") == 0) {
                                statusText = getResources().getString(R.string.Identify);
                            } else {
                                statusText = getResources().getString(R.string.Anonymous);
                            }
                            // Všeobecný Intent pro hlasování. Zajistí otevření hlasování
                            final Intent intentVoting = new Intent(SelectVoting.this, Voting.class);
                            final String id = currentVoting.getString("id");
                            final String ssid = currentVoting.getString("ssid");

                            View.OnClickListener click = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The same quote stripping, here without the length check.
                                    String wifi = wifiName().substring(1,wifiName().length() - 1);
                                    if (!wifi.equals(ssid) && !ssid.equals("nothing")) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Wifi) + " " + ssid, Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            if (statusText.equals(getResources().getString(R.string.Identify)) && database.getUserPassword().equals("")) {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouMustBeRegistrated), Toast.LENGTH_SHORT).show();
                                                openRegistrationActivity();
                                                finish();
                                            } else {

                                                Bundle b = new Bundle();
                                                b.putString("idVoting", id);
                                                b.putString("idParticipant", String.valueOf(User.getInstance().getId()));
                                                intentVoting.putExtras(b);
                                                startActivity(intentVoting);
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            votingList.add(new VotingHeaders(votingName, statusText, click, VotingHeaders.MULTI_DOWN_BUTTON));
                        }
                    } else {
                        SpannableString noVotingText =  new SpannableString(getResources().getString(R.string.NoVoteAvailable));
                        votingList.add(new VotingHeaders(noVotingText,"",new Intent(), VotingHeaders.HEADER_TYPE));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reload is scheduled after 1 s whether or not the activity is paused.
                start(true, 1000);

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.e("chyba", String.valueOf(statusCode));
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                SpannableString errorText =  new SpannableString(getResources().getString(R.string.Error));
                // The error row is appended to the list that was cleared at the start of this
                // method.
                votingList.add(new VotingHeaders(errorText,"",new Intent(), VotingHeaders.HEADER_TYPE));
                start(true, 1000);
            }
        });
        // Runs as soon as post returns and needs votingAdapter to exist already, from an earlier
        // rebuild in downloadVotingList.
        votingAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // CLEAR_TOP removes any activities above an existing Navigation in the back stack, and
        // finish closes this screen as well.
        if (item.getItemId() == R.id.showMenu) {
            Intent intent = new Intent(SelectVoting.this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
