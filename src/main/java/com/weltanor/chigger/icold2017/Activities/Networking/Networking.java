/*
 * Lists conference participants read from the local database, filtered by the text in a search
 * field that the action bar shows and hides. printParticipants runs once in onCreate and again
 * after every edit of the field, each time building a new adapter. Each row opens
 * ParticipantActivity for that participant. The settings item opens a dialog that posts the user's
 * networking choice to the server and, only after the server succeeds, stores it locally. The
 * message item opens Conversation only when that locally stored flag is on.
 */
package com.weltanor.chigger.icold2017.Activities.Networking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.DifferentRowAdapter;
import com.weltanor.chigger.icold2017.Library.Recycler.Headers;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.User;
import com.weltanor.chigger.icold2017.Security.gConHttpResponseHandler;
import com.weltanor.chigger.icold2017.Security.gConParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Networking extends UpdateActivity {

    /**
     * Starts hidden and disabled or enabled depending on the layout; the search menu item toggles
     * its visibility, and its text drives the participant filter.
     */
    EditText search;
    TextView searchTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_networking);

        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_networking));
        search=(EditText)findViewById(R.id.searchText);
        searchTitle=(TextView)findViewById(R.id.searchtitle);

        searchTitle.setTypeface(fontText,Typeface.BOLD);
        search.setTypeface(fontText);




        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);



        // Fills the list before the text watcher is attached, using an empty search string.
        printParticipants("");

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every keystroke queries the database again and rebuilds the adapter.
                printParticipants(s.toString());

            }
        });
    }





    /**
     * Rebuilds the whole list from the database rows that match the search text and replaces the
     * RecyclerView's adapter and layout manager.
     */
    private void printParticipants(String search){


        List<Participant> participants = new ArrayList<>();

        try {
             // On SQLException the list stays empty, so the "nothing was found" row is shown
             // instead of an error.
             participants = database.getParticipantBySearchTextWithNetworking(search);
        } catch (SQLException e) {
            e.printStackTrace();
        }



        Intent intentParticipant;
        List<Headers> list = new ArrayList<>();
        SpannableString name;

        for (Participant participant : participants){
            // A new Intent per row so each row carries its own participant id under
            // "idParticipant".
            intentParticipant = new Intent(this,ParticipantActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("idParticipant", participant.getId());
            intentParticipant.putExtras(bundle);
            name = new SpannableString(participant.getNameOrder());

            list.add(new Headers(name,null, intentParticipant, Headers.SINGLE_BUTTON));

        }
        // When nothing matches, a single HEADER_TYPE row with no intent shows the "nothing was
        // found" text.
        if (list.isEmpty()){
            name = new SpannableString(getResources().getString(R.string.nothingWasFound));
            list.add(new Headers(name, null, null, Headers.HEADER_TYPE));
        }

        // Built with the activity as context, unlike Conversation, which passes the application
        // context.
        DifferentRowAdapter adapter = new DifferentRowAdapter(list,this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_networking, menu);
        return true;
    }

    /**
     * Throws SQLException, before the dialog shows, when the user's own participant record can't
     * be read. The checkbox starts from the locally stored networking flag.
     */
    public void openSetting() throws SQLException {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the cancel button or a successful save closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_networking_settings);
        // A transparent window background leaves only what the dialog layout draws itself visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        Typeface fontSymbol = Typeface.createFromAsset(getAssets(),"fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(),"fonts/ubuntu.ttf");
        LinearLayout cancelButton=(LinearLayout)dialog.findViewById(R.id.buttonStorno);
        LinearLayout sendButton=(LinearLayout)dialog.findViewById(R.id.buttonSend);



        TextView cancelIcon= (TextView)dialog.findViewById(R.id.stornoIcon);
        TextView cancelText=(TextView) dialog.findViewById(R.id.buttonStornoText);
        TextView sendIco= (TextView)dialog.findViewById(R.id.send);
        TextView sendText=(TextView) dialog.findViewById(R.id.buttonSendText);


        TextView networkText=(TextView) dialog.findViewById(R.id.networkingText);

        final CheckBox networkBox = (CheckBox)dialog.findViewById(R.id.networkingChecbox);


        TextView title = (TextView)dialog.findViewById(R.id.activation);


        title.setTypeface(fontText,Typeface.BOLD);

        cancelIcon.setTypeface(fontSymbol);
        cancelText.setTypeface(fontText);

        sendIco.setTypeface(fontSymbol);
        sendText.setTypeface(fontText);
        networkText.setTypeface(fontText);



        // Read before dialog.show, so a database failure here leaves no dialog on screen.
        Participant participant = database.getParticipant(User.getInstance().getId());
        networkBox.setChecked(participant.getNetworking());
        dialog.show();



        // Attaching listeners after show works because clicks are delivered later on the main
        // thread.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gConParams params = new gConParams();

                params.put("database",Communicator.DB);
                params.put("action","setNetworking");
                // The checkbox maps to "1" when checked and "0" otherwise; the same string is sent
                // to the server and later saved locally.
                String status ="0";
                if(networkBox.isChecked()){
                    status = "1";
                }

                params.put("networking",status);
                // The anonymous handler can only capture an effectively final variable, and status
                // is reassigned above, so it is copied here.
                final String finalStatus = status;
                client.post("https://www.eventapp.example/software/api/networking.php",params, new gConHttpResponseHandler(Networking.this.getApplicationContext()){
                    @Override
                    public void onSuccess(String s) {
                        // The base handler's onSuccess runs before the local update.
                        super.onSuccess(s);
                        Log.e("Mail-response",s);
                        try {
                            // The local flag changes only after the server reports success, so the
                            // message item's check reads a value the server accepted.
                            Networking.this.database.updateUserNetworking(User.getInstance().getId(), finalStatus);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            // The dialog stays open, so the change can be sent again.
                            Toast.makeText(Networking.this.getApplicationContext(),Networking.this.getResources().getString(R.string.Error),Toast.LENGTH_SHORT).show();
                            return;
                        }



                        // Reached only when the local update succeeded.
                        dialog.dismiss();
                        }

                    @Override
                    public void onFailure(int i, Throwable throwable, String s) {


                            // The dialog stays open and the local flag is unchanged, so the user
                            // can try again or cancel.
                            Toast.makeText(Networking.this.getApplicationContext(),Networking.this.getResources().getString(R.string.Error),Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        boolean handled;
        if (id == R.id.settings) {


            try {
                // If the participant record can't be read, the stack trace is printed and no
                // dialog appears, but the item still counts as handled.
                openSetting();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            handled = true;
        }
        else if (id == R.id.showMenu) {

            Intent intent = new Intent(this,Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            handled = true;
        }
        else if(id == R.id.search){

                    // Shows and focuses the field and forces the keyboard open; the other branch
                    // hides both, closes the keyboard, and resets the list.
                    if (search.getVisibility() == View.GONE) {
                        search.setVisibility(View.VISIBLE);
                        search.setEnabled(true);
                        search.requestFocus();

                        searchTitle.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(search, InputMethodManager.SHOW_FORCED);
                    } else {
                        search.setVisibility(View.GONE);
                        searchTitle.setVisibility(View.GONE);
                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(search.getWindowToken(), 0);


                        search.setEnabled(false);
                        // The text already typed stays in the hidden field; only the list is
                        // refilled with the empty-search result.
                        printParticipants("");
                        search.clearFocus();
                    }


            handled = true;
        }
        else if(id == R.id.message){
            try {
                // Reads the user's own participant record each time, so a change saved through the
                // settings dialog applies right away.
                if(database.getParticipant(User.getInstance().getId()).getNetworking()) {
                    Intent intent = new Intent(this, Conversation.class);
                    // CLEAR_TOP removes the activities above an existing Conversation, which
                    // (standard launch mode) is itself finished and created again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else{
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.MustHaveNetworking),Toast.LENGTH_SHORT).show();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Returns true whether the conversation opened, the toast appeared, or the database
            // read failed.
            handled = true;
        }
        else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard opened by the search toggle so it doesn't stay up after the activity
        // leaves the foreground.
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }
}
