/*
 * Looks for an APK that appeared in one of three download directories by comparing a listing taken
 * before with one taken later. Callers first store a baseline file list for a source with
 * updateDownloadFile, which maps an int ad type to the source codes "1", "3" and "5". Later,
 * existApkFile and checkDownLoadFiles list the same directory again and pick a file through
 * compareFiles. The file is kept only if it parses as an APK with a package name. The singleton
 * also holds the current ad source, the play-video flag and an install package name, all cleared
 * by resetStatus, and relays commands to observers through a lazily created CmdObservable.
 */
package com.obvavo.priralia.gold.task.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obvavo.priralia.App;
import com.obvavo.priralia.gold.task.help.CmdObservable;
import com.obvavo.priralia.gold.task.view.TaskActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observer;

public class RewardTaskManager {
    public static final String TAG = "CPMTask";

    private static volatile RewardTaskManager mInstance;

    /**
     * Each source has a primary PATH1 and a fallback PATH2; listFileSortByModifyTime reads PATH2
     * only when PATH1 yields no files.
     */
    public static String KS_DOWNFILE_PATH1;
    public static String KS_DOWNFILE_PATH2;

    public static String GDT_DOWNFILE_PATH1;
    public static String GDT_DOWNFILE_PATH2;

    public static String CSJ_DOWNFILE_PATH1;
    public static String CSJ_DOWNFILE_PATH2;

    private CmdObservable mObservable;
    private String adSource;
    private String mInstallPackageName;
    private boolean isPlayVideo;

    /**
     * One baseline per source; null means no baseline is stored, which makes compareFiles return
     * null.
     */
    private List<File> GDTDownFiles, KsDownFiles, CsjDownFiles;

    static {
        // Runs once, on first use of the class, so App.getInstance() must already return the
        // application; the paths stay fixed from then on.
        Context context = App.getInstance().getApplicationContext();
        KS_DOWNFILE_PATH1 = context.getExternalFilesDir("ksadsdk/Download/").getAbsolutePath();
        KS_DOWNFILE_PATH2 = context.getFilesDir().getParent() + "/files/ksadsdk/Download/";
        GDT_DOWNFILE_PATH1 = context.getExternalCacheDir().getAbsolutePath() + "/com_qq_e_download/apk/";
        GDT_DOWNFILE_PATH2 = context.getFilesDir().getParent() + "/cache/com_qq_e_download/apk/";

        CSJ_DOWNFILE_PATH1 = context.getExternalFilesDir("Download/pangle_com.byted.pangle/").getAbsolutePath();
        CSJ_DOWNFILE_PATH2 = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/ByteDownload/";
    }

    public static RewardTaskManager getInstance() {
        if (mInstance == null) {
            synchronized (RewardTaskManager.class) {
                if (mInstance == null) {
                    mInstance = new RewardTaskManager();
                }
            }
        }
        return mInstance;
    }

    public void setAdSource(int adType) {
        // Example: adType 28 becomes "5" through parseAdSource.
        setAdSource(parseAdSource(adType));
    }

    public void setAdSource(String adSource) {
        // Setting a source also marks a video as playing; only setPlayVideo or resetStatus clears
        // the flag.
        setPlayVideo(true);
        Log.d(TAG, "setAdSource-->:" + adSource);
        this.adSource = adSource;
    }

    public String getAdSource() {
        return adSource;
    }

    /**
     * 启动任务页面
     */
    public void tryShowTask() {
        Context context = App.getInstance().getApplicationContext();
        Intent intent = new Intent(context, TaskActivity.class);
        // The activity is started from the application context rather than from an activity, which
        // Android only allows with the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isPlayVideo() {
        return isPlayVideo;
    }

    public void setPlayVideo(boolean playVideo) {
        this.isPlayVideo = playVideo;
    }

    public String getInstallPackageName() {
        return mInstallPackageName;
    }

    public void setInstallPackageName(String packageName) {
        this.mInstallPackageName = packageName;
    }

    /**
     * Maps ad type 15 to "1", 28 to "5" and 8 to "3"; any other value, for example 0, also gives
     * "1".
     */
    public String parseAdSource(int adType) {
        int adSource = 1;
        if (15 == adType) {
            adSource = 1;
        } else if (28 == adType) {
            adSource = 5;
        } else if (8 == adType) {
            adSource = 3;
        }
        return String.valueOf(adSource);
    }

