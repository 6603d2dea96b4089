/*
 * Base for app-level Robolectric tests. Before each test it resets the shared server, user,
 * observers and caches. Tests then drive the real screens from the splash onward, and wait for
 * background requests by looping the main thread. After each test, settle waits until no calls are
 * running. Screens are opened by following the intents the app fires, and helpers find views, tap
 * them and pack test APKs with aapt.
 */
package com.obvavo.priralia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lorretec.support.widget.AdActivity;
import com.obvavo.keystore.manager.OkClient;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.manager.ApplicationManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.stub.StubServer;
import com.obvavo.stub.WeChatOAuthServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/**
 * The app as its launcher starts it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    /** Every screen the test started, in order. */
    protected static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() {
        screens.clear();
        server = StubServer.get();
        WeChatOAuthServer.get();
        // The server, user, observers and config are singletons that outlive a test, so each is
        // reset before the next test starts.
        server.reset();
        UserManager.getInstance().clearUserInfo();
        ApplicationManager.getInstance().deleteObservers();
        AppManager.getInstance().setConfigData(null);
        // a new process: FileProvider keeps the app's folders, which are new for each test
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Fixes the device id, so the app sees the same device in every test.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5f0e7c3a9b1d2e48");
        // Every media source reports a 1000 ms duration and no preparation delay, so playback can
        // finish within the test's looping.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Granted up front, so no permission prompt interrupts the flow.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected MainActivity main;
    protected StubServer.User user;

    /** The Mine tab for a user with this balance and WeChat binding, its options loaded. */
    protected void openMine(double money, boolean wxBound) {
        main = startMain();
        // The user the start-up flow signed in on the server; the balance and binding are set
        // before the tab opens so its first load sees them.
        user = server.user(UserManager.getInstance().getUserId());
        user.money = money;
        user.wxBound = wxBound;
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_mine);
        // Waits for both the adapter's 4 items and 4 laid-out children, because pick needs holders
        // that exist on screen.
        loopUntil("the withdrawal options", () -> options().getAdapter().getItemCount() == 4 && options().getChildCount() == 4);
    }

    protected RecyclerView options() {
        return main.findViewById(R.id.withdrawal_recyclerView);
    }

    protected void pick(int position) {
        // Throws if the row at this position has not been laid out.
        options().findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** An APK of the manifest (a test resource), packed by the build's aapt, with any assets folder. */
    protected static byte[] packApk(String manifest, String... assets) throws Exception {
        File out = File.createTempFile("packed", ".apk");
        // Only the unique name is kept; the file is removed before aapt writes there.
        out.delete();
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-M", Paths.get(AppTest.class.getResource(manifest).toURI()).toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()));
        for (String dir : assets) {
            command.addAll(List.of("-A", dir));
        }
        // inheritIO puts aapt's messages in the test output, and a non-zero exit fails the test
        // before the file is read.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            fail("aapt could not pack " + manifest);
        }
        return Files.readAllBytes(out.toPath());
    }

    /** Runs the main thread, its clock going on, until the condition holds (10 s of real time at most). */
    protected static void loopUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is in real time, so a condition that never holds fails after about 10
            // s, however far the looper clock has run.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round moves the main thread's clock on by 50 ms and runs whatever is due, then
            // sleeps 5 ms of real time so background threads such as network calls can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests still under way land in this test, not in the next one. */
    @After
    public void settle() {
        OkHttpClient client = OkClient.getOkClientInstance().getHttpClient();
        loopUntil("the requests under way", () -> client.dispatcher().runningCallsCount() == 0);
        // Runs the callbacks those calls posted to the main thread before the next test resets
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the view: down, then up. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Goes through dispatchTouchEvent, so the view's own touch handling runs, unlike
        // performClick; both events land at (1,1) inside the view, 80 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The main screen as the splash starts it once the user agreed, with its question shown. */
    protected static MainActivity startMain() {
        screens.add(Robolectric.buildActivity(FullscreenActivity.class).setup());
        // Accepts the dialog the splash shows first, which must be the latest dialog at this
        // point.
        latestDialog().findViewById(R.id.btn_submit).performClick();
        MainActivity main = follow(MainActivity.class);
        loopUntil("the first question", () -> {
            TextView title = main.findViewById(R.id.tv_title);
            return title != null && title.getText().length() > 0;
        });
        return main;
    }

    /** Watches the reward video (the ad stand-in's screen) to its end. */
    protected static void watchVideo() {
        tapButton(follow(AdActivity.class), "关闭广告");
    }

    protected static void tapButton(Activity activity, String label) {
        findButton(activity.getWindow().getDecorView(), label).performClick();
    }

    private static View findButton(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order, so the first match wins; when nothing matches,
            // null comes back and the caller's performClick throws.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The next activity the app started, created and shown. */
    protected static <T extends Activity> T follow(Class<T> type) {
        loopUntil(type.getSimpleName() + " started", () -> peekStarted(type) != null);
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        // setup takes the screen through create, start and resume until it is visible, and the
        // screen is then kept in screens.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static Intent peekStarted(Class<?> type) {
        Intent intent = shadowOf(App.getInstance()).peekNextStartedActivity();
        // Intents for other activities that came first are taken off the queue and dropped, so
        // afterwards the next started intent is the one wanted.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            shadowOf(App.getInstance()).getNextStartedActivity();
            intent = shadowOf(App.getInstance()).peekNextStartedActivity();
        }
        return intent;
    }
}
