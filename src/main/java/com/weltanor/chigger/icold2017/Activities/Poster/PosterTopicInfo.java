/*
 * Lists the posters of one topic, chosen by the id_topic long in the starting intent, which both
 * Posters and PosterDetail send. onCreate loads the topic and its posters from the inherited
 * database field and shows the topic name. It turns each poster into a Headers row that holds the
 * poster's two text lines and an Intent for PosterDetail carrying posterId. DifferentRowAdapter
 * then fills the RecyclerView with these rows. If the query throws, the error is printed and the
 * list gets no adapter.
 */
package com.weltanor.chigger.icold2017.Activities.Poster;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.search;
import com.weltanor.chigger.icold2017.Interfaces.ITwoLineButton;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.DifferentRowAdapter;
import com.weltanor.chigger.icold2017.Library.Recycler.Headers;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Poster_topic;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * In this activity, data from database are parsed to simple UI text and RecyclerView list.
 * Top line is topic title
 * Second line is Information about posters in this topic.
 * To fill the list, class DifferentRowAdapter is used.
 **/

public class PosterTopicInfo extends UpdateActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poster_topic_info);

        //All fonts
        final Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        final Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        final Typeface fontTextItalic = Typeface.createFromAsset(getAssets(), "fonts/ubuntuitalic.ttf");

        //Set title
        SpannableStringBuilder title = new SpannableStringBuilder(getString(R.string.TopicInfo));
        title.setSpan (new CustomTypefaceSpan("", fontText), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        //Get information from previous activity
        Bundle b = getIntent().getExtras();
        // getLong gives 0 if id_topic is missing, so the key must match the one the callers put
        // in.
        final Long id_topic = b.getLong("id_topic");

        //Information about topic
        TextView topicName = (TextView)findViewById(R.id.topicName);
        TextView posterTitle = (TextView)findViewById(R.id.posterTitle);

        topicName.setTypeface(fontText,Typeface.BOLD);
        posterTitle.setTypeface(fontText,Typeface.BOLD);

        try {
            //Getting information about Poster_topic from database in dedicated class
            Poster_topic topic = database.getPostersByTopicId(id_topic);
            // The posters arrive as ITwoLineButton, so the loop below needs only an id and two
            // lines of text from each.
            final List<ITwoLineButton> dataSource = topic.getPosters();

            //Setting RecyclerView UI
            RecyclerView rv;
            rv = (RecyclerView)findViewById(R.id.rv);
            LinearLayoutManager llm = new LinearLayoutManager(
                    getApplicationContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rv.setLayoutManager(llm);

            //Topic name on top
            topicName.setText(topic.getName());

            //RecyclerData
            List<Headers> recyclerData = new ArrayList<Headers>();

            String   authors = "";
            Intent intentPosters;
            SpannableString ss;

            //Creating poster buttons
            for (final ITwoLineButton poster : dataSource){

                // Each poster gets a new Intent and Bundle, so every row keeps its own posterId;
                // sharing one Intent would leave every row holding the last id.
                intentPosters = new Intent(this, PosterDetail.class);

                Bundle bPoster = new Bundle();
                bPoster.putLong("posterId", poster.getId());

                intentPosters.putExtras(bPoster);

                //Content of button: poster name and authors
                authors = poster.secondLine();
                ss = new SpannableString(poster.firstLine());
                // Rows follow the order of getPosters. The poster's first line, wrapped in a
                // SpannableString with no spans added, goes next to its second line and the
                // prepared Intent.
                recyclerData.add(new Headers(ss, authors, intentPosters, Headers.MULTI_DOWN_BUTTON));
            }
            //Creating adapter to fill RecyclerView with buttons
            DifferentRowAdapter adapter = new DifferentRowAdapter(recyclerData, this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            // This manager replaces the one set above, so it is the one the list actually uses; it
            // lays the rows out top to bottom, not reversed.
            rv.setLayoutManager(linearLayoutManager);
            //Animation of RecyclerView goes here
            rv.setItemAnimator(new DefaultItemAnimator());
            //Adding adapter to the RecyclerView
            rv.setAdapter(adapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The session-info menu is used here; the same three ids are handled below as in the other
        // poster screens.
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.goBack) {
            finish();
        } else if (id == R.id.showMenu) {
            Intent intent = new Intent(this, Navigation.class);
            // CLEAR_TOP together with finish means that returning from Navigation does not land
            // back on this topic screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.search) {
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }  else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
