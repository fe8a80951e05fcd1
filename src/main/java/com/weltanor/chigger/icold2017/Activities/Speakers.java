/*
 * Lists the active participants from the local database as tappable rows, each of which opens
 * ParticipantActivity for that participant. onCreate styles the heading and title, runs the query,
 * turns each participant into a Headers row with its own intent and hands the rows to
 * DifferentRowAdapter. If nothing is found, a single message row is shown instead. The options
 * menu offers back, navigation and search.
 */
package com.weltanor.chigger.icold2017.Activities;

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
import android.view.View;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Library.CustomTypefaceSpan;
import com.weltanor.chigger.icold2017.Library.Recycler.DifferentRowAdapter;
import com.weltanor.chigger.icold2017.Library.Recycler.Headers;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Speakers extends UpdateActivity{
    RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);
        // The same font is used for the bold heading and for the action bar title span.
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        TextView speakersTitle = (TextView) findViewById(R.id.speakersTitle);
        speakersTitle.setTypeface(fontText, Typeface.BOLD);
        SpannableStringBuilder title = new SpannableStringBuilder(getResources().getString(R.string.title_activity_speakers));
        title.setSpan(new CustomTypefaceSpan("", fontText),0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setTitle(title);

        List<Participant> speakers = new ArrayList<>();

        List<Headers> list = new ArrayList<>();

        try {
           // If the query throws, speakers stays empty and the empty-list branch below runs.
           speakers = database.getActiveParticipants();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(!speakers.isEmpty())
        {
            for (Participant participant: speakers) {

                // Each row carries its own ready-made intent, with the participant's id stored as
                // a long under the key idParticipant.
                Intent intentParticipant = new Intent(this, ParticipantActivity.class);
                Bundle participantExtras = new Bundle();
                participantExtras.putLong("idParticipant", participant.getId());
                intentParticipant.putExtras(participantExtras);


                // The name from getNameOrder is the row label; the second text is left empty.
                SpannableString name = new SpannableString(participant.getNameOrder());
                // The last argument picks the row type for DifferentRowAdapter. SINGLE_BUTTON is a
                // clickable participant row.
                list.add(new Headers(name, "", intentParticipant, Headers.SINGLE_BUTTON));
            }
        }
        else
        {
            // With no speakers, the heading is hidden and a single HEADER_TYPE message row with no
            // intent is shown instead.
            speakersTitle.setVisibility(View.GONE);
            SpannableString emptyText = new SpannableString(getResources().getString(R.string.nothingWasFound));
            list.add(new Headers(emptyText, null, null, Headers.HEADER_TYPE));
        }

        rv = (RecyclerView) findViewById(R.id.recyclerView);
        DifferentRowAdapter adapter = new DifferentRowAdapter(list, this);

        // A plain top-down layout, so rows appear in the order the query returned them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu's goBack, showMenu and search items are handled below; any other item goes to
        // the superclass.
        getMenuInflater().inflate(R.menu.menu_session_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.goBack) {
            finish();
            return true;
        }else if (id == R.id.showMenu){
            Intent intent = new Intent(this, Navigation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }else if (id == R.id.search){
            // Like showMenu, search opens with CLEAR_TOP and this screen finishes, so going back
            // from search does not return here.
            Intent intent = new Intent(this, search.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
