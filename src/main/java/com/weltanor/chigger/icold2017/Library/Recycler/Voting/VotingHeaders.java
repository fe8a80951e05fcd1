/*
 * Holds one row of the voting list shown by VotingRowAdapter: a styled title, a description, a
 * type constant that chooses the layout, and what a tap does. Each constructor sets a different
 * mix. The two listener constructors leave the Intent null, the Intent constructor leaves the
 * listener null, and only the five-argument one sets an icon.
 */
package com.weltanor.chigger.icold2017.Library.Recycler.Voting;

import android.content.Intent;
import android.text.SpannableString;
import android.view.View;

public class VotingHeaders {

    /**
     * VotingRowAdapter uses these constants directly as RecyclerView view types, so each must stay
     * distinct.
     */
    public static final int HEADER_TYPE = 0;
    public static final int SINGLE_BUTTON = 1;
    public static final int MULTI_UP_BUTTON = 2;
    public static final int MULTI_DOWN_BUTTON = 3;

    private SpannableString mName;
    private String mDescription;
    private int mType;
    private Intent mIntent;
    /**
     * Starts null, so an object built with the Intent constructor reports no listener.
     */
    private View.OnClickListener onClick = null;
    private String icon;


    public VotingHeaders(SpannableString name, String description, View.OnClickListener onClick,
                         int type) {
        mName = name;
        mDescription = description;
        mType = type;
        this.onClick = onClick;
    }
    public VotingHeaders(SpannableString name, String description, View.OnClickListener onClick,
                         int type, String icon) {
        mName = name;
        mDescription = description;
        mType = type;
        this.icon = icon;
        this.onClick = onClick;
    }
    /**
     * Leaves both the listener and the icon null; VotingRowAdapter then starts this Intent on tap.
     */
    public VotingHeaders(SpannableString name, String description,
                         Intent intent,
                         int type) {
        mName = name;
        mDescription = description;
        mType = type;
        mIntent = intent;
    }

    public SpannableString getName() {
        return mName;
    }

    public void setName(SpannableString name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public String getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
