/*
 * Robolectric tests of PrivilegeManager with a stored device account. A locally active privilege
 * must be reset to none, with expire stamp "0", after the server replacement answers. An active
 * status whose expire stamp has passed must count as no privilege.
 */
package com.torbedor.iReader.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dj.cihuai.server.AppServer;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** VIP/privilege of a new user, as the server replacement answers it. */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeManagerTest {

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

    @Before
    public void deviceAccount() throws Exception {
        // Shared preferences are fresh for each test; the singletons that hold them read them again.
        for (Object[] single : new Object[][]{{Account.class, "instance"}, {SPHelper.class, "sInstance"}}) {
            Field f = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Account.getInstance().saveUserInfo("", "", null, "i900001", "tourist", "", "", "", "z1", 1);
    }

    @Test
    public void serverAnswerClosesAStaleLocalPrivilegeForANewUser() {
        // Expire stamps are in seconds, so now plus 3600 is one hour ahead and checkPrivilege must
        // pass before the request.
        long inAnHour = System.currentTimeMillis() / 1000L + 3600;
        PrivilegeStorage.setStatus(PrivilegeConstants.STATUS_ACTIVE);
        PrivilegeStorage.setExpireStamp(String.valueOf(inAnHour));
        PrivilegeManager manager = PrivilegeManager.getInstance();
        assertTrue(manager.checkPrivilege(false));

        manager.requestPrivilege();
        long end = System.nanoTime() + 20_000_000_000L;
        // The loop ends when the stored stamp becomes "0" or after 20 seconds, running main-looper
        // tasks each round.
        while (!"0".equals(PrivilegeStorage.getExpireStamp()) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // After the answer, every check reads no privilege and the expire time is 0.
        assertEquals(PrivilegeConstants.STATUS_NONE, PrivilegeStorage.getStatus());
        assertFalse(manager.checkPrivilege(false));
        assertFalse(manager.isVip());
        assertFalse(manager.hasDownloadPrivilege(false, true));
        assertFalse(manager.hasNoAdPrivilege());
        assertEquals(0, manager.getExpireTime());
    }

    @Test
    public void anExpiredVipIsNoVip() {
        PrivilegeStorage.setStatus(PrivilegeConstants.STATUS_ACTIVE);
        // 60 seconds in the past, so the stamp has already expired while the status still says
        // active.
        PrivilegeStorage.setExpireStamp(String.valueOf(System.currentTimeMillis() / 1000L - 60));
        PrivilegeManager manager = PrivilegeManager.getInstance();
        assertFalse(manager.checkLocalPrivilege(false));
        assertFalse(manager.hasPrivilege(false, false));
        assertTrue(manager.isServerVipOver());
    }
}
