/*
 * Shows participants as cards, each with an info symbol and the participant's name order, and
 * opens the participant screen for the tapped one. The constructor loads both typefaces once and
 * every new view holder reuses them. Binding sets the texts and a click listener that passes the
 * participant id on.
 */
package com.weltanor.chigger.icold2017.UI.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Library.gConSymbols;
import com.weltanor.chigger.icold2017.Objects.Participant;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.UI.Buttons.gConButton;

import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {
    Typeface fontSymbol, fontText;
    List<Participant> data;
    Context context;

    /**
     * The raw List must hold Participant objects; anything else fails with ClassCastException only
     * when onBindViewHolder reads an item.
     */
    public ButtonAdapter(List data, Context context) {
        fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        this.data = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gcon_adapter_item, viewGroup, false);
        ButtonViewHolder viewHolder = new ButtonViewHolder(v);
        viewHolder.setFonts(fontSymbol, fontText);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder groupViewHolder, int i) {
        // Built from the application context, which is not an Activity, so the click has to add
        // FLAG_ACTIVITY_NEW_TASK before starting it.
        final Intent intent = new Intent(context.getApplicationContext(), ParticipantActivity.class);
        Participant currentNode = data.get(i);
        groupViewHolder.text.setText(currentNode.getNameOrder());
        groupViewHolder.icon.setText(gConSymbols.Info);
        groupViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b = new Bundle();
                // ParticipantActivity gets the id under the key idParticipant. The id comes from
                // the node captured at bind time, and rebinding a recycled holder replaces the
                // listener with one for its new position.
                b.putLong("idParticipant", currentNode.getId());
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ButtonAdapter.this.context.getApplicationContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private int lastPosition = -1;

    /**
     * Finds the card and, inside the gConButton child, the icon and label views through the same
     * ids iconDay and textDay that gConButton resolves for itself.
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        gConButton button;
        TextView icon;
        TextView text;

        ButtonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            button = (gConButton) itemView.findViewById(R.id.gConButton);
            icon = (TextView) button.findViewById(R.id.iconDay);
            text = (TextView) button.findViewById(R.id.textDay);
        }

        /**
         * The icon gets the symbol font and the label gets the text font; gConButton.setFonts
         * takes the same two fonts in the opposite order.
         */
        public void setFonts(Typeface icons, Typeface texts) {
            this.icon.setTypeface(icons);
            this.text.setTypeface(texts);
        }
    }
}
