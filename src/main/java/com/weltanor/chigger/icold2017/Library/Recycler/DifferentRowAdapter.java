/*
 * Shows a list of Headers items in a RecyclerView, each drawn in one of four layouts chosen by its
 * type: a bold title header, a single-button row with icon and title, and two icon rows that add
 * an italic description. getItemViewType reports each item's type, and onCreateViewHolder inflates
 * the layout and holder for that type. onBindViewHolder then casts the holder back by the item's
 * type, so both steps must read the same value. Tapping any non-header row starts the Intent
 * stored in its item, using the adapter's context.
 */
package com.weltanor.chigger.icold2017.Library.Recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.R;

import java.util.List;

public class DifferentRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, which getItemCount and getItemViewType treat as an empty list; positions index
     * straight into it.
     */
    private List<Headers> mList;
    Typeface fontSymbol;
    Typeface fontText;
    Typeface fontTextItalic;
    Context context;

    public DifferentRowAdapter(List<Headers> list, Context ctx) {
        this.mList = list;
        context = ctx;
        // The three typefaces are loaded from assets once per adapter and shared by every row; a
        // missing font file makes createFromAsset throw, so construction fails.
        fontSymbol = Typeface.createFromAsset(ctx.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(ctx.getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(ctx.getAssets(), "fonts/ubuntuitalic.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // Each view type maps to one layout and one holder class, and onBindViewHolder relies on
        // this pairing when it casts.
        switch (viewType) {
            case Headers.HEADER_TYPE:
                final View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                holder = new HeaderViewHolder(header);
                break;

            case Headers.SINGLE_BUTTON:
                final View single = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_button, parent, false);
                holder = new SingleViewHolder(single);
                break;

            case Headers.MULTI_UP_BUTTON:
                final View multi_up = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_up_button, parent, false);
                holder = new MultiUPViewHolder(multi_up);
                break;


            case Headers.MULTI_DOWN_BUTTON:
                final View multi_down = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_down_button, parent, false);
                holder = new MultiDownViewHolder(multi_down);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final Headers object = mList.get(position);

        if (object != null) {
            // The cast holds only because getItemViewType returned this same getType for the
            // position. If an item's type is changed with setType without notifying the adapter, a
            // holder of the old class reaches the cast for the new type and throws
            // ClassCastException.
            switch (object.getType()) {
                case Headers.HEADER_TYPE:
                    ((HeaderViewHolder) holder).mTitle.setText(object.getName());
                    ((HeaderViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);
                    break;

                case Headers.SINGLE_BUTTON:
                    ((SingleViewHolder) holder).mTitle.setText(object.getName());
                    ((SingleViewHolder) holder).mIcon.setText("i");
                    ((SingleViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((SingleViewHolder) holder).mTitle.setTypeface(fontText);
                    ((SingleViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // getIntent returns the item's stored Intent itself, so addFlags
                            // changes that stored object; repeated taps just set the same flag
                            // again.
                            final Intent intent = object.getIntent();
                            Log.e("PArticipantID", String.valueOf(object.getIntent().getBundleExtra("idParticipant")));
                            // NEW_TASK lets the start succeed when the adapter's context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            Log.e("PArticipantID", String.valueOf(intent.getBundleExtra("idParticipant")));
                        }
                    });
                    break;

                case Headers.MULTI_UP_BUTTON:
                    ((MultiUPViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiUPViewHolder) holder).mDescription.setText(object.getDescription());
                    ((MultiUPViewHolder) holder).mIcon.setText("i");
                    ((MultiUPViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((MultiUPViewHolder) holder).mTitle.setTypeface(fontText);
                    ((MultiUPViewHolder) holder).mDescription.setTypeface(fontTextItalic);
                    ((MultiUPViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = object.getIntent();
                            Log.e("intent", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                       }
                    });
                    break;

                case Headers.MULTI_DOWN_BUTTON:
                    ((MultiDownViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiDownViewHolder) holder).mDescription.setText(object.getDescription());
                    ((MultiDownViewHolder) holder).mIcon.setText("i");
                    ((MultiDownViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((MultiDownViewHolder) holder).mTitle.setTypeface(fontText);
                    ((MultiDownViewHolder) holder).mDescription.setTypeface(fontTextItalic);
                    ((MultiDownViewHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = object.getIntent();
                            Log.e("intent", intent.toString());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                    break;

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no position is ever bound.
        return (null == mList ? 0 : mList.size());
    }

    @Override
    public int getItemViewType(int position) {

        // A null list or null item falls back to HEADER_TYPE, the header layout.
        if(this.mList != null) {
            Headers object = mList.get(position);
            if(object != null) {
                return object.getType();
            }
        }
        return Headers.HEADER_TYPE;
    }

    /**
     * Header rows expose only a title, which is shown bold.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.titleTextView);
        }
    }

    public static class SingleViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle, mIcon;
        public SingleViewHolder(final View itemView) {

            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.textDay);
            mIcon = (TextView) itemView.findViewById(R.id.iconDay);

        }
    }

    /**
     * The description goes into the timeTV view of multi_up_button.
     */
    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle, mIcon, mDescription;
        public MultiUPViewHolder(final View itemView) {
            super(itemView);

            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.textTV);
            mDescription = (TextView) itemView.findViewById(R.id.timeTV);

        }
    }

    /**
     * The same Headers fields land in different views here than in MultiUPViewHolder: the title
     * goes in nameTV and the description in speakerTV of multi_down_button.
     */
    public static class MultiDownViewHolder extends RecyclerView.ViewHolder {

        private TextView  mIcon, mTitle, mDescription;
        private RelativeLayout mbutton;
        public MultiDownViewHolder(final View itemView) {
            super(itemView);

            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.nameTV);
            mDescription = (TextView) itemView.findViewById(R.id.speakerTV);
            mbutton = (RelativeLayout) itemView.findViewById(R.id.button);
        }
    }


}
