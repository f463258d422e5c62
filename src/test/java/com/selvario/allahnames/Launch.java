/*
 * Boots the app from the launcher intent that the package manager resolves, runs its main screen
 * through the full start-up lifecycle, and prints the banner, the selected name, its meaning and
 * the list rows. It then draws the decor view into a bitmap and saves it as a PNG. Native graphics
 * mode is what lets the draw produce real pixels.
 */
package com.selvario.allahnames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its launcher does, under Robolectric as host: prints what the main screen
 * shows and writes a screenshot to target/principale.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HostMedia.install(context);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Runs work posted during start-up so the views hold their first content.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen:  " + screen.getSimpleName());
        System.out.println("Banner:  " + text(activity, R.id.banner));
        System.out.println("Name:    " + text(activity, R.id.numName));
        System.out.println("Meaning: " + text(activity, R.id.idSignification).trim());
        ListView list = activity.findViewById(R.id.listTranscript);
        // getChildCount counts only the rows already laid out, so only the visible rows are
        // printed.
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("Row:     " + ((TextView) list.getChildAt(i).findViewById(R.id.idTranscript)).getText());

        View window = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target does not
        // exist.
        try (OutputStream out = new FileOutputStream("target/principale.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/principale.png");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
