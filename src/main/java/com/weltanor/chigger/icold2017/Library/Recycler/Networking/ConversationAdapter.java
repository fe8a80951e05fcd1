/*
 * Turns a list of ConversationObj entries into RecyclerView rows. getItemViewType reads each
 * entry's type, onCreateViewHolder inflates the layout and holder for that type, and
 * onBindViewHolder casts the holder back and fills it. Three typefaces loaded once in the
 * constructor are shared by every bind. Conversation rows start the entry's Intent on tap, with
 * its id and name as extras, and message rows show their time through formatDate. addItem inserts
 * into the shared list and then tells the RecyclerView which positions moved and changed.
 */
package com.weltanor.chigger.icold2017.Library.Recycler.Networking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for a conversation list that mixes header rows, conversation buttons and chat bubbles.
 * Each row's layout is chosen from ConversationObj.getType(), so the list entries and their view
 * holders must agree on type.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so addItem's insertions also appear in the caller's
     * list. Changes made outside are read at the next bind, but the RecyclerView is not told about
     * them.
     */
    private List<ConversationObj> mList;
    Context context;
    Typeface fontSymbol;
    Typeface fontText;
    Typeface fontTextItalic;
    public ConversationAdapter(List<ConversationObj> list, Context context) {

        mList= list;
        this.context = context;
        // Each typeface is read from the app's assets once, here, and reused by every bind instead
        // of being loaded per row.
        fontSymbol = Typeface.createFromAsset(context.getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        fontTextItalic = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntuitalic.ttf");

    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the four ConversationObj type constants are matched; any other viewType leaves this
        // null, and it is returned as is.
        RecyclerView.ViewHolder mViewHolder = null;
        View itemView;
        switch(viewType){
            case ConversationObj.HEADER_TYPE:
                // attachToRoot is false because RecyclerView adds the row itself; passing parent
                // still lets the layout's own layout params be applied.
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
                mViewHolder = new HeaderViewHolder(itemView);
                break;
            // Conversation buttons use the conversation_item layout, whose four views
            // MultiUPViewHolder looks up.
            case ConversationObj.MULTI_UP_BUTTON:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
                mViewHolder = new MultiUPViewHolder(itemView);
                break;
            case ConversationObj.MESSAGE_RECEIVER:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.receiver_item, parent, false);
                mViewHolder = new ReceiverViewHolder(itemView);
                break;
            case ConversationObj.MESSAGE_OWNER:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.owner_item, parent, false);
                mViewHolder = new OwnerViewHOlder(itemView);
                break;
        }

        return mViewHolder;
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // A null entry leaves the holder bound as before; getItemViewType sends such a position to
        // HEADER_TYPE, the header layout.
        final ConversationObj object = mList.get(position);
        if (object != null) {

            // The casts below hold only while getType() matches the type returned by
            // getItemViewType for this position, as both read the same field.
            switch (object.getType()){
                case ConversationObj.HEADER_TYPE:
                    ((HeaderViewHolder) holder).mTitle.setText(object.getText());
                    ((HeaderViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);
                    break;
                // formatDate yields an empty string for a time it cannot parse, so the bubble then
                // shows no time; the receiver case below behaves the same way.
                case ConversationObj.MESSAGE_OWNER:
                    ((OwnerViewHOlder) holder).mText.setText(object.getText());
                    ((OwnerViewHOlder) holder).mText.setTypeface(fontText);
                    ((OwnerViewHOlder) holder).time.setTypeface(fontText);
                    ((OwnerViewHOlder) holder).time.setText(formatDate(object.getTime()));


                    break;
                case ConversationObj.MESSAGE_RECEIVER:
                    ((ReceiverViewHolder) holder).mText.setText(object.getText());
                    ((ReceiverViewHolder) holder).mText.setTypeface(fontText);
                    ((ReceiverViewHolder) holder).time.setTypeface(fontText);
                    ((ReceiverViewHolder) holder).time.setText(formatDate(object.getTime()));
                    break;
                case ConversationObj.MULTI_UP_BUTTON:
                    // Logs each bound conversation position under the tag RV. Below, the literal
                    // "M" is drawn in the symbol typeface, so the icon is that font's glyph for
                    // it, and the description gets the raw time string without formatDate.
                    Log.i("RV",String.valueOf(position));
                    ((MultiUPViewHolder) holder).mTitle.setText(object.getName());
                    ((MultiUPViewHolder) holder).mTitle.setTypeface(fontText, Typeface.BOLD);
                    ((MultiUPViewHolder) holder).mIcon.setText("M");
                    ((MultiUPViewHolder) holder).mIcon.setTypeface(fontSymbol);
                    ((MultiUPViewHolder) holder).mDescription.setTypeface(fontTextItalic);
                    ((MultiUPViewHolder) holder).mDescription.setText(object.getTime());
                    ((MultiUPViewHolder) holder).mNumber.setTypeface(fontText,Typeface.BOLD);
                    ((MultiUPViewHolder) holder).mNumber.setText(String.valueOf(object.getNewMessageCount()));
                    // Visibility is set in both branches because holders are reused. Without the
                    // VISIBLE branch, a badge hidden for a row with zero new messages would stay
                    // hidden when the holder is rebound to a row that has some. For the same
                    // reason the click listener below is replaced on every bind, so a recycled
                    // holder opens the entry it was last bound to.
                    if(object.getNewMessageCount() == 0){
                        ((MultiUPViewHolder) holder).mNumber.setVisibility(View.GONE);
                    }else{
                        ((MultiUPViewHolder) holder).mNumber.setVisibility(View.VISIBLE);
                    }
                    ((MultiUPViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry's own Intent object is changed in place, so the extras and
                            // the flag are added to it again on each tap; putExtras overwrites the
                            // same two keys each time.
                            Intent intent = object.getAction();
                            Bundle b = new Bundle();
                            // The row's id and name travel under the keys "participant_id" and
                            // "title".
                            b.putLong("participant_id", object.getId());
                            b.putString("title", object.getName());
                            intent.putExtras(b);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context
                            // that is not an Activity, and the adapter accepts any Context.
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
        // A null list counts as zero rows, so RecyclerView then asks for no positions at all.
        return (null != mList ? mList.size() : 0);
    }

    @Override

    public int getItemViewType(int position) {


        if (mList != null) {

            ConversationObj object = mList.get(position);

            if (object != null) {

                return object.getType();
            }
        }

        // Both a null list and a null entry map to HEADER_TYPE.
        return ConversationObj.HEADER_TYPE;
    }

    /**
     * position must lie between 0 and the current size inclusive, as List.add requires; a position
     * equal to the size appends.
     */
    public void addItem(int position , ConversationObj obj){
        mList.add(position, obj);
        // The insertion is announced first so RecyclerView places the new row before the later
        // rows are marked as changed.
        notifyItemInserted(position);
        // Every row from the insertion point to the end is rebound. For example, inserting at 2 in
        // a list that now has 10 items marks the 8 positions 2 to 9 as changed.
        notifyItemRangeChanged(position,mList.size() - position);
    }
    /**
     * Holds the title view of item_header; onBindViewHolder gives it the entry's text in bold.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;

        public HeaderViewHolder(View itemView) {

            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.titleTextView);

        }
    }

    /**
     * Holds the conversation row's views. mDescription is the timeTV view, which gets the entry's
     * time string, and mNumber is the new-message count badge.
     */
    public static class MultiUPViewHolder extends RecyclerView.ViewHolder {

        private TextView mIcon;
        private TextView mTitle;
        private TextView mDescription;
        private TextView mNumber;
        public MultiUPViewHolder(View itemView) {

            super(itemView);

            mIcon = (TextView) itemView.findViewById(R.id.iconTV);
            mTitle = (TextView) itemView.findViewById(R.id.textTV);
            mDescription = (TextView) itemView.findViewById(R.id.timeTV);
            mNumber = (TextView) itemView.findViewById(R.id.numberTV);

        }
    }
    /**
     * The receiver and owner holders look up the same two view ids, each in its own layout, and
     * are bound the same way.
     */
    public static class ReceiverViewHolder extends RecyclerView.ViewHolder {

        private TextView mText;
        private TextView time;
        public ReceiverViewHolder(View itemView) {

            super(itemView);

            mText = (TextView) itemView.findViewById(R.id.textTV);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Same lookups as ReceiverViewHolder, taken from the owner_item layout.
     */
    public static class OwnerViewHOlder extends RecyclerView.ViewHolder {

        private TextView mText;
        private TextView time;
        public OwnerViewHOlder(View itemView) {

            super(itemView);

            mText = (TextView) itemView.findViewById(R.id.textTV);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp using Locale.ENGLISH and writes it back as
     * "dd.MM.yyyy HH:mm:ss" in the device's default locale: the fields go from year-month-day to
     * day.month.year with the clock time unchanged. Parsing is lenient by default, so a month of
     * 13 rolls into January of the next year, and any text after a matched timestamp is ignored.
     */
    public String formatDate(String date){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date parsed = null;
        String result = "";
        try {
            parsed = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            result = outputFormat.format(parsed);

        } catch (ParseException e) {
            // On a ParseException the trace is printed and the empty string set above is returned.
            e.printStackTrace();
        }
        return result;
    }
}
