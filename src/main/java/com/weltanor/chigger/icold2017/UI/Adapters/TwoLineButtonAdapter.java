/*
 * Shows two-line items as cards with an info symbol and opens the poster detail screen for the
 * tapped one. Each item supplies its first line, second line and id through ITwoLineButton. Fonts
 * are loaded once in the constructor and handed to every new holder.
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

import com.weltanor.chigger.icold2017.Activities.Poster.PosterDetail;
import com.weltanor.chigger.icold2017.Interfaces.ITwoLineButton;
import com.weltanor.chigger.icold2017.Library.gConSymbols;
import com.weltanor.chigger.icold2017.R;

import java.util.List;

public class TwoLineButtonAdapter extends RecyclerView.Adapter<TwoLineButtonAdapter.ButtonViewHolder> {
    Typeface fontSymbol, fontText;
    List<ITwoLineButton> data;
    Context context;

    /**
     * The raw List must hold ITwoLineButton objects; anything else fails with ClassCastException
     * only when onBindViewHolder reads an item.
     */
    public TwoLineButtonAdapter(List data, Context context) {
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
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gcon_twoline_adapter_item, viewGroup, false);
        ButtonViewHolder viewHolder = new ButtonViewHolder(v);
        viewHolder.setFonts(fontSymbol, fontText);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder groupViewHolder, int i) {
        // Built from the application context, which is not an Activity, so the click must add
        // FLAG_ACTIVITY_NEW_TASK before starting it.
        final Intent intent = new Intent(context.getApplicationContext(), PosterDetail.class);
        final ITwoLineButton currentNode = data.get(i);
        groupViewHolder.text.setText(currentNode.firstLine());
        groupViewHolder.subtext.setText(currentNode.secondLine());
        groupViewHolder.icon.setText(gConSymbols.Info);
        groupViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle b = new Bundle();
                // PosterDetail receives the id under the key posterId, taken from the item
                // captured when this holder was last bound.
                b.putLong("posterId", currentNode.getId());
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TwoLineButtonAdapter.this.context.getApplicationContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private int lastPosition = -1;

    /**
     * Holds the card, icon, title and subtitle views found by id in gcon_twoline_adapter_item.
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView icon;
        TextView text;
        TextView subtext;

        ButtonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            icon = (TextView) itemView.findViewById(R.id.iconTV);
            text = (TextView) itemView.findViewById(R.id.nameTV);
            subtext = (TextView) itemView.findViewById(R.id.speakerTV);
        }

        /**
         * Only the icon and the first line are restyled; the second line keeps the typeface set by
         * the layout.
         */
        public void setFonts(Typeface icons, Typeface texts) {
            this.icon.setTypeface(icons);
            this.text.setTypeface(texts);
        }
    }
}