    public void updateDownloadFile(int adType) {
        // Uses the same PATH1 directories and codes as checkDownLoadFiles, so the baseline and the
        // later listing cover the same files; any other adType leaves every baseline unchanged.
        if (15 == adType) {
            // getInstance returns this same singleton, so the baseline is stored on this object.
            RewardTaskManager.getInstance().setTTDownFiles(RewardTaskManager.getInstance().listFileSortByModifyTime(CSJ_DOWNFILE_PATH1, "1"));
        } else if (28 == adType) {
            RewardTaskManager.getInstance().setKsDownFiles(RewardTaskManager.getInstance().listFileSortByModifyTime(KS_DOWNFILE_PATH1, "5"));
        } else if (8 == adType) {
            RewardTaskManager.getInstance().setGDTDownFiles(RewardTaskManager.getInstance().listFileSortByModifyTime(GDT_DOWNFILE_PATH1, "3"));
        }
    }

    /**
     * After this, checkDownLoadFiles returns null until a new baseline is stored, because
     * compareFiles needs a baseline.
     */
    public void resetStatus() {
        GDTDownFiles = null;
        KsDownFiles = null;
        CsjDownFiles = null;
        mInstallPackageName = null;
        isPlayVideo = false;
    }

    public List<File> getGDTDownFiles() {
        return GDTDownFiles;
    }

    public void setGDTDownFiles(List<File> GDTDownFiles) {
        this.GDTDownFiles = GDTDownFiles;
    }

    public List<File> getKsDownFiles() {
        return KsDownFiles;
    }

    public void setKsDownFiles(List<File> ksDownFiles) {
        KsDownFiles = ksDownFiles;
    }

    public List<File> getTTDownFiles() {
        return CsjDownFiles;
    }

    public void setTTDownFiles(List<File> TTDownFiles) {
        this.CsjDownFiles = TTDownFiles;
    }

    public File existApkFile() {
        return existApkFile(adSource);
    }

    public File existApkFile(String adSource) {
        File file = checkDownLoadFiles(adSource);
        Log.d(TAG, "existApkFile-->file:" + file);
        // A null file gives a null package name and therefore a null result.
        String filePackageName = RewardTaskManager.getInstance().getPackageNameByFile(file);
        Log.d(TAG, "existApkFile-->filePackageName:" + filePackageName);
        // Only a file that parses as an APK with a non-empty package name is returned.
        return TextUtils.isEmpty(filePackageName) ? null : file;
    }

    /**
     * Unknown sources, a source whose baseline is unset, or no files give null.
     */
    public File checkDownLoadFiles(String adSource) {
        File targetFile = null;
        // "1" is tested in its own if, but it cannot also equal "3" or "5", so at most one branch
        // runs.
        if ("1".equals(adSource)) {
            List<File> files = listFileSortByModifyTime(CSJ_DOWNFILE_PATH1, adSource);
            targetFile = compareFiles(CsjDownFiles, files);
            Log.d(TAG, "checkDownLoadFiles-->files:" + files + ",newFile:" + targetFile + ",adSource:" + adSource);
        }

        if ("3".equals(adSource)) {
            List<File> files = listFileSortByModifyTime(GDT_DOWNFILE_PATH1, adSource);
            targetFile = compareFiles(GDTDownFiles, files);
            Log.d(TAG, "checkDownLoadFiles-->files:" + files + ",newFile:" + targetFile + ",adSource:" + adSource);
        } else if ("5".equals(adSource)) {
            List<File> files = listFileSortByModifyTime(KS_DOWNFILE_PATH1, adSource);
            targetFile = compareFiles(KsDownFiles, files);
            Log.d(TAG, "checkDownLoadFiles-->files:" + files + ",newFile:" + targetFile + ",adSource:" + adSource);
        }
        return targetFile;
    }

