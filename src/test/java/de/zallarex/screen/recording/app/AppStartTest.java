/*
 * Resolves the package's entry activity for ACTION_MAIN plus one category, then builds and sets up
 * that activity and checks that its content frame holds a view. It then draws the window's decor
 * view into a fixed 480x800 bitmap using native graphics. The result is saved as a PNG named after
 * the activity class. Only the launcher category is tied to a known class.
 */
package de.zallarex.screen.recording.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher does and writes a screenshot of its window to target/.
 * The README's start command runs this class; -Dstart.category=android.intent.category.LEANBACK_LAUNCHER
 * starts the TV screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherIntentStartsMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without the property the launcher category is used, so a plain run checks the phone
        // entry point.
        String category = System.getProperty("start.category", Intent.CATEGORY_LAUNCHER);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category)
                .setPackage(context.getPackageName());
        // If no activity of the package declares the category, resolveActivity gives null and the
        // chained field access fails with a NullPointerException.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        if (Intent.CATEGORY_LAUNCHER.equals(category)) {
            assertEquals(MainActivity.class.getName(), name);
        }

        // setup() drives create, start and resume, so the layout is attached before the content
        // frame is inspected; asSubclass fails at once if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(content);
        assertTrue("main screen is shown", content.getChildCount() > 0);

        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Exact specs and a matching layout give the decor the bitmap's size; without them it has
        // no size and draw paints nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        decor.draw(new Canvas(shot));
        // The target directory must already exist, otherwise FileOutputStream throws
        // FileNotFoundException.
        File out = new File("target", "screenshot-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
