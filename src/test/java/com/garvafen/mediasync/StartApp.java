/*
 * Runs a manual start-up of the app. It builds the launcher activity with the package's launch
 * intent, follows the intent that activity starts into the main screen and prints each listed
 * feed's title and footer. Then it draws the window into a bitmap and saves it as a PNG. The
 * landscape qualifier gives a 900 by 600 dp screen, and native graphics mode makes the drawing
 * produce real pixels.
 */
package com.garvafen.mediasync;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host as Android would, from the launcher's LicenseCheck to the
 * main screen, prints the feeds it lists and writes target/main-screen.png. Not part of the test
 * run; start it with mvn test -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w900dp-h600dp-land")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garvafen.mediasync");
        LicenseCheck launcher = Robolectric.buildActivity(LicenseCheck.class, launch).setup().get();
        // The intent LicenseCheck starts is passed unchanged to the main screen, so that screen
        // gets the same extras a device launch would give it.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("LicenseCheck started " + next.getComponent().getClassName());

        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class, next).setup().visible().get();
        final FeedsListFragment feeds =
                (FeedsListFragment) main.getSupportFragmentManager().findFragmentById(R.id.feeds_fragment);
        waitUntil(() -> feeds.getListAdapter().getCount() > 0);
        ListAdapter adapter = feeds.getListAdapter();
        System.out.println("Feeds on the main screen:");
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            // Columns are looked up by name, unlike the position-based reads elsewhere, so the
            // printout does not depend on column order.
            System.out.println("  " + row.getString(row.getColumnIndex("title")) + " - "
                    + row.getString(row.getColumnIndex("footer")));
        }

        View root = main.getWindow().getDecorView();
        // The decor view has been laid out by visible(), so its width and height size the bitmap.
        // The PNG quality of 100 is only a hint, since PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in the target folder of
        // the directory the run starts from.
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