    public List<File> listFileSortByModifyTime(String path, String adSource) {
        Log.d(TAG, "listFileSortByModifyTime-->path:" + path + ",adSource:" + adSource);
        // getFiles is given a fresh list and returns it, so files is never null here.
        List<File> files = getFiles(path, new ArrayList<File>());
        if (files == null || files.size() == 0) {
            // adSource must not be null when PATH1 is empty, because switching on a null String
            // throws NullPointerException; codes other than "1", "3" and "5" keep the empty list.
            switch (adSource) {
                case "3":
                    Log.d(TAG, "listFileSortByModifyTime-->广点通尝试从PATH2获取");
                    files = getFiles(GDT_DOWNFILE_PATH2, new ArrayList<File>());
                    break;
                case "5":
                    Log.d(TAG, "listFileSortByModifyTime-->快手尝试从PATH2获取");
                    files = getFiles(KS_DOWNFILE_PATH2, new ArrayList<File>());
                    break;
                case "1":
                    Log.d(TAG, "listFileSortByModifyTime-->穿山甲尝试从PATH2获取");
                    files = getFiles(CSJ_DOWNFILE_PATH2, new ArrayList<File>());
                    break;
            }
        }
        if (files != null && files.size() > 0) {
            // Sorts ascending by lastModified, so the oldest file comes first and the newest last;
            // files with equal times keep their order because Collections.sort is stable.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() < o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return files;
    }

    /**
     * Returns null without a baseline or files; an empty baseline makes any file new. contains()
     * relies on File.equals, which compares paths, so a file rewritten in place counts as already
     * seen.
     */
    private File compareFiles(List<File> baseline, List<File> current) {
        Log.d(TAG, "compareFiles-->baseline:" + baseline + ",current:" + current);
        File newFile = null;
        // Only the first entry of current, the oldest file, is examined, because the loop breaks
        // after one pass.
        if (current != null && current.size() > 0 && baseline != null) {
            Log.d(TAG, "compareFiles-->baseline:" + baseline.size() + ",current:" + current.size());
            for (File file : current) {
                Log.d(TAG, "compareFiles-->file:" + file);
                // Example: with baseline [a, b] and current [a, b, c] sorted by time, a is in the
                // baseline, so the newest file c is returned; with baseline [b], a is not in it,
                // so a is returned.
                if (!baseline.contains(file)) {
                    Log.d(TAG, "compareFiles-->有新增:");
                    newFile = file;
                } else {
                    Log.d(TAG, "compareFiles-->无新增:");
                    newFile = current.get(current.size() - 1);
                }
                break;
            }
        }
        return newFile;
    }

    /**
     * 递归获取目录下所有文件
     */
    public List<File> getFiles(String path, List<File> files) {
        File realFile = new File(path);
        Log.d(TAG, "getFiles-->path:" + path + ",exists:" + realFile.exists() + ",isDirectory:" + realFile.isDirectory());
        // A missing path or a plain file is not a directory, so nothing is added; listFiles
        // returns null on an I/O error, and that case is skipped too.
        if (realFile.isDirectory()) {
            File[] subFiles = realFile.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (int i = 0; i < subFiles.length; i++) {
                    File file = subFiles[i];
                    Log.d(TAG, "getFiles-->file:" + file.getAbsolutePath());
                    if (file.isDirectory()) {
                        // Subdirectories are walked recursively into the same list, so the result
                        // holds only non-directory entries.
                        getFiles(file.getAbsolutePath(), files);
                    } else {
                        // The list passed in is appended to and returned, not copied.
                        files.add(file);
                    }
                }
            }
        }
        Log.d(TAG, "getFiles-->files:" + files.size());
        return files;
    }

    private String getPackageNameByFile(String filePath) {
        File file = new File(filePath);
        return getPackageNameByFile(file);
    }

    private String getPackageNameByFile(File file) {
        if (file != null) {
            if (file.exists() && file.isFile()) {
                String filePath = file.getAbsolutePath();
                try {
                    // getPackageArchiveInfo returns null for an archive it cannot parse; reading
                    // packageName then throws, the catch absorbs it and the method falls through
                    // to return null.
                    PackageInfo info = App.getInstance().getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                    String packageName = info.packageName;
                    return packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void addObservable(Observer observer) {
        // The observable is created by the first observer added; update and remove calls made
        // before that do nothing.
        if (mObservable == null) {
            mObservable = new CmdObservable();
        }
        mObservable.addObserver(observer);
    }

    public void updateObservable(Object object) {
        if (mObservable != null) {
            // Each registered observer is notified synchronously on the calling thread.
            mObservable.sendCommand(object);
        }
    }

    public void removeObservable(Observer observer) {
        if (mObservable != null) {
            mObservable.deleteObserver(observer);
        }
    }

    public void removeAllObservable() {
        if (mObservable != null) {
            mObservable.deleteObservers();
        }
    }
}
