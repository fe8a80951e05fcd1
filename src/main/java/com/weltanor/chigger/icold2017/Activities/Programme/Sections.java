/*
 * Shows the sessions of one day in one hall as a column of rows, each with an icon, a name and a
 * time. The day and hall ids come from the launching Intent, and so does the title. Sessions of
 * type "b" are drawn as greyed, disabled break rows; every other row opens SessionInfo with its
 * session id. The options menu can close this screen or replace it with the navigation or search
 * screen.
 */
package com.weltanor.chigger.icold2017.Activities.Programme;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Session_list;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.ArrayList;

public class Sections extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sections);

        //Fonts
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        //Variables
        Long idDay = 5L, idHall = 5L;
        String titleText;

        //Get bundle
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            idDay = b.getLong("dayId");
            idHall = b.getLong("hallId");
            // ProgramActivity puts the hall name it looked up for the day under this key.
            titleText = b.getString("title");
        }
        else
        {
            // Without extras the title falls back to this fixed text, and the ids keep their
            // starting values.
            titleText = "Program";
        }

        //Activity Title
        SpannableStringBuilder title = new SpannableStringBuilder(titleText);
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        //Top textview
        TextView selectText = (TextView) findViewById(R.id.selectTextView);
        selectText.setTypeface(fontText, Typeface.BOLD);

        //ArrayLists for later use
        ArrayList<Session_list> sessions = null;
        try {
            // Rows follow the order of the list returned for this day and hall pair.
            sessions = database.getSessionListByDayAndHall(idDay, idHall);
        }catch (SQLException e){
            e.printStackTrace();}

        //Layout info for buttons
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // All session rows share this params object: full width with a 20 pixel bottom margin.
        layoutParams.setMargins(0, 0, 0, 20);

        // One Intent serves every row; each click overwrites its sessionId extra before
        // SessionInfo is started.
        final Intent intent = new Intent (Sections.this, SessionInfo.class);
        TextView selectTv = (TextView) findViewById(R.id.selectTextView);
        selectTv.setTypeface(fontText, Typeface.BOLD);
        LinearLayout sessionList = (LinearLayout) findViewById(R.id.sessionList);

        for (final Session_list session : sessions){

            //create new linear layout with text and icon and everything
            View button = LayoutInflater.from(this).inflate(R.layout.session_button, null, false);

            //Connect buttons with information from xml
            button.setLayoutParams(layoutParams);
            TextView icon = (TextView) button.findViewById(R.id.iconTV);
            TextView textName = (TextView) button.findViewById(R.id.textTV);
            TextView textTime = (TextView) button.findViewById(R.id.timeTV);

            //Set fonts for button
            icon.setTypeface(fontSymbol);
            textName.setTypeface(fontText);
            textTime.setTypeface(fontTextItalic);

            //Set symbol to button
            icon.setText("i");
            // Two pixels of padding on every side of the icon glyph.
            icon.setPadding(2,2,2,2);

            //Set text to session name and time
            textName.setText(session.getName());
            textTime.setText(session.getTime() + " ");

            // Breaks are shown greyed out and cannot be opened
            if (session.getType().equals("b")) {
                icon.setText("c");
                icon.setTextColor (getResources().getColor(R.color.BreakText));
                textName.setTextColor (getResources().getColor(R.color.BreakText));
                textTime.setTextColor (getResources().getColor(R.color.BreakText));
                button.setBackgroundResource(R.drawable.radius_break);
                button.setEnabled(false);}

            //On press on button go to session info screen
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a fresh Bundle from the session captured by this row's
                    // listener.
                    final Bundle b = new Bundle();
                    b.putLong("sessionId", session.getId());
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            sessionList.addView(button);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sections, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
        }
        else if (id == R.id.showMenu){
            Intent intent = new Intent (this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.search){
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else{
            // Other items are passed to the superclass; every handled item returns true below.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
