package com.weltanor.chigger.icold2017;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts screens as the app does, waits for the stand-in server's replies and finds views by text. */
public final class Screens {

    private Screens() {
    }

    /** Starts the launcher screen Navigation as Android does and waits for the first sync and the app identity. */
    public static Navigation home() {
        StandIn.start();
        final Navigation home = Robolectric.buildActivity(Navigation.class).setup().get();
        final DatabaseHandler database = DatabaseHandler.getInstance(home);
        StandIn.waitFor(() -> {
            try {
                // A user id of 0 means the app identity has not arrived yet, and an SQLException
                // counts as not yet.
                return idle(home) && database.getUserId() != 0;
            } catch (java.sql.SQLException e) {
                return false;
            }
        }, 30000);
        // The wait's result is not checked, so after 30 s the screen is returned as it stands.
        return home;
    }

    /** Takes the next screen the app started (skipping others), starts it as Android would and waits for its sync. */
    public static <T extends Activity> T next(final Class<T> type) {
        // A one-slot array, since the lambda can only capture effectively final locals.
        final Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            // getNextStartedActivity() removes each intent it returns, so the screens skipped here
            // are gone for later calls.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15000);
        assertNotNull("the app did not start " + type.getSimpleName(), found[0]);
        return open(type, found[0]);
    }

    /** Starts the screen with this intent as Android would and waits for its sync. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        StandIn.start();
        final T screen = Robolectric.buildActivity(type, intent).setup().get();
        StandIn.waitFor(() -> idle(screen), 30000);
        return screen;
    }

    /** True when no sync runs on the screen (its progress dialog is not showing). */
    public static boolean idle(Activity screen) {
        // Screens that are not an UpdateActivity, or have never made the dialog, count as idle.
        return !(screen instanceof UpdateActivity) || ((UpdateActivity) screen).dialog == null
                || !((UpdateActivity) screen).dialog.isShowing();
    }

    /** Clicks the view, or the first clickable view around it, and runs what that posts. */
    public static void click(View view) {
        View target = view;
        // Stops at the window root, whose parent is not a View; performClick() there calls no
        // listener when the root has none.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // Runs what the click posted to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing this text (waiting for it to appear) in the screen. */
    public static void click(Activity screen, String text) {
        click(find(root(screen), text));
    }

    /** The first view under root whose text contains text, waiting up to 15 s for it; fails when none shows. */
    public static TextView find(final View root, final String text) {
        final TextView[] found = new TextView[1];
        StandIn.waitFor(() -> (found[0] = search(root, text)) != null, 15000);
        assertNotNull("nothing shows \"" + text + "\"", found[0]);
        return found[0];
    }

    /** The first view under root whose text contains text, or null. */
    public static TextView search(View root, String text) {
        // This tests contains, not equals, and the first shown match in depth-first order wins, so
        // "Send" also finds "Resend".
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = search(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the field with this id. */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The screen's whole window, dialogs aside. */
    public static View root(Activity screen) {
        // Dialogs have windows of their own, so their views are not under this root.
        return screen.getWindow().getDecorView();
    }

    /**
     * Private registration as the user runs it: home's support button opens the private registration dialog; the e-mail, then the PIN
     * from the mail with the networking choice. Waits for the sync that follows.
     */
    public static void activate(final Navigation home, String email, boolean networking) {
        click(home.findViewById(R.id.button_support));
        // The same dialog serves both steps, and its e-mail field takes the PIN the second time.
        View dialog = dialog();
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText(email);
        click(dialog.findViewById(R.id.buttonSend));
        assertTrue(toast(string(R.string.PinWasSendToEmail)));
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText(StandIn.lastPin(email));
        ((CheckBox) dialog.findViewById(R.id.networkingChecbox)).setChecked(networking);
        click(dialog.findViewById(R.id.buttonSend));
        assertTrue(toast(string(R.string.Activated)));
        assertTrue(StandIn.waitFor(() -> idle(home), 30000));
    }

    /** The latest dialog the app showed (its content view). */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog was shown", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Waits up to 15 s for a toast with this text; true when it showed. */
    public static boolean toast(final String text) {
        // Only the latest toast is compared, and exactly; null (no toast yet) never matches.
        return StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    /** True while the dialog still holds its window: shown, or only hidden; false once dismissed. */
    public static boolean holdsWindow(Dialog dialog) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists the views added to it: dismiss() removes the decor view,
        // hide() keeps it.
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().contains(dialog.getWindow().getDecorView());
    }

    /** The app's string with this id. */
    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
