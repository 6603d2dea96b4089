/*
 * Drives the splash screen through its privacy dialog under Robolectric and checks where each
 * choice leads. Agreeing must end on the main screen, with the stub server's token stored for the
 * user and the first-start and code preferences saved. Cancelling must call System.exit(0) before
 * any login request is sent. A further case clears the server's payout way for new users and
 * expects the login to succeed anyway. The server and the helper methods used here are inherited
 * from AppTest.
 */
package com.obvavo.priralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;

import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;

public class FullscreenActivityTest extends AppTest {

    @Test
    public void agreeingRunsTheSplashToTheMainScreenWithTheServersUser() {
        FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        Dialog privacy = latestDialog();
        assertTrue(privacy.isShowing());
        // The submit button is what starts the login; follow is then given MainActivity as the
        // screen expected to start next.
        privacy.findViewById(R.id.btn_submit).performClick();

        follow(MainActivity.class);
        assertTrue(splash.isFinishing());
        String userId = UserManager.getInstance().getUserId();
        assertEquals(server.user(userId).token, UserManager.getInstance().getLoginToken());
        // Only the first record of the action log is checked, so the agreement's action type must
        // be logged before any other action.
        assertEquals("10009", server.records("llzlogs.json").get(0).get("actionType"));
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("is_first_start", true));
        assertEquals("splash_001", SharedPreferencesUtil.getInstance().getString("code"));
    }

    @Test
    public void aLoginWithoutAPayoutWayStillReachesTheMainScreen() {
        // A null payout way for new users must not block the login, and the stored withdraw type
        // stays null rather than being filled in.
        server.newUsersWithdrawType = null;
        startMain();
        assertEquals(server.user(UserManager.getInstance().getUserId()).token, UserManager.getInstance().getLoginToken());
        assertNull(UserManager.getInstance().getWithdraw_type());
    }

    @Test
    public void cancellingThePrivacyDialogLeavesTheAppWithoutCallingTheServer() {
        FullscreenActivity splash = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        SecurityManager previous = System.getSecurityManager();
        // System.exit is turned into a SecurityException that carries the status, so the test JVM
        // survives the cancel and the status can still be asserted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other permission check is allowed; otherwise installing this manager would
            // break the rest of the test's work.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            latestDialog().findViewById(R.id.btn_cancel).performClick();
            // This is reached only if the click returned without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests run
            // without this exit trap.
            System.setSecurityManager(previous);
        }
        assertTrue(splash.isFinishing());
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("privacy_agree", false));
        // No user/login request reached the server, so the cancel path never calls it.
        assertTrue(server.records("user/login").isEmpty());
    }
}
