/*
 * Builds a floating Snackbar in a few steps. make stores the text and duration, and setAction
 * optionally adds a button. show then themes a new CoordinatorLayout, adds it to the WindowManager
 * as a full-width window at the bottom, attaches the Snackbar to it, and removes that window in
 * the dismiss callback. Each call to show adds a fresh layout and window, so one wrapper can be
 * shown more than once.
 */
package com.weltanor.chigger.icold2017.Library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows a real Snackbar when only a Context (for example the application context of a service)
 * is at hand: the Snackbar lives in a CoordinatorLayout in a window of its own at the bottom of
 * the screen, and that window is removed when the Snackbar is dismissed.
 */
public class SnackbarWrapper {

    private static final String TAG = "SnackbarWrapper";

    private final Context context;
    private final CharSequence text;
    private final int duration;
    /**
     * Both stay null until setAction is called, and show adds a button only when actionText is
     * non-null.
     */
    private CharSequence actionText;
    private View.OnClickListener actionListener;

    private SnackbarWrapper(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    /**
     * This is the only way to build an instance, and nothing appears until show is called.
     */
    public static SnackbarWrapper make(Context context, CharSequence text, int duration) {
        return new SnackbarWrapper(context, text, duration);
    }

    public SnackbarWrapper setAction(CharSequence actionText, View.OnClickListener listener) {
        this.actionText = actionText;
        this.actionListener = listener;
        return this;
    }

    /** Must be called on the main thread. */
    public void show() {
        // A zero theme means the application declares none, so the Snackbar inflated from this
        // context is styled with the AppCompat light theme instead.
        int theme = context.getApplicationInfo().theme;
        if (theme == 0) {
            theme = android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final CoordinatorLayout layout = new CoordinatorLayout(new ContextThemeWrapper(context, theme));
        // addView can throw, for example WindowManager.BadTokenException. The error is then logged
        // and no Snackbar is made, so no dismiss callback is left pointing at a window that was
        // never added.
        try {
            windowManager.addView(layout, windowParams());
        } catch (RuntimeException e) {
            Log.e(TAG, "no window for the snackbar", e);
            return;
        }

        Snackbar snackbar = Snackbar.make(layout, text, duration);
        if (actionText != null) {
            snackbar.setAction(actionText, actionListener);
        }
        // The window outlives the Snackbar view and must be removed here. The getParent check
        // skips removeView once the layout is no longer attached.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                if (layout.getParent() != null) {
                    windowManager.removeView(layout);
                }
            }
        });
        snackbar.show();
    }

    private WindowManager.LayoutParams windowParams() {
        // TYPE_TOAST is the default. From Android O on, TYPE_APPLICATION_OVERLAY is used only when
        // the app may draw over other apps.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(context)) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // NOT_FOCUSABLE leaves key input with the windows below. NOT_TOUCH_MODAL passes touches
        // outside this window on to them. TRANSLUCENT gives the window an alpha channel.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // Pins the WRAP_CONTENT-high window to the bottom edge of the screen.
        params.gravity = Gravity.BOTTOM;
        return params;
    }
}
