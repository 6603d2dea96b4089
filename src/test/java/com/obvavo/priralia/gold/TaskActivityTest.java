/*
 * Runs the three-step app task screen against the stub server: watching a video whose download
 * button fetches an APK, installing that APK, and opening the installed app long enough to be
 * credited. Setup points the task's download folder into this app's files, resets the task
 * manager, opens the main screen, and pulls the TaskActivity start out of the recorded activities.
 * The helpers pause and resume the task controller around each outside screen, so the task goes
 * through the lifecycle calls it would get on a device. The tests cover the full credit, a return
 * that comes too early, a file found in an empty folder, and a missing download that replays the
 * video.
 */
package com.obvavo.priralia.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lorretec.support.mag.PlatformManager;
import com.lorretec.support.widget.AdActivity;
import com.obvavo.priralia.App;
import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.task.manager.RewardTaskManager;
import com.obvavo.priralia.gold.task.view.TaskActivity;
import com.obvavo.priralia.user.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class TaskActivityTest extends AppTest {
    private ActivityController<TaskActivity> controller;
    private TaskActivity task;

    @Before
    public void offerAnApp() throws Exception {
        server.serveFile("/files/adgame.apk", packApk("/adgame/AndroidManifest.xml"));
        // The platform is pointed at the served APK, so the video's download button fetches this
        // file.
        PlatformManager.getInstance().setOfferedApp(server.url("/files/adgame.apk"));
        // a new process: the task looks in this app's download folders, and starts afresh
        RewardTaskManager.CSJ_DOWNFILE_PATH1 = App.getInstance().getExternalFilesDir("Download/pangle_com.byted.pangle/").getAbsolutePath();
        RewardTaskManager.getInstance().resetStatus();
        startMain();
        RewardTaskManager.getInstance().tryShowTask();
        Intent intent = null;
        // Other activity starts queued by the main screen are skipped until the TaskActivity
        // intent comes up.
        while (intent == null || !TaskActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(App.getInstance()).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(TaskActivity.class, intent).setup();
        // The controller joins screens, so useTheAppFor pauses and stops it together with the
        // other screens.
        screens.add(controller);
        task = controller.get();
        // Waiting for the first step's label ensures that the task has loaded its steps before any
        // test clicks.
        loopUntil("the steps", () -> "观看并下载".equals(text(task, R.id.tv_status1)));
    }

    /** Step 1: the video, whose download button fetches the app. */
    private void watchAndDownload() {
        task.findViewById(R.id.tv_status1).performClick();
        AdActivity ad = follow(AdActivity.class);
        // The task screen is paused while the ad is in front and is resumed only after the ad
        // closes.
        controller.pause();
        TextView tip = ad.getWindow().getDecorView().findViewById(R.id.window_text);
        assertEquals("看完视频即可领取奖励", tip.getText().toString());
        File apk = new File(RewardTaskManager.CSJ_DOWNFILE_PATH1, "adgame.apk");
        tapButton(ad, "立即下载");
        // The download runs in the background. The main looper is idled for up to 10 seconds until
        // the APK appears in the folder, and the test carries on either way.
        long end = System.currentTimeMillis() + 10_000;
        while (!apk.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        tapButton(ad, "关闭广告");
        controller.resume();
        loopUntil("step 1 done", () -> "已完成".equals(text(task, R.id.tv_status1)));
        // Two more seconds of looper time let delayed posts run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The system installs the app: the package is added and can be launched. */
    private void installed() {
        // A minimal PackageInfo with a package name and an application info is enough for the
        // shadow package manager to list the app.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.adgame";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER filter makes the package launchable, which step
        // 3 needs in order to open it.
        ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".MainActivity");
        shadowOf(App.getInstance().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The PACKAGE_ADDED broadcast tells the app about the install, and idling delivers it.
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adgame")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Step 3: opens the app, stays there for the given time (App measures it by the wall clock), and comes back. */
    private void useTheAppFor(int seconds) throws InterruptedException {
        task.findViewById(R.id.tv_status3).performClick();
        Intent launch = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("com.example.adgame", launch.getComponent().getPackageName());
        // Every screen is paused and stopped while the other app is in front, so the app sees
        // itself leave the foreground.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop();
        }
        // The test really blocks for the given time, so useTheAppFor(21) adds about 21 seconds to
        // the run.
        Thread.sleep(seconds * 1000L);
        // Only the task controller is brought back; the other screens stay stopped.
        controller.start().resume();
    }

    @Test
    public void theThreeStepsEarnTheTaskMoney() throws InterruptedException {
        watchAndDownload();
        task.findViewById(R.id.tv_status2).performClick();
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        installed();
        // A pause and resume is needed before the second step shows as done.
        controller.pause().resume();
        assertEquals("已完成", text(task, R.id.tv_status2));
        // A 21-second stay earns the credit, while 1 second in the next test does not, so the
        // required stay lies between the two.
        useTheAppFor(21);
        loopUntil("the credit", () -> latestDialog() != null && latestDialog().findViewById(R.id.success_money) != null);
        assertEquals("1.00", ((TextView) latestDialog().findViewById(R.id.success_money)).getText().toString());
        // The server-side balance rose by the same 1.00 that the dialog shows.
        assertEquals(1.0, server.user(UserManager.getInstance().getUserId()).money, 1e-9);
    }

    @Test
    public void comingBackTooSoonEarnsNothing() throws InterruptedException {
        watchAndDownload();
        installed();
        useTheAppFor(1);
        assertEquals("去打开", text(task, R.id.tv_status3));
        // No answer_cpm request was sent, so nothing was credited.
        assertTrue(server.records("answer/answer_cpm").isEmpty());
    }

    @Test
    public void aFirstDownloadIntoAnEmptyFolderIsFound() throws Exception {
        RewardTaskManager tasks = RewardTaskManager.getInstance();
        tasks.setAdSource(PlatformManager.PLATFORM_ID);
        // updateDownloadFile is called while the folder holds no APK, and the file written
        // afterwards must still be returned by existApkFile.
        tasks.updateDownloadFile(PlatformManager.PLATFORM_ID);
        File apk = new File(RewardTaskManager.CSJ_DOWNFILE_PATH1, "adgame.apk");
        Files.write(apk.toPath(), packApk("/adgame/AndroidManifest.xml"));
        assertEquals(apk, tasks.existApkFile());
    }

    @Test
    public void withNoDownloadFoundTheVideoPlaysAgain() {
        // With no offered app, the download button fetches nothing, so step 1 completes without a
        // file.
        PlatformManager.getInstance().setOfferedApp(null);
        task.findViewById(R.id.tv_status1).performClick();
        AdActivity ad = follow(AdActivity.class);
        controller.pause();
        tapButton(ad, "立即下载");
        tapButton(ad, "关闭广告");
        controller.resume();
        loopUntil("step 1 done", () -> "已完成".equals(text(task, R.id.tv_status1)));
        task.findViewById(R.id.tv_status2).performClick();
        // Step 2 then finds no APK and opens the video again instead of an installer.
        follow(AdActivity.class);
    }
}
