/*
 * Robolectric tests walk the account screens against StandIn, which answers posts to the PHP API
 * and exposes its state, an outbox of sent mail and the last PIN for each address. StandIn is
 * restarted before each test. Every test opens the home screen with Screens.home, moves through
 * screens with Screens.next, types and clicks, and then checks toasts, the local DatabaseHandler
 * values (user id, password, registration status, token) and the StandIn state. Asynchronous
 * results are polled with StandIn.waitFor within 15 seconds.
 */
package com.weltanor.chigger.icold2017;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.icold2017.Activities.Registration.CheckNewPin;
import com.weltanor.chigger.icold2017.Activities.Registration.Registration;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Library.Messaging.FirebaseInstanceIDService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Getting an identity (private registration, e-mail and PIN checks, the Registration form) and keeping the push
 * token. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String PAVEL = "pavel.dvorak@example.org";

    @Before
    public void freshServer() {
        StandIn.restart();
    }

    @Test
    public void privateRegistrationDialogActivatesTheParticipant() throws Exception {
        Navigation home = Screens.home();
        Screens.activate(home, PAVEL, false);
        DatabaseHandler database = DatabaseHandler.getInstance(home);
        // After activation the local user id is 1, and the locally saved password appears in the
        // server state as a JSON password field.
        assertEquals(1, database.getUserId());
        assertTrue(StandIn.state().contains("\"password\":\"" + database.getUserPassword() + "\""));
    }

    @Test
    public void privateRegistrationRefusesUnknownEmailAndWrongPin() throws Exception {
        Navigation home = Screens.home();
        Screens.click(home.findViewById(R.id.button_support));
        View dialog = Screens.dialog();
        EditText field = (EditText) dialog.findViewById(R.id.emailEdit);
        // The dialog starts as an e-mail field and switches to a numeric PIN field after a known
        // address. Only the class bits are compared, through TYPE_MASK_CLASS, because other flags
        // may be set.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
        enter(dialog, "nobody@example.org");
        assertTrue(Screens.toast(Screens.string(R.string.EmailNoInDB)));
        enter(dialog, PAVEL);
        assertTrue(Screens.toast(Screens.string(R.string.PinWasSendToEmail)));
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
        enter(dialog, "999");
        assertTrue(Screens.toast(Screens.string(R.string.WrongPin)));
        // A wrong PIN leaves the local password empty.
        assertTrue(DatabaseHandler.getInstance(home).getUserPassword().isEmpty());
    }

    @Test
    public void registrationButtonChecksAKnownEmailWithAPin() throws Exception {
        Navigation home = Screens.home();
        Screens.click(home.findViewById(R.id.button_registration));
        CheckEmail check = Screens.next(CheckEmail.class);
        Screens.type(check, R.id.emailEdit, PAVEL);
        Screens.click(check.findViewById(R.id.buttonSend));
        CheckNewPin pin = Screens.next(CheckNewPin.class);
        Screens.type(pin, R.id.pinEdit, "999");
        Screens.click(pin.findViewById(R.id.buttonSend));
        assertTrue(Screens.toast(Screens.string(R.string.WrongPin)));
        Screens.click(pin.findViewById(R.id.buttonReset));
        // The reset button mails a new PIN. The outbox line starts with "mail", the address and
        // "PIN", and ends with "reset". lastPin then supplies that PIN to type in.
        assertTrue(StandIn.waitFor(() -> StandIn.outbox().stream()
                .anyMatch(l -> l.startsWith("mail " + PAVEL + " PIN ") && l.endsWith(" reset")), 15000));
        Screens.type(pin, R.id.pinEdit, StandIn.lastPin(PAVEL));
        Screens.click(pin.findViewById(R.id.buttonSend));
        // The progress dialog is captured before Navigation opens, so the test can check
        // afterwards that it no longer holds a window.
        Dialog progress = ShadowDialog.getLatestDialog();
        Navigation again = Screens.next(Navigation.class);
        assertTrue(pin.isFinishing());
        assertFalse(Screens.holdsWindow(progress));
        // After a correct PIN the status is 1. A second tap on the registration button then opens
        // Registration prefilled with the known address and first name.
        assertEquals(1, DatabaseHandler.getInstance(home).getRegistrationStatus());
        Screens.click(again.findViewById(R.id.button_registration));
        Registration form = Screens.next(Registration.class); // "passive": acting for Pavel
        assertEquals(PAVEL, text(form, R.id.emailEdit));
        assertEquals("Pavel", text(form, R.id.firstnameEdit));
    }

    @Test
    public void registrationFormForAnUnknownEmail() throws Exception {
        Navigation home = Screens.home();
        Screens.click(home.findViewById(R.id.button_registration));
        CheckEmail check = Screens.next(CheckEmail.class);
        Screens.type(check, R.id.emailEdit, "nora@nowhere");
        Screens.click(check.findViewById(R.id.buttonSend));
        // nora@nowhere draws the ValidityEmail toast. An unknown but well-formed address instead
        // opens Registration prefilled with it.
        assertTrue(Screens.toast(Screens.string(R.string.ValidityEmail)));
        Screens.type(check, R.id.emailEdit, "nora.quist@example.org");
        Screens.click(check.findViewById(R.id.buttonSend));
        Registration form = Screens.next(Registration.class);
        assertEquals("nora.quist@example.org", text(form, R.id.emailEdit));
        // Clears the CheckEmail toast so that the next check can only match the form's own
        // validation.
        ShadowToast.reset();
        Screens.type(form, R.id.emailEdit, "nora.quist@");
        Screens.click(form.findViewById(R.id.buttonSend));
        assertTrue(Screens.toast(Screens.string(R.string.ValidityEmail)));
        // A bad address keeps the form open. Only the valid submit returns to Navigation with a
        // stored password and status 1.
        assertFalse(form.isFinishing());
        Screens.type(form, R.id.emailEdit, "nora.quist@example.org");
        Screens.type(form, R.id.firstnameEdit, "Nora");
        Screens.click(form.findViewById(R.id.buttonSend));
        Navigation again = Screens.next(Navigation.class);
        DatabaseHandler database = DatabaseHandler.getInstance(home);
        assertFalse(database.getUserPassword().isEmpty());
        assertEquals(1, database.getRegistrationStatus());
        Screens.click(again.findViewById(R.id.button_registration));
        assertEquals("Nora", text(Screens.next(Registration.class), R.id.firstnameEdit)); // "passive"
    }

    @Test
    public void ownIdentityOpensOwnProfileAndAStaleOneAsksForThePin() throws Exception {
        Navigation home = Screens.home();
        Screens.activate(home, PAVEL, false);
        Screens.click(home.findViewById(R.id.button_registration));
        // With a valid identity, the button opens the participant's own profile, with id 1 in the
        // intent extra.
        assertEquals(1, Screens.next(ParticipantActivity.class).getIntent().getLongExtra("idParticipant", 0)); // "active"
        // Pavel activates another phone, so this one's password is no longer valid (access false).
        StandIn.post("/software/api/registration.php", "action=isEmail&email=" + PAVEL);
        // isEmail makes StandIn issue a PIN, and checkEmail uses it on the server. Screens.next
        // then passes only if CheckNewPin opens rather than ParticipantActivity.
        StandIn.post("/software/api/registration.php", "action=checkEmail&email=" + PAVEL + "&password=" + StandIn.lastPin(PAVEL));
        Screens.click(home.findViewById(R.id.button_registration));
        Screens.next(CheckNewPin.class);
    }

    @Test
    public void pushTokenIsSentBySyncAndOnRefresh() throws Exception {
        Navigation home = Screens.home();
        Screens.activate(home, PAVEL, false); // activation syncs at once, now with a password
        final DatabaseHandler database = DatabaseHandler.getInstance(home);
        // The sync that follows activation must store this token locally and send it to the
        // server.
        final String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(StandIn.waitFor(() -> token.equals(token(database)), 15000));
        assertTrue(StandIn.state().contains(token));
        // The host hands out a new token (the stand-in keeps it in these preferences) and tells the service.
        home.getSharedPreferences("com.google.firebase.iid.stand-in", 0).edit().putString("token", "token-2").commit();
        // onTokenRefresh is called directly. The wait then needs token-2 stored locally, and the
        // state must hold token-2 with the old token gone.
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        assertTrue(StandIn.waitFor(() -> "token-2".equals(token(database)), 15000));
        String state = StandIn.state();
        assertTrue(state.contains("\"token-2\"") && !state.contains(token));
    }

    /**
     * The dialog has one emailEdit field, which also takes the PIN once the dialog switches to
     * numeric input.
     */
    private static void enter(View dialog, String text) {
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText(text);
        Screens.click(dialog.findViewById(R.id.buttonSend));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * getToken declares SQLException. Returning an empty string keeps the waitFor predicates
     * polling instead of failing.
     */
    private static String token(DatabaseHandler database) {
        try {
            return database.getToken();
        } catch (java.sql.SQLException e) {
            return "";
        }
    }
}
