/*
 * Creates a centred, bold, padded text button for the Extras dialog. It picks either the plain
 * style or the clear style and attaches the given click listener.
 */
package com.weltanor.chigger.icold2017.UI.Buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.R;

public class ExtrasButton extends TextView {

    public ExtrasButton(Context context, String buttonText, LinearLayout.LayoutParams buttonParams, View.OnClickListener bindClick, Boolean clearButton) {
        super(context);
        // Passing null for clearButton throws NullPointerException when the Boolean is unboxed.
        if (clearButton) {
            setBackgroundResource(R.drawable.radius_clear_button);
            setTextColor(getResources().getColor(R.color.clearButtonText));
            setOnClickListener(bindClick);
        } else {
            setBackgroundResource(R.drawable.radius);
            setOnClickListener(bindClick);
        }

        Typeface fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        setText(buttonText);
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 10 density-independent pixels to pixels, rounding to the nearest: at density
        // 2.0 this is 20.5, cast to 20.
        int padding = (int) (10 * scale + 0.5f);
        setLayoutParams(buttonParams);
        setGravity(Gravity.CENTER);
        setTypeface(fontText, Typeface.BOLD);
        // This changes the caller's params object, which this view also holds, so the 20-pixel
        // bottom margin applies to every view sharing that object and is not scaled by density.
        buttonParams.setMargins(0, 0, 0, 20);
        setPadding(padding, padding, padding, padding);
    }
}
