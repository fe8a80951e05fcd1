/*
 * Lists every poster topic as a button and opens PosterTopicInfo for the one tapped. onCreate
 * loads the topics from the inherited database field and inflates one day_hall_button view per
 * topic, with the symbol-font icon and the topic name. Each view gets a click handler that passes
 * the topic id under id_topic. All the buttons share one LayoutParams object and one Intent. The
 * options menu either finishes the screen or jumps to navigation or search.
 */
package com.weltanor.chigger.icold2017.Activities.Poster;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Poster_topic;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.List;

/**
 * In this activity, data from database are parsed to simple UI buttons.
 * List of topics - parsed by dedicated class for poster topics
 * By clicking on any of topics, information about topic and its posters is sent with ID to PosterTopicInfo
 **/

public class Posters extends UpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_posters);

        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_posters));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        //TextView "Select"
        final TextView selectText = (TextView) findViewById(R.id.selectTextView);
        selectText.setTypeface(fontText, Typeface.BOLD);

        //Taking poster topics from database in dedicated class
        List<Poster_topic> poster_topics = null;
        try {
            // The buttons are created in the order of the list returned here.
            poster_topics = database.getPosterSectionList();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This one LayoutParams object, with a 20-pixel bottom margin, is given to every topic
        // view, so changing it affects them all.
        layoutParams.setMargins(0, 0, 0, 20);

        // A single Intent serves all the topic buttons. Each click writes its own id_topic into it
        // just before starting, replacing any earlier value, so PosterTopicInfo receives the topic
        // that was tapped.
        final Intent intent = new Intent(this, PosterTopicInfo.class);

        LinearLayout posterList = (LinearLayout) findViewById(R.id.posterList);

        /***********CREATING POSTER TOPIC BUTTONS*************/

        //Setting creating buttons
        for( final Poster_topic topic : poster_topics) {
            // The view is inflated without a parent, so the XML root's layout attributes are
            // dropped and the shared layoutParams are set on the next line.
            View v = LayoutInflater.from(this).inflate(R.layout.day_hall_button, null, false);
            v.setLayoutParams(layoutParams);

            TextView icon = (TextView) v.findViewById(R.id.iconDay);
            TextView topicName = (TextView) v.findViewById(R.id.textDay);
            icon.setTypeface(fontSymbol);
            topicName.setTypeface(fontText);
            icon.setText("i");
            topicName.setText(topic.getName());

            v.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            // PosterTopicInfo reads this exact key with getLong, so a mismatch
                            // there would load topic 0.
                            b.putLong("id_topic",topic.getId());

                            intent.putExtras(b);

                            startActivity(intent);
                        }
                    }
            );
            //Adding to current view
            posterList.addView(v);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the program menu; onOptionsItemSelected below handles its goBack, showMenu and
        // search ids.
        getMenuInflater().inflate(R.menu.menu_program, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP removes the activities above an existing Navigation, and finish closes
            // this list, so pressing back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
