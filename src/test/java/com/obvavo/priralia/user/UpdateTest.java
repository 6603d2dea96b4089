/*
 * Follows the in-app update flow from the main screen into VersionUpdateActivity while the stub
 * server offers a newer version and serves an APK packed from a test manifest. The tests cover a
 * fresh download, reuse of a cached package, rejection of a foreign one, a write failure, and the
 * case where no update is offered. Downloads run in the real DownloadService, which is bound in
 * setup. The install step shows up as an ACTION_VIEW intent found by installer(), and the progress
 * steps the app reports are read back from the server's user/version_statistics records.
 */
package com.obvavo.priralia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.obvavo.priralia.App;
import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.download.service.DownloadService;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.user.manager.VersionCheckManager;
import com.obvavo.priralia.user.ui.VersionUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

public class UpdateTest extends AppTest {
    /**
     * The bytes served as the update; the tests compare cached file sizes with its length and also
     * write it into the cache to pose as an earlier download.
     */
    private byte[] apk;

    @Before
    public void offerTheNextVersion() throws Exception {
        apk = packApk("/update/AndroidManifest.xml");
        server.serveFile("/files/update.apk", apk);
        // the host binds services only to what a test hands it: the real DownloadService here
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Passing onBind(null) hands the real service's binder to the shadow, so any bindService
        // call for that component connects to it.
        shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getInstance(), DownloadService.class), service.onBind(null));
    }

    private static Intent installer() {
        Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
        // Skips started activities until the first ACTION_VIEW one; this returns null once the
        // queue is empty, which the no-update test relies on.
        while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(App.getInstance()).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndHandedToTheInstaller() {
        server.setVersion("optional");
        startMain();
        VersionUpdateActivity update = follow(VersionUpdateActivity.class);
        assertEquals("V1.00.19", text(update, R.id.build_title));
        assertEquals("立即升级", text(update, R.id.btn_next));
        assertEquals(View.VISIBLE, update.findViewById(R.id.btn_close).getVisibility());

        update.findViewById(R.id.btn_next).performClick();
        // Completion shows as the button changing to 立即安装; the bar at 100 and a file size equal to
        // the served bytes confirm that the whole APK was written.
        loopUntil("the download", () -> "立即安装".equals(text(update, R.id.btn_next)));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.download_progress)).getProgress());
        File kept = new File(AppManager.getInstance().getDownloadCacheDir() + "/Apk", VersionCheckManager.getInstance().getAPK_NAME());
        assertEquals(apk.length, kept.length());

        update.findViewById(R.id.btn_next).performClick();
        Intent install = installer();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.priralia.stillness.obvavo.provider", install.getData().getAuthority());
        // The joined string pins down both which steps were reported and their order: exactly 2
        // and then 3.
        assertEquals("2,3", server.records("user/version_statistics").stream().map(r -> r.get("step")).collect(Collectors.joining(",")));
    }

    @Test
    public void aCompelledUpdateCannotBeLeftAndAnApkAlreadyDownloadedInstallsAtOnce() throws Exception {
        // The served APK is placed in the cache before the app starts, so the update screen finds
        // a ready package and offers 免下载安装 instead of a download.
        File dir = new File(AppManager.getInstance().getDownloadCacheDir(), "Apk");
        dir.mkdirs();
        Files.write(new File(dir, VersionCheckManager.getInstance().getAPK_NAME()).toPath(), apk);
        server.setVersion("compelled");
        startMain();
        VersionUpdateActivity update = follow(VersionUpdateActivity.class);
        assertEquals(View.GONE, update.findViewById(R.id.btn_close).getVisibility());
        // Back is ignored for a compelled update: the close button is gone and the activity does
        // not finish.
        update.onBackPressed();
        assertTrue(!update.isFinishing());
        assertEquals("免下载安装", text(update, R.id.btn_next));

        update.findViewById(R.id.btn_next).performClick();
        assertEquals("application/vnd.android.package-archive", installer().getType());
        // Installing the cached package reports no steps to the server.
        assertTrue(server.records("user/version_statistics").isEmpty());
    }

    @Test
    public void aCachedPackageOfAnotherAppIsDeletedAndTheUpdateDownloadedAgain() throws Exception {
        File kept = new File(AppManager.getInstance().getDownloadCacheDir() + "/Apk", VersionCheckManager.getInstance().getAPK_NAME());
        kept.getParentFile().mkdirs();
        // The cached file is an APK packed from a different manifest; when the app starts, the
        // update screen deletes it and shows the plain upgrade label.
        Files.write(kept.toPath(), packApk("/adgame/AndroidManifest.xml"));
        server.setVersion("optional");
        startMain();
        VersionUpdateActivity update = follow(VersionUpdateActivity.class);
        assertEquals("立即升级", text(update, R.id.btn_next));
        assertFalse(kept.exists());
    }

    @Test
    public void aCompelledDownloadThatCannotBeWrittenCanBeTriedAgain() throws Exception {
        // a file where the download folder should be: nothing can be written there
        File folder = new File(AppManager.getInstance().getDownloadCacheDir(), "Apk");
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        server.setVersion("compelled");
        startMain();
        VersionUpdateActivity update = follow(VersionUpdateActivity.class);
        update.findViewById(R.id.btn_next).performClick();
        assertEquals("正在下载", text(update, R.id.btn_next));
        // The failure is seen as step 5 in the server's records. After it the button is back at
        // 立即升级 with tag 1, which the test takes as being ready to try again.
        loopUntil("the failure", () -> server.records("user/version_statistics").stream().anyMatch(r -> "5".equals(r.get("step"))));
        assertEquals("立即升级", text(update, R.id.btn_next));
        assertEquals(1, update.findViewById(R.id.btn_next).getTag());
    }

    @Test
    public void withNoNewerVersionNothingOpens() {
        startMain();
        // Exactly one check_version record means the check has reached the server before the test
        // asserts that nothing else was started.
        loopUntil("the version check", () -> server.records("user/check_version").size() == 1);
        assertNull(installer());
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }
}
