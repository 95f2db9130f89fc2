/*
 * Drives the app headlessly for a manual walk-through. Each click name is resolved to a view id at
 * run time, and when a click starts an activity with an explicit component the walk continues in
 * that new activity, so later names must exist on the screen reached so far. NATIVE graphics mode
 * and the fixed 411×891 dp qualifiers give the decor view a real size and real drawing, which the
 * bitmap capture needs.
 */
package com.taltato.arabisch_2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.taltato.arabisch_2.activities.A_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app in Robolectric from A_MainActivity, clicks the view ids
 * given as -Dclicks=id1,id2 (a click that starts an activity opens it), writes the screen it ends
 * on to target/screen.png and prints that activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(A_MainActivity.class).setup().get();
        // Without the property, "" splits into one empty name, which is skipped, so the home
        // screen itself is captured.
        for (String name : System.getProperty("clicks", "").split(",")) {
            if (name.isEmpty()) continue;
            // An unknown name resolves to id 0, which matches no view here, so the run stops with
            // an exception at the click.
            activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as choosers or view links, are not followed, and
            // the walk stays on the current activity.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> target/screen.png");
    }
}
