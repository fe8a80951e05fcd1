package com.weltanor.chigger.icold2017;

import android.view.KeyEvent;

import com.weltanor.chigger.icold2017.Activities.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1: the home screen and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void backAsksBeforeLeaving() {
        Navigation home = Screens.home();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.click(Screens.find(Screens.dialog(), "No"));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.click(Screens.find(Screens.dialog(), "Yes"));
        assertTrue(home.isFinishing());
    }
}
