/*
 * Robolectric run of the app's start that prints what it reaches instead of asserting. It starts
 * the local server replacement, launches WelcomeActivity with a launcher intent, and clicks the
 * privacy agree button if a dialog is showing. It then waits for the welcome page's init thread,
 * builds whatever activity the welcome page started, and saves a 480×800 picture of the top
 * activity. Between stages, idle() advances main-looper time in fixed steps.
 */
package com.dj.cihuai.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dj.cihuai.R;
import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The start command: runs the program in its host as a tap on the launcher icon does, agrees to the
 * privacy consent and follows the start chain. Runs only with -Dstart.program=1:
 * mvn -q -B test -Dtest=StartProgram -Dstart.program=1 -DfailIfNoTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Without the property the test returns at once and counts as passed, so normal test runs
        // skip this start.
        if (System.getProperty("start.program") == null) return;
        if (System.getProperty(AppServer.KEY_DATA) == null) {
            System.setProperty(AppServer.KEY_DATA, new File("stubs/server-data").getAbsolutePath());
        }
        // Port 0 lets the system pick a free port; the finally block stops the server whatever
        // happens after this line.
        AppServer server = AppServer.start(0).pointAppAtMe();
        System.out.println("[start] server replacement on " + server.getBaseUrl());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
            idle();
            Activity onScreen = welcome;

            // The latest dialog is taken as the privacy consent; when none is showing, the click
            // is skipped.
            Dialog consent = ShadowDialog.getLatestDialog();
            if (consent != null && consent.isShowing()) {
                System.out.println("[start] privacy consent shown, agreeing");
                consent.findViewById(R.id.Id_privacy_agree).performClick();
                idle();
            }
            // initThread is private, so reflection reads it; null means there is no thread to wait
            // for, and join gives up after 30 seconds without failing.
            Field f = WelcomeActivity.class.getDeclaredField("initThread");
            f.setAccessible(true);
            Thread init = (Thread) f.get(welcome);
            if (init != null) {
                init.join(30000);
            }
            idle();

            // Robolectric records started activities instead of running them, so the next one is
            // built by hand from this intent.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            System.out.println("[start] WelcomeActivity finishing: " + welcome.isFinishing() + ", started: " + next);
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    onScreen = Robolectric.buildActivity(cls, next).setup().get();
                    idle();
                } catch (Throwable e) {
                    System.out.println("[start] " + next.getComponent().getClassName() + " failed to start:");
                    e.printStackTrace(System.out);
                }
            }
            System.out.println("[start] activity on top: " + onScreen.getClass().getName());
            if (onScreen instanceof ActivityBase && ((ActivityBase) onScreen).getCoverFragmentManager() != null) {
                Object top = ((ActivityBase) onScreen).getCoverFragmentManager().getTopFragment();
                System.out.println("[start] fragment on top: " + (top == null ? "none" : top.getClass().getName()));
            }
            writeScreen(onScreen, new File("target/start-screen.png"));
        } finally {
            server.stop();
        }
    }

    /**
     * Each call advances the main looper 20 × 250 ms, which is 5 seconds of fake time, running the
     * tasks due in that span.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        }
    }

    private static void writeScreen(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480×800 before drawing, since drawing
        // needs a size; NATIVE graphics mode lets the Canvas draw real pixels.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen written to " + png.getAbsolutePath());
    }
}
