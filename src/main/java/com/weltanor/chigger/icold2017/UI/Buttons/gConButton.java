/*
 * Lets code set the icon symbol, main text, fonts and layout params of an XML-inflated
 * LinearLayout without looking up its two TextView children each time. The setters depend on
 * onFinishInflate having run, which happens when the view is inflated from a layout. Otherwise
 * iconView and largeTextView stay null.
 */
package com.weltanor.chigger.icold2017.UI.Buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.R;

/**
 * Finds its icon and text children once they are inflated, for the setters below.
 */
public class gConButton extends LinearLayout {
    TextView iconView;
    TextView largeTextView;

    public gConButton(Context context) {
        super(context);
    }

    public gConButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (TextView) findViewById(R.id.iconDay);
        largeTextView = (TextView) findViewById(R.id.textDay);
    }

    public void setLargeText(String text) {
        this.largeTextView.setText(text);
    }

    /**
     * Takes the text font first and the symbol font second.
     */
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
