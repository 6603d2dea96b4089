/*
 * Exercises the download manager end to end against the stub server. A random 300 KiB payload is
 * packed into an APK, served, downloaded through FileDownloader, and then checked at the
 * notification, the installer intent, the listener callbacks and the saved file size. Robolectric
 * records started services instead of running them, so download() brings FileDownloader's service
 * up by hand after each startDownload. The recorder listener turns callbacks into strings in
 * events, which the tests search. Because the manager is reached through getInstance and shared,
 * the recorder is removed after every test.
 */
package com.obvavo.priralia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.obvavo.priralia.App;
import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.download.listener.FileDownloadListener;
import com.obvavo.priralia.download.manager.FileDownloadComposrTask;
import com.obvavo.priralia.download.manager.FileDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FileDownloadManagerTest extends AppTest {
    private final List<String> events = new ArrayList<>();
    private byte[] apk;

    @Before
    public void serveAGame() throws Exception {
        File assets = Files.createTempDirectory("assets").toFile();
        byte[] data = new byte[300 * 1024];
        // The fixed seed 7 fills the same 300 * 1024 = 307200 bytes on every run, so a failure
        // repeats exactly.
        new Random(7).nextBytes(data);
        Files.write(new File(assets, "data.bin").toPath(), data);
        // The packed bytes are kept in apk so that later checks can compare their length with the
        // file on disk.
        apk = packApk("/adgame/AndroidManifest.xml", assets.getPath());
        server.serveFile("/files/game.apk", apk);
        // The manager is initialised against the app before each test, before any download starts.
        FileDownloadManager.getInstance().init(App.getInstance());
    }

    /** Plays the system's part: FileDownloader's service runs once the app starts it. */
    private void download(String url, String packageName, String name, boolean notice) {
        FileDownloadManager.getInstance().startDownload(url, packageName, name, notice);
        // Once the service is connected from an earlier download in the same test, nothing more is
        // needed; only the first download must bring the service up.
        if (FileDownloader.getImpl().isServiceConnected()) {
            return;
        }
        loopUntil("FileDownloader's service started", () -> {
            Intent next = shadowOf(App.getInstance()).peekNextStartedService();
            // Started-service intents for other components are drained from the queue until the
            // SharedMainProcessService start appears, so unrelated services cannot stall the wait.
            while (next != null && !FileDownloadService.SharedMainProcessService.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(App.getInstance()).getNextStartedService();
                next = shadowOf(App.getInstance()).peekNextStartedService();
            }
            return next != null;
        });
        Intent start = shadowOf(App.getInstance()).getNextStartedService();
        // Creating the service and delivering one start command (start id 1) lets FileDownloader
        // connect and run the download that is already queued.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, start).create().startCommand(0, 1);
    }

    @After
    public void stopListening() {
        // Removing the recorder keeps this test's listener from hearing the next test's downloads
        // on the shared manager.
        FileDownloadManager.getInstance().removeDownloadListener(recorder);
    }

    /**
     * Only progress, success and error are recorded. Success records the file length, so a test
     * can wait for "done " followed by apk.length, which means a complete file.
     */
    private final FileDownloadListener recorder = new FileDownloadListener() {
            @Override
            public void onConnection(String path) {
            }

            @Override
            public void onProgress(int id, String path, int soFar, int total) {
                events.add("progress " + id);
            }

            @Override
            public void onSuccess(File file, String path) {
                events.add("done " + file.length());
            }

            @Override
            public void onPause(String path) {
            }

            @Override
            public void onStart(int id, String path, int soFar, int total) {
            }

            @Override
            public void onError(int id, String path, String reason) {
                // The entry holds the path and whether a reason was given, so a test can match
                // "error <url> true" exactly.
                events.add("error " + path + " " + (reason != null));
            }
        };

    @Test
    public void aDownloadShowsItsNotificationAndIsHandedToTheInstaller() {
        download(server.url("/files/game.apk"), "com.example.adgame", "小游戏", true);
        // The download counts as finished once an ACTION_VIEW activity start appears, which is the
        // hand-off to the package installer.
        loopUntil("the installer", () -> {
            Intent next = shadowOf(App.getInstance()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        NotificationManager notifications = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        // The completion notification must be posted on this channel with the completion text.
        assertEquals("com.notice.channel", done.getChannelId());
        assertEquals("下载完成,点击安装", done.extras.getString(Notification.EXTRA_TEXT));
        // The file stored for this url has exactly the served byte count, so the download was
        // complete.
        assertTrue(new File(FileDownloadManager.getInstance().getApkFilePathToUrl(server.url("/files/game.apk"))).length() == apk.length);
    }

    @Test
    public void listenersHearProgressUnderTheTaskIdAndAnUnreachableUrlReportsItsError() {
        FileDownloadManager.getInstance().addDownloadListener(recorder);
        String url = server.url("/files/game.apk");
        download(url, null, null, false);
        loopUntil("the download", () -> events.contains("done " + apk.length));
        // The expected id is derived the way FileDownloader derives task ids, from the url and the
        // target path. Progress must therefore be reported under the library's own task id.
        int id = com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(url, FileDownloadManager.getInstance().getApkFilePathToUrl(url));
        assertTrue(events.toString(), events.contains("progress " + id));
        // Every progress event carries that one id; any other id fails the check and prints the
        // full event list.
        assertTrue(events.toString(), events.stream().filter(e -> e.startsWith("progress")).allMatch(e -> e.equals("progress " + id)));

        // Nothing is expected to listen on port 1 of localhost, so the connection fails and the
        // error callback must arrive with a reason.
        String missing = "http://localhost:1/nothing.apk";
        download(missing, null, null, false);
        loopUntil("the error", () -> events.contains("error " + missing + " true"));
        // This passes only when no activity start is queued, meaning the failed download did not
        // open the installer.
        assertNull(shadowOf(App.getInstance()).peekNextStartedActivity() == null ? null : "installer");
    }

    @Test
    public void anImageIsSavedToTheGallery() throws Exception {
        // A real image resource is served so that its byte length can be compared after saving.
        server.serveFile("/files/poster.png", Files.readAllBytes(new File("src/main/res/mipmap/ic_gold_enter.png").toPath()));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = Files.createTempDirectory("gallery").toFile();
        // The output path is a fresh temporary directory, so the saved file can be found there as
        // poster.png, named after the url's last segment.
        FileDownloadComposrTask.getInstance().attachActivity(screen).setOutPutPath(dir.getPath()).start(server.url("/files/poster.png"));
        // The latest toast text is the only signal that saving has finished.
        loopUntil("the saved image", () -> "已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new File("src/main/res/mipmap/ic_gold_enter.png").length(), new File(dir, "poster.png").length());
    }
}
