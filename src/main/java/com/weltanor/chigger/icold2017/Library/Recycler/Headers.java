/*
 * Describes one row for DifferentRowAdapter: a styled title, a description, the view type that
 * picks its layout, and the Intent started when the row is tapped.
 */
package com.weltanor.chigger.icold2017.Library.Recycler;

import android.content.Intent;
import android.text.SpannableString;

public class Headers {

    // View Types
    public static final int HEADER_TYPE = 0;
    /**
     * Type values must stay distinct, since the adapter switches on them to pick both layout and
     * holder.
     */
    public static final int SINGLE_BUTTON = 1;
    public static final int MULTI_UP_BUTTON = 2;
    public static final int MULTI_DOWN_BUTTON = 3;

    private SpannableString mName;
    private String mDescription;
    private int mType;
    private Intent mIntent;

    public Headers(SpannableString mName, String mDescription, Intent mIntent, int type) {
        this.mName = mName;
        this.mDescription = mDescription;
        this.mType = type;
        this.mIntent = mIntent;
    }

    public SpannableString getName() {
        return mName;
    }

    public void setName(SpannableString mName) {
        this.mName = mName;
    }

    public String getDescription(){return mDescription;}

    public void setDescription(String mDescription){ this.mDescription = mDescription;}

    public int getType() { return mType; }

    public void setType(int mType) { this.mType = mType; }

    /**
     * Returns the stored Intent itself, and the adapter adds flags to it on each tap.
     */
    public Intent getIntent(){return this.mIntent;}
}
