/*
 * Drives the app's cold start under Robolectric against an AppServer on loopback, started once for
 * the class and stopped after it. Before each test the app's static instance and flags are
 * cleared, so every test behaves as a first launch. A test launches WelcomeActivity with a
 * launcher intent and answers the privacy dialog. It then moves the main looper on in fixed steps,
 * waits for the activity's private init thread and checks which activity was started next.
 * Agreeing, and refusing twice, must both lead to ActivityBookShelf.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dj.cihuai.R;
import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The program's start, as a tap on the launcher icon does it: WelcomeActivity, the privacy consent,
 * the init chain and the main screen, against the server replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The data folder is set only when none was passed in, so an outside setting wins.
        if (System.getProperty(AppServer.KEY_DATA) == null) {
            System.setProperty(AppServer.KEY_DATA, new File("stubs/server-data").getAbsolutePath());
        }
        // Port 0 lets the server take any free port, so runs never clash on a fixed one.
        server = AppServer.start(0).pointAppAtMe();
    }

    @AfterClass
    public static void stopServer() {
        // The field is null when startServer failed before assigning it, and then there is nothing
        // to stop.
        if (server != null) {
            server.stop();
        }
    }

    /** Each test is a first run: the app's static state from an earlier test in this sandbox is dropped. */
    @Before
    public void firstRun() throws Exception {
        // The field is private, so reflection clears it; otherwise an instance from an earlier
        // test in this sandbox would be reused.
        setStatic(SPHelper.class, "sInstance", null);
        PrivacyDialogs.userAgreedPrivacy = false;
        PrivacyDialogs.privacyCheckedFlag = false;
        PrivacyDialogs.netWarnFlag = false;
        ActivityBookShelf.sShelfAlive = false;
        Util.resetLastClickTime();
    }

    static ActivityController<WelcomeActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /**
     * Twenty steps of 250 ms move the paused main looper 5 seconds of virtual time forward,
     * running the posted and delayed tasks due in that time.
     */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for WelcomeActivity's init thread, then lets the main looper run the leave-request. */
    static Intent startedAfterInit(WelcomeActivity welcome) throws Exception {
        idle();
        // The field is private and read by reflection; a missing field throws
        // NoSuchFieldException, and a null value fails the assertion below.
        Field f = WelcomeActivity.class.getDeclaredField("initThread");
        f.setAccessible(true);
        Thread init = (Thread) f.get(welcome);
        assertNotNull("the init thread was started", init);
        // join gives up after 30 seconds without failing; a thread still running then shows up as
        // a null next activity.
        init.join(30000);
        // The second idle runs what the init thread posted to the main looper before it ended.
        idle();
        // This returns the oldest start request not yet taken and removes it from the queue.
        return shadowOf(welcome).getNextStartedActivity();
    }

    static Dialog showingDialog() {
        // The newest dialog shown is returned, so after a refusal this is the retry dialog, not
        // the first one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void coldStartAgreeGoesOnToActivityBookShelf() throws Exception {
        ActivityController<WelcomeActivity> welcome = launch();
        idle();
        showingDialog().findViewById(R.id.Id_privacy_agree).performClick();
        idle();
        assertTrue(PrivacyDialogs.isUserAgreedPrivacy());

        Intent next = startedAfterInit(welcome.get());
        assertNotNull("the start chain leaves WelcomeActivity", next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void disagreeShowsRetryDialogThenGoesOnWithoutConsent() throws Exception {
        ActivityController<WelcomeActivity> welcome = launch();
        idle();
        Dialog first = showingDialog();
        first.findViewById(R.id.Id_privacy_disagree).performClick();
        idle();

        Dialog retry = showingDialog();
        // One refusal must replace the first dialog with a new one rather than showing the same
        // one again.
        assertNotSame("a second, retry dialog asks again", first, retry);
        assertFalse(first.isShowing());
        retry.findViewById(R.id.Id_privacy_disagree).performClick();
        idle();

        assertFalse(PrivacyDialogs.isUserAgreedPrivacy());
        assertFalse("the refusal is remembered for 48 hours", PrivacyDialogs.shouldShowPrivacyDialog());
        // Even without consent the init thread still runs and must leave for the shelf.
        Intent next = startedAfterInit(welcome.get());
        assertNotNull("the start goes on in the limited mode", next);
        assertEquals(ActivityBookShelf.class.getName(), next.getComponent().getClassName());
        assertFalse(PrivacyDialogs.isUserAgreedPrivacy());
    }
}
