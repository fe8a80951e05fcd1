/*
 * Shows the user's personal programme as a list that is rebuilt every time the screen resumes. The
 * rows come from database.getPersonalList() and are grouped under day headers. Each presentation's
 * start is compared with the end of the row before it. When it starts before that row ends, its
 * button uses an alert layout instead of the normal one. Tapping a row opens PresentationsActivity
 * for that presentation, and the toolbar menu can jump back to Navigation.
 */
package com.weltanor.chigger.icold2017.Activities.Programme;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Presentation;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Personal extends UpdateActivity {

    private TextView valueTV;
    private Button valueB;
    private LinearLayout myLInearLayout;
    /**
     * Holds the day-plus-weekday text of the last header added. It is compared with each
     * presentation to decide whether a new header row is needed, and it is cleared at the start of
     * onResume.
     */
    String day;

/**
* Calls some functions on activity start.
*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
    }

    @Override
    protected void onResume() {
        // The whole list is built here rather than in onCreate. Returning from
        // PresentationsActivity after adding or removing an item therefore shows the current
        // personal list.
        super.onResume();

        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        final Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");
        // The span covers the whole title, from index 0 to its length, so the entire action bar
        // title is drawn in the Ubuntu font.
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.title_activity_personal));
        title.setSpan (
                new CustomTypefaceSpan("", fontText), 0, title.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        setTitle(title);

        // Resetting the header tracker makes the first presentation of each rebuild always get a
        // day header, even if the previous build ended on the same day.
        day = "";
        try {
            // A failure here jumps to the SQLException handler at the end, so the screen keeps
            // whatever views it already had.
            final List<Presentation> presentations = database.getPersonalList();
            LinearLayout.LayoutParams params;
            LinearLayout allpersonal = (LinearLayout) findViewById(R.id.allpersonal);
            // Clears the rows of the previous resume; without this each onResume would append a
            // second copy of the list.
            allpersonal.removeAllViews();
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 0, 20);
            // With an empty list, only a single message row is shown, since the loop below then
            // runs zero times.
            if (presentations.isEmpty()) {
                final View emptyRow = LayoutInflater.from(this).inflate(R.layout.personal_text_view, null, false);
                TextView titleDay = (TextView) emptyRow.findViewById(R.id.dayTitle);
                emptyRow.setLayoutParams(params);
                titleDay.setTypeface(fontText, Typeface.BOLD);
                titleDay.setText(getResources().getString(R.string.nothingInPersonal));
                allpersonal.addView(emptyRow);
            }


            // Fixed early time used as the "end of the previous presentation" before the first
            // one, so the first row is not flagged unless its start parses to an even earlier
            // time.
            String initialEnd = "00:00-01.01.1990";
            // The pattern is hour:minute, a dash, then day.month.year, and every time string below
            // must match it to parse.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm-dd.MM.yyyy");
            Date previousEnd = sdf.parse(initialEnd);

            // Carries the overlap result from the parse block to the layout choice. If parsing
            // fails for a row, it keeps the value from the row before.
            Boolean alert = false;

            for (final Presentation presentation : presentations) {

                // A header is added whenever this text differs from the previous row's. Rows fall
                // under one header per day only as far as getPersonalList() returns them ordered
                // by day.
                String dayHeader = presentation.getDay()+"  "+presentation.getDayOfWeek();
                if(!day.equals(dayHeader)){
                    final View dayHeaderRow = LayoutInflater.from(this).inflate(R.layout.personal_text_view, null, false);
                    TextView titleDay = (TextView) dayHeaderRow.findViewById(R.id.dayTitle);
                    dayHeaderRow.setLayoutParams(params);
                    titleDay.setTypeface(fontText, Typeface.BOLD);
                    titleDay.setText(presentation.getDay()+"  "+presentation.getDayOfWeek());
                    day = dayHeader;
                    allpersonal.addView(dayHeaderRow);
                }

                // Joins the time and the day, for example "09:00" and a day in dd.MM.yyyy form
                // give "09:00-" followed by that day. This only parses if getDay() uses that form
                // and the time uses HH:mm.
                String dtStart = presentation.getTime_from()+"-"+presentation.getDay();
                String dtStop = presentation.getTime_to()+"-"+presentation.getDay();
                try {
                    Date start = sdf.parse(dtStart);
                    Date end = sdf.parse(dtStop);
                    System.out.println(start);
                    Log.e("TimeFrom", start.toString());
                    System.out.println(end);
                    Log.e("TimeTo", end.toString());
                    // Equal times count as no overlap. If the previous row ends at 10:30, a start
                    // of 10:30 gives compareTo 0 and no alert, while a start of 10:15 gives a
                    // positive result and sets alert.
                    if(previousEnd.compareTo(start)<=0){
                        Log.e("vysledek", "Time From je dříve.");
                        alert = false;
                    }else{
                        alert = true;
                    }
                    // Only the immediately preceding row's end is kept, so each presentation is
                    // checked against its predecessor in list order, not against all earlier ones.
                    previousEnd = end;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both branches build the same row with the same text, fonts and click target;
                // only the inflated layout differs.
                if(alert){
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    params.setMargins(0, 0, 0, 20);
                    // Alert layout for a presentation that starts before the previous one ends; it
                    // must contain the iconTV, textTV and timeTV views looked up below.
                    View button = LayoutInflater.from(this).inflate(R.layout.session_button_alert, null, false);
                    button.setLayoutParams(params);
                    TextView icon = (TextView) button.findViewById(R.id.iconTV);
                    final TextView textName = (TextView) button.findViewById(R.id.textTV);
                    TextView textTime = (TextView) button.findViewById(R.id.timeTV);
                    icon.setTypeface(fontSymbol);
                    textName.setTypeface(fontText);
                    textTime.setTypeface(fontTextItalic);
                    icon.setText("i");
                    icon.setPadding(2,2,2,2);
                    textName.setText(presentation.getName());
                    // getTime() gives "HH:mm (N ", so the row reads e.g. "10:30 (20 min) - Hall".
                    textTime.setText(presentation.getTime() + getResources().getString(R.string.Minutes) + ") - " + presentation.getHall_name());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent presentationIntent= new Intent(Personal.this, PresentationsActivity.class);
                            Bundle b = new Bundle();
                            // The key "presentationId" is the one PresentationsActivity reads back
                            // with getLong in its onCreate.
                            b.putLong("presentationId", presentation.getId()); //Your id
                            presentationIntent.putExtras(b); //Put your id to your next Intent
                            startActivity(presentationIntent);

                        }
                    });
                    allpersonal.addView(button);
                }else{
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    params.setMargins(0, 0, 0, 20);
                    // Normal layout for a presentation with no overlap; it must contain the same
                    // three view ids as the alert layout.
                    View button = LayoutInflater.from(this).inflate(R.layout.session_button, null, false);
                    button.setLayoutParams(params);
                    TextView icon = (TextView) button.findViewById(R.id.iconTV);
                    final TextView textName = (TextView) button.findViewById(R.id.textTV);
                    TextView textTime = (TextView) button.findViewById(R.id.timeTV);
                    icon.setTypeface(fontSymbol);
                    textName.setTypeface(fontText);
                    textTime.setTypeface(fontTextItalic);
                    icon.setText("i");
                    icon.setPadding(2,2,2,2);
                    textName.setText(presentation.getName());
                    textTime.setText(presentation.getTime() + getResources().getString(R.string.Minutes) + ") - " + presentation.getHall_name());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent presentationIntent= new Intent(Personal.this, PresentationsActivity.class);
                            Bundle b = new Bundle();
                            b.putLong("presentationId", presentation.getId()); //Your id
                            presentationIntent.putExtras(b); //Put your id to your next Intent
                            startActivity(presentationIntent);

                        }
                    });
                    allpersonal.addView(button);
                }


            }




        } catch (SQLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

/**
* Creates options menu.
*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_personal, menu);
        return true;
    }

/**
* On options item selected.
*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        // handled is final and is assigned exactly once on every path, either true for showMenu or
        // whatever the superclass returns.
        switch (item.getItemId()) {

            case R.id.showMenu:
                Intent intent = new Intent(this, Navigation.class);
                // CLEAR_TOP removes activities stacked above an existing Navigation instance, and
                // finish() removes this screen too, so Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return (handled);
    }
}
