package com.weltanor.chigger.icold2017.UI.Buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.R;

/**
 * Field lookups run before children exist, so both views stay null and the setters throw
 * NullPointerException.
 */
public class gConButton extends LinearLayout {
    TextView iconView = (TextView) findViewById(R.id.iconDay);
    TextView largeTextView = (TextView) findViewById(R.id.textDay);

    public gConButton(Context context) {
        super(context);
    }

    public gConButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLargeText(String text) {
        this.largeTextView.setText(text);
    }

    public void setFonts(Typeface fontText, Typeface symbol) {
        this.largeTextView.setTypeface(fontText);
        this.iconView.setTypeface(symbol);
    }

    public void setIcon(String icon) {
        this.iconView.setText(icon);
    }

    public void setParams(LayoutParams params) {
        setLayoutParams(params);
    }
}
