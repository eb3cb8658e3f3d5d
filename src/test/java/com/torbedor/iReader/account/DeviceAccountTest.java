/*
 * Robolectric test of the device account made at first start. With an IMEI readable,
 * checkAccountState must get a user name of the form i plus digits from the server replacement,
 * with the account bound but not logged in. After the cached singletons are cleared, the same name
 * must come back, and a second check must keep it.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.vellelor.iReader.ui.activity.PrivacyDialogs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The device account the start chain registers (BaseAccountHandler.checkAccountState) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccountTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // URL reads its base once per test JVM: an earlier test class's port is taken again.
        String base = System.getProperty(AppServer.KEY_SERVER);
        server = AppServer.start(base == null ? 0 : Integer.parseInt(base.substring(base.lastIndexOf(':') + 1))).pointAppAtMe();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new process: the account (and the preferences it is kept in) are read again from what was kept. */
    private static void restart() throws Exception {
        clear(Account.class, "instance");
        clear(SPHelper.class, "sInstance");
    }

    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        // The field must be static, since null is passed as the target; after this the class holds
        // no cached object in it.
        f.set(null, null);
    }

    private static void waitFor(BooleanSupplier done) {
        // Gives up after 20 seconds (20_000_000_000 ns) without failing, leaving the assertions
        // after the call to report a timeout. Each round runs the tasks posted to the main looper
        // so that callbacks from background work can land.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void firstStartRegistersTheDeviceAndARestartKeepsTheName() throws Exception {
        // The device has an IMEI and lets the app read it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("865166030000001");
        restart();
        // Cleared so DeviceInfor holds no IMEI cached by an earlier test.
        clear(DeviceInfor.class, "sIMEI");
        assertFalse(Account.getInstance().isLoggedIn());
        PrivacyDialogs.markNetWarnShown();

        BaseAccountHandler.checkAccountState();
        waitFor(() -> Account.getInstance().hasUserName());
        String name = Account.getInstance().getUserName();
        assertTrue("the server gives a user name: " + name, name.matches("i\\d+"));
        assertTrue("the zyeid is kept with it", Account.getInstance().isBound());
        assertFalse("a device account is no login", Account.getInstance().isLogin());

        // Second simulated process start: the name must come from what was saved, and another
        // check must not replace it once the queued main-looper tasks have run.
        restart();
        assertEquals(name, Account.getInstance().getUserName());
        BaseAccountHandler.checkAccountState();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, Account.getInstance().getUserName());
    }
}
