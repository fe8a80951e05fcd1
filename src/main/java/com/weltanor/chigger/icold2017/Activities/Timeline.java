/*
 * Shows one conference day as a horizontal timeline, with a row of hour labels across the top, one
 * row of session boxes per hall below it, and a row of day buttons for switching days. onCreate
 * sizes the fixed strips from the screen height and ties the hour row and the session area
 * together, so that they scroll as one through the shared scrollX. It then loads the days from the
 * database and builds the timeline for the day whose date matches today, or else for the first
 * day. buildTimeline clears and refills the three layouts from database queries, turning every
 * minute into multiplier pixels, and when the shown day is today it calls scroll to move the
 * session area to the current time. Tapping a session box that is not a break opens SessionInfo
 * for that session.
 */
package com.weltanor.chigger.icold2017.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.weltanor.chigger.icold2017.Activities.Programme.SessionInfo;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Day;
import com.weltanor.chigger.icold2017.Objects.Session;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Timeline extends UpdateActivity {

    /**
     * Width in pixels of one minute on the timeline
     */
    int multiplier = 6;

    /**
     * Height of hall title
     */
    int hallTitleHeight = 22;

    /**
     * Height of timeline section
     */
    int sessionHeight = 150;

    /**
     * Height of day switcher
     */
    int daySwitcherHeight = 90;

    /**
     * Height of timeline title
     */
    int timeTitleHeight = 40;
    /**
     * My application Typeface
     */
    Typeface fontText;
    /**
     * Convert datetime object to <hh:mm> string
     */
    DateFormat dateFormat;
    /**
     * Height of current display
     */
    int height;
    /**
     * LinearLayout with sections scrollview
     */
    LinearLayout sectionLayout;
    /**
     * LinearLayout with hall titles
     */
    LinearLayout hallLayout;
    /**
     * LinearLayout with time titles
     */
    LinearLayout timeLayout;
    /**
     * Horizontal scrollview with timeline titles
     */
    HorizontalScrollView timeScroll;
    /**
     * Horizontal scrollview with timeline sections
     */
    HorizontalScrollView sectionScroll;
    /**
     * Scroll position that the hour row and the session area both show
     */
    int scrollX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        // Converts the default sp sizes to pixels for this screen's density and font scale, so a
        // scale of 2 turns 22 sp into 44 pixels.
        hallTitleHeight = this.convertSpToPixels(hallTitleHeight);
        timeTitleHeight = this.convertSpToPixels(timeTitleHeight);

        /**
         * Set applcation font to Typeface
         */
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_timeline));
        title.setSpan(new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        /**
         * Layout where I add day switcher
         */
        final TableRow daySwitcher = (TableRow) findViewById(R.id.daySwitcher);

        /**
         * Height of display
         */
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The usable display height in pixels is kept in this field because buildTimeline also
        // sizes its hour label text from it.
        height = size.y;

        /**
         * Calculate heights by display height
         */
        timeTitleHeight = getIntFromRatio(height, 0.05);
        // Each size is a share of the screen height. On a 1920-pixel screen the time title gets 96
        // pixels, a session row 192 and the day switcher 115, since 1920 * 0.06 = 115.2 is
        // truncated.
        sessionHeight = getIntFromRatio(height, 0.1);
        daySwitcherHeight = getIntFromRatio(height, 0.06);

        /**
         * Load sectionLayout from XML
         */
        sectionLayout = (LinearLayout) findViewById(R.id.sectionScroll);

        /**
         * Load hallLayout from XML
         */
        hallLayout = (LinearLayout) findViewById(R.id.hallScroll);

        /**
         * Load timeLayout from XML
         */
        timeLayout = (LinearLayout) findViewById(R.id.timeScroll);

        /**
         * Load time horizontal scrollview
         */
        timeScroll = (HorizontalScrollView) findViewById(R.id.timeHorizontal);

        /**
         * Load session horizontal scrollview
         */
        sectionScroll = (HorizontalScrollView) findViewById(R.id.sectionHorizontal);

        /**
         * Init formater
         */
        dateFormat = new SimpleDateFormat("HH:mm");

        /**
         * Horizontal scroll will have no scrollbar
         */
        timeScroll.setHorizontalScrollBarEnabled(false);
        sectionScroll.setHorizontalScrollBarEnabled(false);

        /**
         * Push the timeline body below the fixed day switcher and time titles
         */
        RelativeLayout.LayoutParams timelineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin is the sum of the two strip heights, 96 + 115 = 211 pixels on a
        // 1920-pixel screen, so the body starts just below both strips.
        timelineParams.setMargins(0,timeTitleHeight + daySwitcherHeight,0,0);
        findViewById(R.id.timelineBody).setLayoutParams(timelineParams);

        /**
         * These listeners will check changes in scroll layout
         */
        sectionScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The two listeners mirror each other's scroll position through scrollX, the
                // position both show. Setting the same x again gives no further change, so the
                // pair settles instead of looping.
                int x = sectionScroll.getScrollX();
                // Only a moved session area moves the hour row, so a drag of the hour row is kept.
                if (x != scrollX) {
                    scrollX = x;
                    timeScroll.setScrollX(x);
                }
            }
        });

        // This is the mirror of the listener above: a drag of the hour row carries the session
        // area along with it.
        timeScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int x = timeScroll.getScrollX();
                // Comparing with scrollX stops the echo that sectionScroll.setScrollX would send
                // back through the other listener.
                if (x != scrollX) {
                    scrollX = x;
                    sectionScroll.setScrollX(x);
                }
            }
        });

        /**
         * Fill day switcher with day buttons
         */
        try {
            // If this query throws, the catch below shows an error toast, and neither day buttons
            // nor a timeline are built.
            final ArrayList<Day> days = database.getDays();

            /**
             * Open current day
             */
            int currentDayIndex = 0;
            // Each day's date string is compared with today's date in dd.MM. form, such as 05.07.,
            // which has no year. If no day matches, the index stays 0 and the first day opens.
            for (final Day day: days){
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.");
                String currentDay = sdf.format(new Date());
                if (day.getDate().equals(currentDay)){
                    currentDayIndex = days.indexOf(day);
                }
            }

            for (final Day day : days){

                /**
                 * I add new button for each day
                 */
                final TableRow.LayoutParams params = new TableRow.LayoutParams(
                        0, daySwitcherHeight);
                // A width of 0 with weight 1 gives every day button an equal share of the row, so
                // with four days each button takes a quarter of it.
                params.weight = 1.0f;

                /**
                 * Info about particular day
                 */
                final TextView dayButton = new TextView(this);
                dayButton.setLayoutParams(params);
                dayButton.setText(day.getDate());
                dayButton.setTypeface(this.fontText);
                dayButton.setTextSize(15);
                dayButton.setPadding(10,0,10,0);
                dayButton.setGravity(Gravity.CENTER);
                // Only the day that opens at start gets the selected look; every other button
                // starts unselected.
                if (days.indexOf(day) == currentDayIndex){
                    dayButton.setTextColor(getResources().getColor(R.color.TextDefault));
                    dayButton.setBackgroundResource(R.drawable.switched_button);
                } else{
                    dayButton.setTextColor(getResources().getColor(R.color.ButtonText));
                    dayButton.setBackgroundResource(R.drawable.un_switched_button);
                }

                /**
                 * Actions what to do with switching
                 */
                dayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The tapped day is rebuilt first, and then every button in the switcher
                        // is set back to the unselected look before the tapped one, v, is marked
                        // as selected.
                        buildTimeline(day.getId(),day.getDate());

                        /**
                         * Reset colors and states
                         */
                        for (int i=0;i<daySwitcher.getChildCount();i++){
                            // The cast expects each child of the switcher to be a TextView, as the
                            // day buttons added in the loop above are.
                            TextView currentButton = (TextView) daySwitcher.getChildAt(i);
                            currentButton.setBackgroundResource(R.drawable.un_switched_button);
                            currentButton.setGravity(Gravity.CENTER);
                            currentButton.setPadding(10,0,0,0);
                            currentButton.setTextColor(getResources().getColor(R.color.ButtonText));
                        }

                        ((TextView) v).setTextColor(getResources().getColor(R.color.TextDefault));
                        v.setBackgroundResource(R.drawable.switched_button);
                    }
                });
                daySwitcher.addView(dayButton);

            }

            // With no days there is only a toast, and the three timeline layouts stay empty.
            if (days.isEmpty()){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.YouDontHAveData), Toast.LENGTH_SHORT).show();
            } else{
                // The first build uses the same index as the highlighted button, so the selected
                // button and the timeline shown match from the start.
                buildTimeline(days.get(currentDayIndex).getId(),days.get(currentDayIndex).getDate());
            }

        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Function build timeline
     * I have here TImeline, scrolviews, section boxes
     *
     * @param idDay       Id of the day to build the timeline for
     * @param date        Date of the day as dd.MM.
     */
    public void buildTimeline(final Long idDay, final String date) {
        // The dialog is closed on the two normal paths at the end, and after a SQLException or
        // ParseException, which leaves the timeline half built.
        showProgressDialog(true);
        try {

            // All three layouts are emptied first, so switching days replaces the previous
            // timeline instead of appending to it.
            timeLayout.removeAllViews();
            hallLayout.removeAllViews();
            sectionLayout.removeAllViews();
            // Only the hour of this time is used for the ruler, which always starts at that full
            // hour.
            Date beginningOfTheDay = database.getTimelineFirstSessionTime(idDay);
            List<String> hallList = database.getHallListByDay(idDay);
            // This array is indexed by the same i as hallList in the loop below, so the two lists
            // have to come back in the same order.
            Long[] idHallList = database.getArrayIdHall(idDay);

            //--------- Build timelineRow - fill with times
            LinearLayout timeRow = new LinearLayout(this);

            // Twelve hour labels are built, counting from the first session's hour. A first
            // session at 08:40 gives labels 8:00 through 19:00.
            for (int j = 0; j < 12; j++) {

                ImageView timeBackground = new ImageView(this);
                RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                timeParams.setMargins(0, 0, 0, 0);
                timeBackground.setLayoutParams(timeParams);
                timeBackground.setBackgroundResource(R.drawable.timelinehour);
                // The first two characters of the HH:mm text give the starting hour, for example 8
                // from 08:40, and j adds the offset of each label.
                final int time = Integer.valueOf(dateFormat.format(beginningOfTheDay).substring(0, 2)) + j;

                /**
                 * Time container
                 */
                RelativeLayout timeTag = new RelativeLayout(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        60 * multiplier - 1,
                        timeTitleHeight);
                params.setMargins(0, 0, 0, 0);
                timeTag.setLayoutParams(params);

                /**
                 * Time 00:00
                 */
                TextView full = new TextView(this);
                RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The full-hour text sits one minute, 6 pixels, in from the left edge of its
                // label. The half-hour text further down sits at 31 minutes, 186 pixels, one
                // minute past the 180-pixel midpoint.
                fullParams.setMargins(1 * multiplier, 25, 0, 0);
                full.setTypeface(this.fontText, Typeface.BOLD);
                full.setTextColor(getResources().getColor(R.color.TextDefault));
                full.setLayoutParams(fullParams);
                full.setText(time + ":00");
                // The text sizes are shares of the screen height, so on a 1920-pixel screen the
                // full hour is drawn at 38 pixels and the half hour at 28.
                full.setTextSize(TypedValue.COMPLEX_UNIT_PX, getIntFromRatio(height, 0.02));

                /**
                 * Time 00:30
                 */
                TextView half = new TextView(this);
                RelativeLayout.LayoutParams halfParams = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                halfParams.setMargins(31 * multiplier, 35, 0, 0);
                half.setLayoutParams(halfParams);
                half.setTypeface(this.fontText);
                half.setText(time + ":30");
                half.setTextSize(TypedValue.COMPLEX_UNIT_PX, getIntFromRatio(height, 0.015));
                half.setTextColor(getResources().getColor(R.color.TextDefault));
                
                timeTag.addView(timeBackground);
                timeTag.addView(half);
                timeTag.addView(full);
                timeRow.addView(timeTag);
            }

            /**
             * Put the time row into the time layout
             */
            timeLayout.addView(timeRow);

            //--------- End of building timelineRow

            /**
             * Fill hallRow by halls
             */
            for (int i = 0; i < hallList.size(); i++) {
                /**
                 * Row of sessions for this hall
                 */
                LinearLayout sectionsRow = new LinearLayout(this);
                sectionsRow.setBaselineAligned(false);

                //--------- Build hallRow - fill with hall
                TextView hallTag = new TextView(Timeline.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        hallTitleHeight);
                // The first hall label has no top margin. Each later label is pushed down by
                // sessionHeight + 5, so it lines up with the session row built in the same pass,
                // whose boxes carry a top margin of hallTitleHeight, plus 5 after the first row.
                if (i == 0){
                    params.setMargins(10, 0, 0, 0);
                } else{
                    params.setMargins(10, sessionHeight+5, 0, 0);
                }
                hallTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                hallTag.setLayoutParams(params);
                hallTag.setTextColor(getResources().getColor(R.color.TextDefault));
                hallTag.setText(hallList.get(i));
                hallTag.setTypeface(this.fontText, Typeface.BOLD);
                hallLayout.addView(hallTag);
                //---------- Build hall row
                List<Session> sessionList = database.getTimelineSessions(idDay,idHallList[i]);

                // The gaps below are measured between neighbouring entries of this list, so the
                // order of the list decides where each box lands.
                for (int j=0;j<sessionList.size();j++){
                    final Session currentSession = sessionList.get(j);
                    TextView sectionTag = new TextView(Timeline.this);
                    final int lengthMinutes = currentSession.getLength();

                    // A box's width is its length times multiplier, so a 90-minute session is 540
                    // pixels wide.
                    LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(
                            lengthMinutes*multiplier,
                            sessionHeight);
                    int breakLength;
                    // The first box is offset from the ruler's full hour: with the ruler at 8:00
                    // and a session at 09:15, the gap is 75 minutes, or 450 pixels.
                    if (j == 0){
                        breakLength = Math.abs(Long.valueOf((dateFormat.parse(currentSession.getTimeFrom()).getTime() - dateFormat.parse(dateFormat.format(beginningOfTheDay).substring(0, 2) + ":00").getTime()) / (60 * 1000)).intValue());
                    }else{
                        // Each later box is offset by the gap after the previous session: one that
                        // ends at 10:45, followed by one that starts at 11:00, gives 15 minutes,
                        // or 90 pixels.
                        Date sessionStart = dateFormat.parse(currentSession.getTimeFrom());
                        breakLength = Math.abs(Long.valueOf((dateFormat.parse(sessionList.get(j-1).getTimeTo()).getTime() - sessionStart.getTime()) / (60 * 1000)).intValue());
                    }
                    if (i == 0){
                        sectionParams.setMargins(breakLength*multiplier, hallTitleHeight, 0, 0);
                    } else{
                        sectionParams.setMargins(breakLength*multiplier, hallTitleHeight+5, 0, 0);
                    }
                    sectionTag.setLayoutParams(sectionParams);
                    sectionTag.setGravity(Gravity.CENTER);
                    sectionTag.setBackgroundResource(R.drawable.timeline_session);
                    sectionTag.setBackgroundResource(R.drawable.timeline_session);
                    // mutate() gives this box its own drawable state, so colouring it does not
                    // recolour other boxes that use the same resource. The cast needs
                    // timeline_session to load as a GradientDrawable.
                    GradientDrawable drawable = (GradientDrawable) sectionTag.getBackground().mutate();
                    drawable.setColor(currentSession.getTimeline());

                    int color = currentSession.getTimeline();
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);

                    // The text colour follows the mean of the three colour channels. A colour of
                    // (200, 40, 40) averages 93 and gets white text, while (240, 220, 120)
                    // averages 193 and gets black.
                    int average = (red+green+blue)/3;
                    if (average < 150){
                        sectionTag.setTextColor(Color.WHITE);
                    } else {
                        sectionTag.setTextColor(Color.BLACK);
                    }
                    
                    String timeOfSection = currentSession.getTime();
                    String nameOfSection = currentSession.getName();
                    // Sessions shorter than 29 minutes, at most 168 pixels wide, are drawn with no
                    // text.
                    if (lengthMinutes < 29){
                        sectionTag.setText("");
                    } else {
                        sectionTag.setText(timeOfSection+"\n"+nameOfSection);
                    }
                    sectionTag.setTextSize(12);
                    sectionTag.setTypeface(this.fontText);

                    sectionsRow.addView(sectionTag);

                    /**
                     * Open session info on click, except for breaks
                     */
                    if (!currentSession.getType().equals("b")){
                        // Only sessions whose type is not "b" get a click listener, so taps on the
                        // others do nothing.
                        sectionTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Timeline.this, SessionInfo.class);
                                Bundle b = new Bundle();
                                // The session is handed to SessionInfo by its id alone, under the
                                // key sessionId.
                                b.putLong("sessionId", currentSession.getId());
                                intent.putExtras(b);
                                startActivity(intent);
                            }
                        });
                    }
                }
                sectionLayout.addView(sectionsRow);
            }

            /**
             * Scroll if today is choosen
             */
            Log.e("DATE", date);
            // Locale.ENGLISH fixes the digits this formatter uses for today's date. It matters
            // because the comparison below is a plain string match against the stored dd.MM. text.
            final SimpleDateFormat format = new SimpleDateFormat("dd.MM.", Locale.ENGLISH);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // The result is not used; a date that does not parse as dd.MM. throws ParseException
            // and ends in the catch below.
            format.parse(date);
            String currentDate = format.format(new Date());
            // The automatic scroll happens only when the shown day is today.
            if (date.equals(currentDate)){
                Log.e("Aktualni datum", "YES");
                String currentTime = timeFormat.format(new Date());
                Date dateTime = timeFormat.parse(currentTime);
                Date scrollUntil = timeFormat.parse("20:30");
                Log.e("currentTime", currentTime);
                Log.e("Start", beginningOfTheDay.toString());
                // The scroll is made only when the current time lies after the first session's
                // start and before 20:30.
                if( beginningOfTheDay.before(dateTime) && dateTime.before(scrollUntil)){
                    SimpleDateFormat hour = new SimpleDateFormat("HH");
                    SimpleDateFormat minute = new SimpleDateFormat("mm");
                    int difference = Integer.valueOf(minute.format(beginningOfTheDay));
                    int hours = Integer.valueOf(hour.format(dateTime));
                    Log.e("Hour", String.valueOf(hours));
                    int minutes = Integer.valueOf(minute.format(dateTime));
                    Log.e("Minutes", String.valueOf(minutes));
                    hours = hours - Integer.valueOf(hour.format(beginningOfTheDay));
                    minutes = minutes - Integer.valueOf(minute.format(beginningOfTheDay));
                    // The position is the number of minutes since the ruler's full hour, times
                    // multiplier. With a start of 08:40 and a time of 10:15, hours is 2, minutes
                    // is -25 and difference is 40, so 120 - 25 + 40 = 135 minutes, or 810 pixels.
                    int position = (hours*60+minutes+difference)*multiplier;
                    Log.e("position", String.valueOf(position));
                    Log.e("Provedeno", "YES");
                    // Scrolling the session area also moves the hour row, through its scroll
                    // listener.
                    scroll(position);
                    
                }
                showProgressDialog(false);
            } else {
                // On other days the body scrolls back to its start.
                sectionScroll.fullScroll(View.FOCUS_LEFT);
                // Both branches close the progress dialog that was opened at the top of this
                // method.
                Log.e("NO", "NO");
                showProgressDialog(false);
            }
        } catch (SQLException | ParseException e) {
            e.printStackTrace();
            showProgressDialog(false);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * The fractional part is cut off, so 1920 * 0.05 gives 96.
     */
    public int getIntFromRatio(int height, Double ratio){
        return (int) (height*ratio);
    }

    /**
     * Scroll to Position immediately after load layout
     * @param position      Position to scroll
     */
    public void scroll(int position){
        // post() defers the scroll until the UI thread has handled its pending work, so the rows
        // just added can be laid out wide enough to reach the position.
        sectionScroll.post(new Runnable() {
            @Override
            public void run() {
                sectionScroll.scrollTo(position, 0);
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_timeline, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;

        if (id == R.id.showMenu){
            Intent intent = new Intent(Timeline.this,
                    Navigation.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Navigation screen to the front and closes
            // the screens above it, and finish() closes this one as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public int convertSpToPixels(float sp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // applyDimension multiplies sp by the density and the user's font scale, so the pixel
        // result depends on the device settings.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, dm);
    }



}
