/*
 * Walks the app from its launcher activity through each activity it starts in turn and saves every
 * screen as a PNG. The launcher is found by resolving a MAIN/LAUNCHER intent limited to the app's
 * package. Each pass starts the intent's class, draws the window's decor view into a bitmap and
 * writes it under target/screens, then takes the next intent that screen started.
 */
package telvetor.universe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): opens the manifest's launcher activity against the
 * tracker stand-in, follows the activities it starts and writes a PNG of each screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends TrackerRun {

    @Test
    public void run() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // get(0) takes the first match, so the manifest must declare at least one launcher
        // activity or this throws.
        ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app(), launcher.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = main;
        // Ends when a screen starts nothing, because getNextStartedActivity then returns null, or
        // after ten screens, so a chain of screens that keeps starting others still stops.
        for (int n = 1; next != null && n <= 10; n++) {
            Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            waitFor("the screen to settle", 2, () -> true);
            View root = screen.getWindow().getDecorView();
            // A view that was never laid out reports 0 width or height, and createBitmap rejects a
            // zero size, so each side is at least 1 pixel.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The number keeps the order on disk: the second screen, of class Foo, is written as
            // 2-Foo.png.
            File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }
}
