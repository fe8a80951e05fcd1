/*
 * Declares a LinearLayout subclass that adds nothing beyond the single-context constructor.
 */
package com.weltanor.chigger.icold2017.UI.Buttons;

import android.content.Context;
import android.widget.LinearLayout;

public class SingleLineButton extends LinearLayout {
    public SingleLineButton(Context context) {
        super(context);
    }
}
