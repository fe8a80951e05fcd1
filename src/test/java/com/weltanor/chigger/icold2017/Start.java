package com.weltanor.chigger.icold2017;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (MyApplication, then the launcher activity Navigation), lets the
 * first sync with the stand-in server finish and saves the home screen as target/home.png.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StandIn.start();
        final Navigation navigation = Robolectric.buildActivity(Navigation.class).setup().get();
        final DatabaseHandler database = DatabaseHandler.getInstance(navigation);

        boolean synced = StandIn.waitFor(() -> {
            try {
                // A dialog that exists and is hidden means a sync ran and ended; days only arrive
                // with the table sync.
                return navigation.dialog != null && !navigation.dialog.isShowing()
                        && !database.getDays().isEmpty();
            } catch (java.sql.SQLException e) {
                return false;
            }
        }, 30000);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = navigation.getWindow().getDecorView();
        // With w360dp-h640dp-xhdpi (density 2) the window is 720 × 1280 px.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw() paint real pixels.
        screen.draw(new Canvas(picture));
        File png = new File("target/home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved to " + png.getAbsolutePath());

        // Asserted last so the picture is saved even when the sync did not finish.
        assertTrue("the first sync with the stand-in server did not finish", synced);
    }
}
