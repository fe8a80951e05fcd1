/*
 * Presents a titled dialog on a transparent window with a list of ExtrasButton actions added by
 * callers. The list ends with a Close button that hides the dialog rather than dismissing it.
 */
package com.weltanor.chigger.icold2017.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.UI.Buttons.ExtrasButton;

/**
 * Dialog whose button list is built by addButton before the first show appends a Close button.
 */
public class Extras extends Dialog {
    LinearLayout content;
    LinearLayout.LayoutParams buttonParams;

    public Extras(Context context, String extrasTitle) {
        super(context);
        Typeface fontText = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the root's own layout attributes from dialog_extras are not applied.
        content = (LinearLayout) inflater.inflate(R.layout.dialog_extras, null);
        TextView extrasTitleTV = (TextView) content.findViewById(R.id.extrastitle);
        extrasTitleTV.setTypeface(fontText, Typeface.BOLD);
        extrasTitleTV.setText(extrasTitle);
        // The width cap is 420 pixels, not scaled by screen density.
        extrasTitleTV.setMaxWidth(420);

        // This must come before setContentView, which show calls later; Android rejects a feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Every button shares this one params object, so the margin ExtrasButton sets on it
        // applies to all of them.
        buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addButton(String text, View.OnClickListener onClick) {
        // Buttons stack after the title in call order; a call after the first show appends below
        // Close.
        content.addView(new ExtrasButton(getContext(), text, buttonParams, onClick, false));
    }

    /**
     * The first call appends the Close button and sets the content; a later call, after Close hid
     * the dialog, shows it again as it was.
     */
    @Override
    public void show() {
        View.OnClickListener hideDialog = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding keeps the dialog and its views, so a later show reuses them.
                hide();
            }
        };
        // Before the first setContentView the inflated layout has no parent; afterwards it sits in
        // the window, so Close is added only once.
        if (content.getParent() == null) {
            content.addView(new ExtrasButton(getContext(), getContext().getString(R.string.Close), buttonParams, hideDialog, true));
            setContentView(content);
        }
        super.show();
    }
}
