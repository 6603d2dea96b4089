/*
 * Covers the main screen. Startup logs in once, checks for an update once, preloads the reward
 * video, starts music, and listens for installed packages. Tabs switch by the bottom bar, by a
 * navigation intent and by back presses, and a third back press finishes the screen and stops the
 * music. A login that fails because the device id is null offers a retry, which succeeds once an
 * id has been set.
 */
package com.obvavo.priralia.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvavo.priralia.App;
import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.task.manager.RewardTaskManager;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.manager.MusicServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void mainScreenLogsInSetsUpAdsChecksForUpdatesAndPlaysMusic() {
        MainActivity main = startMain();
        // The pager holds two pages, and the bar's mine item is page 1.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter().getCount());
        assertEquals(1, server.records("user/login").size());
        assertEquals(1, server.records("user/check_version").size());
        // Preloading is visible only through the ad log, where a data field mentions reward_load.
        loopUntil("the reward video preloaded", () -> server.records("qhbupadlogs.json").stream()
                .anyMatch(r -> r.get("data").contains("reward_load")));
        assertTrue(MusicServer.getInstance().isPlaying());

        // A PACKAGE_ADDED broadcast must reach RewardTaskManager, which keeps the package name
        // taken from the data URI.
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.game", RewardTaskManager.getInstance().getInstallPackageName());
    }

    @Test
    public void tabsSwitchByTheBarAndByIntentAndBackTwiceLeaves() {
        // The activity is built directly so that its controller is available for newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The adapter is set only after the login, so the pager has pages once this condition
        // holds.
        loopUntil("the tabs", () -> ((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);

        bar.setSelectedItemId(R.id.navigation_mine);
        assertEquals(1, pager.getCurrentItem());
        // A navigation intent passes the tab index as a string extra, so "0" selects page 0 and
        // "1" selects page 1.
        controller.newIntent(new Intent().putExtra("intent", "navigation").putExtra("index", "0"));
        assertEquals(0, pager.getCurrentItem());
        controller.newIntent(new Intent().putExtra("intent", "navigation").putExtra("index", "1"));
        assertEquals(1, pager.getCurrentItem());

        // The first back press goes from page 1 to page 0, the second does not finish the screen,
        // and the third does.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(MusicServer.getInstance().isPlaying());
    }

    @Test
    public void aFailedLoginOffersARetryThatLogsIn() {
        // A null ANDROID_ID makes the first login fail, which is the path that leads to the retry
        // dialog.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loopUntil("the retry dialog", () -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.tv_submit) != null);
        assertEquals("重试登录", ((TextView) latestDialog().findViewById(R.id.tv_submit)).getText().toString());
        // No pages are set while the login has failed.
        assertNull(((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter());

        // With a device id in place, the retry can log in.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5f0e7c3a9b1d2e48");
        latestDialog().findViewById(R.id.tv_submit).performClick();
        loopUntil("the tabs after the retry", () -> ((ViewPager) main.findViewById(R.id.main_view_pager)).getAdapter() != null);
        // Two logins in total: the failed one and the retry.
        assertEquals(2, server.records("user/login").size());
    }
}
