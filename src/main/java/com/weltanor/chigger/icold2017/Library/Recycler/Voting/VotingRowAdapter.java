/*
 * Shows VotingHeaders entries as rows of four layouts. getItemViewType returns each entry's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back and
 * sets texts and typefaces, which are loaded once in the constructor. It also wires each tap
 * either to the entry's listener or to starting its Intent. updateList swaps in a whole new list,
 * and the position bound last is kept for getPosition.
 */
package com.weltanor.chigger.icold2017.Library.Recycler.Voting;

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

public class VotingRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference; updateList replaces it with the caller's new list.
     */
    private List<VotingHeaders> mList;
    Context context;
    Typeface fontSymbol;
    Typeface fontText;
    Typeface fontTextItalic;
    /**
     * Written on every bind, so it holds the position bound most recently, which follows scrolling
     * rather than any click or selection.
     */
    int mposition;

    public VotingRowAdapter(List<VotingHeaders> list, Context context) {

        mList= list;
        this.context = context;
        // Each typeface is read from assets once and shared by every bind.
        fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than the four VotingHeaders constants leaves this null, and it is
        // returned as is.
        RecyclerView.ViewHolder mViewHolder = null;
        View itemView;
        switch(viewType){
            case VotingHeaders.HEADER_TYPE:
                // attachToRoot is false because RecyclerView attaches the row itself; parent is
                // passed so the layout's params are applied.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                mViewHolder = new HeaderViewHolder(itemView);
                break;
            case VotingHeaders.SINGLE_BUTTON:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_button, parent, false);
                mViewHolder = new SingleViewHolder(itemView);
                break;
            case VotingHeaders.MULTI_UP_BUTTON:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_up_button, parent, false);
                mViewHolder = new MultiUPViewHolder(itemView);
                break;
            case VotingHeaders.MULTI_DOWN_BUTTON:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_down_button, parent, false);
                mViewHolder = new MultiDownViewHolder(itemView);
                break;
        }

        return mViewHolder;
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        final VotingHeaders object = mList.get(position);
        // Set before the null check, so a null entry still updates the recorded position.
        mposition = position;
        if (object != null) {

            switch (object.getType()){
                case VotingHeaders.HEADER_TYPE:
                    ((HeaderViewHolder) holder).mTitle.setText(object.getName());
                    ((HeaderViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);
                    break;
                // Only the five-argument VotingHeaders constructor sets an icon; for other rows
                // getIcon returns null, and that is what the icon view receives.
                case VotingHeaders.SINGLE_BUTTON:
                    ((SingleViewHolder) holder).mTitle.setText(object.getName());
                    ((SingleViewHolder) holder).mIcon.setText(object.getIcon());
                    ((SingleViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((SingleViewHolder) holder).mTitle.setTypeface(fontText);
                    // Single buttons reverse the multi-button order: a supplied listener wins, and
                    // only without one does a tap start the entry's Intent.
                    if (object.getOnClick() == null){
                        ((SingleViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The stored Intent itself is changed and started; addFlags ORs
                                // the flag in, so repeated taps leave it as it was.
                                Intent i = object.getIntent();
                                // Logs the "idParticipant" bundle extra of the Intent before and
                                // after the flag is added.
                                Log.e("PArticipantID",String.valueOf(object.getIntent().getBundleExtra("idParticipant")));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                                Log.e("PArticipantID",String.valueOf(i.getBundleExtra("idParticipant")));
                            }
                        });
                    }else{
                        ((SingleViewHolder) holder).itemView.setOnClickListener(object.getOnClick());
                    }
                    break;
                // The literal "i" is drawn in the symbol typeface, so the icon is that font's
                // glyph for it; the MULTI_DOWN_BUTTON case sets the same icon.
                case VotingHeaders.MULTI_UP_BUTTON:
                    ((MultiUPViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiUPViewHolder) holder).mDescription.setText(object.getDescription());
                    ((MultiUPViewHolder) holder).mIcon.setText("i");
                    ((MultiUPViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((MultiUPViewHolder) holder).mTitle.setTypeface(fontText);
                    ((MultiUPViewHolder) holder).mDescription.setTypeface(fontTextItalic);
                    // Like MULTI_DOWN_BUTTON: a row built with a listener and no Intent uses the listener.
                    if (object.getIntent() == null){
                        ((MultiUPViewHolder) holder).itemView.setOnClickListener(object.getOnClick());
                    }else{
                        ((MultiUPViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap logs and starts the same Intent object held by the
                                // entry; the MULTI_DOWN_BUTTON listener below does the same.
                                Intent i = object.getIntent();

                                Log.e("intent",i.toString());
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                    }
                    break;
                case VotingHeaders.MULTI_DOWN_BUTTON:
                    ((MultiDownViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiDownViewHolder) holder).mDescription.setText(object.getDescription());
                    ((MultiDownViewHolder) holder).mIcon.setText("i");
                    ((MultiDownViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((MultiDownViewHolder) holder).mTitle.setTypeface(fontText);
                    ((MultiDownViewHolder) holder).mDescription.setTypeface(fontTextItalic);
                    // As in MULTI_UP_BUTTON, an Intent wins over the listener, and
                    // with neither the row gets a null listener, so it does nothing on tap.
                    if (object.getIntent() == null){
                        ((MultiDownViewHolder) holder).itemView.setOnClickListener(object.getOnClick());
                    }else{
                        ((MultiDownViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = object.getIntent();

                                Log.e("intent",i.toString());
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                    }
                    break;
            }

        }
    }

    @Override

    public int getItemCount() {
        // A null list, for example one passed to updateList, counts as zero rows.
        return (null != mList ? mList.size() : 0);
    }

    /**
     * notifyDataSetChanged makes RecyclerView rebind every visible row without per-item
     * animations. Because the adapter reads newList directly, later changes to that list need
     * another notify call before they show.
     */
    public void updateList(List<VotingHeaders> newList){

        mList = newList;
        notifyDataSetChanged();
    }

    @Override

    public int getItemViewType(int position) {


        if (mList != null) {

            VotingHeaders object = mList.get(position);

            if (object != null) {

                return object.getType();
            }
        }

        // A null list or a null entry falls back to the header layout, and onBindViewHolder then
        // leaves the holder of a null entry unfilled.
        return VotingHeaders.HEADER_TYPE;
    }

    /**
     * Holds item_header's title view, which onBindViewHolder fills with the entry's name in bold.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;

        public HeaderViewHolder(View itemView) {

            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.titleTextView);

        }
    }
    /**
     * Views of the single_button layout: the title sits in textDay and the icon in iconDay.
     */
    public static class SingleViewHolder extends RecyclerView.ViewHolder {
        private TextView mIcon;
        private TextView mTitle;

        public SingleViewHolder(View itemView) {

            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.textDay);
            mIcon = (TextView) itemView.findViewById(R.id.iconDay);
        }
    }
    /**
     * Views of multi_up_button; mDescription is the timeTV view and receives the entry's
     * description.
     */
    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {

        private TextView mIcon;
        private TextView mTitle;
        private TextView mDescription;

        public MultiUPViewHolder(View itemView) {

            super(itemView);

            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.textTV);
            mDescription = (TextView) itemView.findViewById(R.id.timeTV);

        }
    }
    /**
     * Views of multi_down_button: the title is in nameTV and the description in speakerTV.
     */
    public static class MultiDownViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mbutton;
        private TextView mIcon;
        private TextView mTitle;
        private TextView mDescription;

        public MultiDownViewHolder(View itemView) {

            super(itemView);

            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.nameTV);
            mDescription = (TextView) itemView.findViewById(R.id.speakerTV);
            mbutton = (RelativeLayout) itemView.findViewById(R.id.button);
        }
    }

    /**
     * Returns mposition, the position of the latest onBindViewHolder call, including a call whose
     * entry was null.
     */
    public int getPosition(){

        return mposition;
    }
}
