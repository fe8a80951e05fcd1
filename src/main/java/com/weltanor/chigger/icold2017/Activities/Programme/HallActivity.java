/*
 * Shows the halls in use on one conference day as a vertical list of buttons, read from the
 * inherited database for the dayId passed in the launching intent. Each button starts the Sections
 * screen with that hall's id, the day id and the hall name as title. The options menu can finish
 * this screen, or jump to the navigation or search screen.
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
import com.weltanor.chigger.icold2017.Objects.Hall;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.ArrayList;

public class HallActivity extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // get the day ID
        Bundle b = getIntent().getExtras();
        // The launching intent must carry dayId and date; the date string becomes the screen
        // title.
        final long idDay = b.getLong("dayId");
        String date = b.getString("date");

        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(date);
        // The span covers the whole title, from 0 to its length, so the whole title is drawn in
        // the Ubuntu face; EXCLUSIVE_INCLUSIVE also extends it over any text appended at the end.
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall);

        ArrayList<Hall> halls = null;
        TextView selectDay = (TextView) findViewById(R.id.selectTextView);
        selectDay.setTypeface(fontText, Typeface.BOLD);


        try {
            // On an SQLException only the stack trace is printed, and halls keeps its initial
            // null.
            halls = database.getHallsByDayId(idDay);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with a 20 px bottom margin is shared by every hall button, so they are
        // spaced evenly.
        layoutParams.setMargins(0, 0, 0, 20);

        // A single Intent is reused by all buttons; each click overwrites the same three extras
        // before starting it, so the last click's values are the ones sent.
        final Intent i = new Intent(this, Sections.class);
        LinearLayout dayList = (LinearLayout) findViewById(R.id.dayList);

        for(final Hall hall : halls){
            // Inflating with a null root drops the layout's own root params, which is why explicit
            // params are set on the next line.
            View button = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            button.setLayoutParams(layoutParams);

            TextView icon = (TextView) button.findViewById(R.id.iconDay);
            TextView textHall = (TextView) button.findViewById(R.id.textDay);
            icon.setTypeface(fontSymbol);
            textHall.setTypeface(fontText);

            // A fixed glyph from the symbol font is shown as the button icon.
            icon.setText("n");
            textHall.setText(hall.getHallName());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ignored) {
                    Bundle b = new Bundle();
                    b.putLong("hallId", hall.getHallId());
                    b.putLong("dayId", idDay);
                    b.putString("title", hall.getHallName());
                    i.putExtras(b);
                    startActivity(i);
                }
            });

            dayList.addView(button);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hall, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP removes any activities above an existing Navigation instance in the task,
            // and finish() also drops this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // Items not handled here go to the superclass, whose return value is passed on.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
