/*
 * Lists every day from the database as a tappable row and sends each tap onward. Days whose hall
 * value is 0 open HallActivity with the date and day id; other days open Sections directly for
 * that hall. Rows are inflated from one shared layout, styled with two asset fonts and stacked in
 * the dayList container in the order the database returns them. The options menu leaves for the
 * navigation or search screen and finishes this one, so it does not stay behind them.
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
import com.weltanor.chigger.icold2017.Objects.Day;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The database field used below is not declared in this class and comes from UpdateActivity.
 */
public class ProgramActivity extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The symbol font draws each row icon from a single letter; the text font is applied to
        // the title, the heading and the row labels.
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_program));
        // The span runs from index 0 to the title's length, so the whole action bar title is drawn
        // in the text font.
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        //Date list buttons
        TextView selectDay = (TextView) findViewById(R.id.selectTextView);
        ArrayList<Day> allDays = null;
        try {
            allDays = database.getDays();
        } catch (SQLException e){
            e.printStackTrace();
        }
        // One Intent serves every row; each click calls putExtras with the same keys, which
        // replaces the date and dayId left by an earlier click.
        final Intent intent = new Intent (ProgramActivity.this, HallActivity.class);
        final LinearLayout dayList = (LinearLayout) findViewById(R.id.dayList);
        //Layout info for programbuttons
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row shares this params object, which gives it full width and a 20 pixel bottom
        // margin that separates the stacked rows.
        layoutParams.setMargins(0, 0, 0, 20);
        selectDay.setTypeface(fontText, Typeface.BOLD);

        for (final Day day : allDays){

            // No parent is given to the inflater, so the root layout params from the XML are not
            // applied and the ones set on the next line take their place.
            View button = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            //create new linear layout with text and icon and everything

            //Connect buttons with information from xml
            button.setLayoutParams(layoutParams);
            TextView icon = (TextView) button.findViewById(R.id.iconDay);
            TextView textDay = (TextView) button.findViewById(R.id.textDay);

            //Set fonts for button
            icon.setTypeface(fontSymbol);
            textDay.setTypeface(fontText);

            //Set symbol from date to button
            icon.setText("n");

            //Set text to date
            textDay.setText(day.getText() + " - " + day.getDayOfWeek());

            //On press open the halls of the day, or the sessions if the day has a single hall
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A hall value of 0 sends the day to HallActivity, passing its date text for
                    // display and its id for the lookup there.
                    if (day.getHall() == 0)
                    {
                        Bundle b = new Bundle();
                        b.putString("date", day.getText());
                        b.putLong("dayId", day.getId());
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                    else
                    {
                        try {
                            Bundle b = new Bundle();
                            // The hall name is read at tap time, not when the rows are built; if
                            // that lookup throws, the error is printed and no screen opens.
                            b.putString("title", database.getHallNameById(day.getHall()));
                            b.putLong("dayId", day.getId());
                            b.putLong("hallId", day.getHall());
                            Intent i = new Intent(ProgramActivity.this, Sections.class);
                            i.putExtras(b);
                            startActivity(i);
                        } catch (SQLException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Rows are appended in the order getDays returned them.
            dayList.addView(button);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_program, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each menu target is started with CLEAR_TOP, which brings back an existing instance in
        // the task and removes the activities above it; this screen then finishes.
        if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else if (id == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else{
            // Unhandled items go to the superclass and its result is returned; the handled
            // branches fall through to return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
