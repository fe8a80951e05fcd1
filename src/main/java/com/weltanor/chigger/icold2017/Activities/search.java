/*
 * Builds the search form, where the user types a query and toggles four categories: programme,
 * posters, participants and institutions. Each toggle keeps its state as the text of its check
 * view, "e" for selected and "f" for unselected, drawn in the symbol font, and each tap on the
 * surrounding button flips that text and its colour. The search button reads the four check texts
 * and the typed query and starts SearchResult with them once the query has at least two
 * characters. The menu can close the screen, open Navigation or open a new search screen.
 */
package com.weltanor.chigger.icold2017.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;

public class search extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Two fonts are loaded: the symbol font for the check marks and the search icon, and the
        // text font for the labels and the input.
        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.search));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        /**
         * I get elements from XML resource
         */
        final TextView searchTitle = (TextView) findViewById(R.id.searchTitle);
        final TextView searchInTitle = (TextView) findViewById(R.id.searchInTitle);
        final TextView programmeBtnCheck = (TextView) findViewById(R.id.programButtonCheck);
        final TextView programmeText = (TextView) findViewById(R.id.programButtonText);
        final TextView postersBtnCheck = (TextView) findViewById(R.id.posterButtonCheck);
        final TextView postersText = (TextView) findViewById(R.id.posterButtonText);
        final TextView participantsBtnCheck = (TextView) findViewById(R.id.participantButtonCheck);
        final TextView participantText = (TextView) findViewById(R.id.participantButtonText);
        final TextView institutionsBtnCheck = (TextView) findViewById(R.id.institutionButtonCheck);
        final TextView institutionsText = (TextView) findViewById(R.id.institutionButtonText);
        final TextView searchButtonText = (TextView) findViewById(R.id.buttonSearchText);
        final LinearLayout buttonSearch = (LinearLayout) findViewById(R.id.buttonSearch);
        final LinearLayout buttonProgram = (LinearLayout) findViewById(R.id.programBtn);
        final LinearLayout buttonPoster = (LinearLayout) findViewById(R.id.posterBtn);
        final LinearLayout buttonParticipant = (LinearLayout) findViewById(R.id.participantBtn);
        final LinearLayout buttonInstitution = (LinearLayout) findViewById(R.id.institutionBtn);
        final EditText whatSearch = (EditText) findViewById(R.id.whatSearch);
        final TextView searchIcon = (TextView) findViewById(R.id.searchIcon);

        /**
         * Set Typeface
         */
        searchInTitle.setTypeface(fontText, Typeface.BOLD);
        searchTitle.setTypeface(fontText, Typeface.BOLD);

        // The check views use the symbol font because the letters they hold are shown as symbols.
        programmeBtnCheck.setTypeface(fontSymbol);
        programmeText.setTypeface(fontText);
        postersText.setTypeface(fontText);
        participantText.setTypeface(fontText);
        institutionsText.setTypeface(fontText);
        searchButtonText.setTypeface(fontText);

        postersBtnCheck.setTypeface(fontSymbol);

        participantsBtnCheck.setTypeface(fontSymbol);

        institutionsBtnCheck.setTypeface(fontSymbol);

        whatSearch.setTypeface(fontText);
        searchIcon.setTypeface(fontSymbol);
        // Only the left padding and a small bottom padding are set; the top and right paddings are
        // zero.
        whatSearch.setPadding(20, 0, 0, 5);


        /**
         * Button what to do after click on each button
         */
        buttonProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any text other than "f", including whatever the layout starts with, counts as
                // selected here, so that the first tap turns it to "f", unselected.
                if (programmeBtnCheck.getText().equals("f")) {
                    programmeBtnCheck.setText("e");
                    programmeBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    programmeBtnCheck.setText("f");
                    programmeBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }
            }
        });
        
        // The three listeners below follow the same flip between "e" and "f" for their own check
        // views.
        buttonPoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (postersBtnCheck.getText().equals("f")) {
                    postersBtnCheck.setText("e");
                    postersBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    postersBtnCheck.setText("f");
                    postersBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }
            }
        });

        buttonParticipant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (participantsBtnCheck.getText().equals("f")) {
                    participantsBtnCheck.setText("e");
                    participantsBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    participantsBtnCheck.setText("f");
                    participantsBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }
            }
        });

        buttonInstitution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (institutionsBtnCheck.getText().equals("f")) {
                    institutionsBtnCheck.setText("e");
                    institutionsBtnCheck.setTextColor(getResources().getColor(R.color.globalChecked));
                } else {
                    institutionsBtnCheck.setText("f");
                    institutionsBtnCheck.setTextColor(getResources().getColor(R.color.globalUnchecked));
                }
            }
        });

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchText = whatSearch.getText().toString();
                // Queries shorter than two characters, including an empty one, only show a toast.
                // Spaces count as characters.
                if (searchText.length() < 2) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.YouMustInputText), Toast.LENGTH_SHORT).show();
                } else {
                    // Each flag starts as false and turns true only when its check view holds
                    // exactly "e".
                    Boolean institution = false;
                    Boolean posters = false;
                    Boolean participant = false;
                    Boolean programme = false;
                    if (institutionsBtnCheck.getText().equals("e")) {
                        institution = true;
                    }
                    if (postersBtnCheck.getText().equals("e")) {
                        posters = true;
                    }
                    if (participantsBtnCheck.getText().equals("e")) {
                        participant = true;
                    }
                    if (programmeBtnCheck.getText().equals("e")) {
                        programme = true;
                    }
                    // The query is sent as typed; it is not trimmed or otherwise changed.
                    Intent intent = new Intent(search.this,
                            SearchResult.class);
                    Bundle b = new Bundle();
                    // The four flags and the query travel as extras under these keys, so the
                    // screen that receives them has to read the same names.
                    b.putBoolean("institution", institution);
                    b.putBoolean("posters", posters);
                    b.putBoolean("participant", participant);
                    b.putBoolean("programme", programme);
                    b.putString("whatSearch", searchText);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;

        // goBack only closes this screen and returns to the one below it.
        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Navigation screen forward and closes the
            // screens above it, and this screen is finished too.
            Intent intent = new Intent(search.this,
                    Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.search) {
            // Opening a new search screen and finishing this one makes the form start again from
            // its layout's initial state.
            Intent intent = new Intent(search.this,
                    search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Items not handled here are passed to UpdateActivity, and its return value is
            // reported.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
