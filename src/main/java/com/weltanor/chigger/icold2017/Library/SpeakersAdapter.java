/*
 * Binds a list of Participant objects to rows that each show one name in a TextView, and opens
 * PresentationsActivity with that name when a row is tapped. Rows are reused through a ViewHolder
 * kept in the view's tag, so a layout is inflated only when no recycled row exists, and later
 * bindings only reset the text and the click listener.
 */
package com.weltanor.chigger.icold2017.Library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Programme.PresentationsActivity;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.R;

import java.util.List;

public class SpeakersAdapter extends ArrayAdapter<Participant> {
    DatabaseHandler database;

    public SpeakersAdapter(Context context, List<Participant> objects) {
        super(context, 0, objects);
        database = new DatabaseHandler(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Participant currentParticipant = getItem(position);
        ViewHolder rowHolder;
        // A null convertView means no recycled row is available; the new row stores its holder as
        // its tag so the else branch can reach the TextView without another findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.daytextview, parent, false);

            rowHolder = new ViewHolder();
            rowHolder.name = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) convertView.getTag();
        }
        rowHolder.name.setText(currentParticipant.getName());
        // The listener is set on every call, not only when inflating, because a recycled row would
        // otherwise still open the participant it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PresentationsActivity.class);
                Bundle b = new Bundle();
                b.putString("author", currentParticipant.getName());
                i.putExtras(b);
                // NEW_TASK lets the launch succeed even when the adapter was built with a context
                // that is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private TextView name;

    }
}
