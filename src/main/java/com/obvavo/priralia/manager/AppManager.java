/*
 * Holds the app configuration bean and provides cache directories and app exit. setConfigData
 * stores the bean and passes its ad-code config to AdCodeManager. getConfigBean returns the bean
 * or, when it is absent, starts UserData.getConfig and notifies a waiting listener once.
 * getBlackPackages reads a package list out of the config. The directory getters create their
 * folders on demand and choose external storage when it is available.
 */
package com.obvavo.priralia.manager;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvavo.priralia.App;
import com.obvavo.priralia.download.bean.PermissionModel;
import com.obvavo.priralia.download.manager.ApkManager;
import com.obvavo.priralia.download.utils.FileUtils;
import com.obvavo.priralia.index.bean.AppConfigBean;
import com.obvavo.priralia.index.model.UserData;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.keystore.utils.Base64;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class AppManager {
    private static final String TAG = "AppManager";
    private AppConfigBean mAppConfigBean;
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    static AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }
    /**
     * Holds only the listener from the latest getConfigBean call; a new call replaces it, even a
     * call without a listener.
     */
    private OnNetCallBackListener mBackListener;


    /**
     * 获取下载缓存目录
     */
    public String getDownloadCacheDir() {
        String downloadCacheDir;
        PermissionModel[] permissionModels = new PermissionModel[]{
                new PermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", 100),
                new PermissionModel(Manifest.permission.READ_EXTERNAL_STORAGE, "", 102)
        };
        Context applicationContext = App.getInstance().getApplicationContext();
        // External storage is used only when both storage permissions are granted and it is
        // mounted; otherwise the app's private files directory is used. The folder is created if
        // it does not exist.
        if (ApkManager.getInstance().isAllRequestedPermission(applicationContext, permissionModels)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + File.separator + applicationContext.getPackageName()
                    + File.separator + "Cache"
                    + File.separator + "Download"
                    + File.separator);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            downloadCacheDir = dirFile.getAbsolutePath();
        } else {
            File dirFile = new File(applicationContext.getFilesDir().getAbsolutePath()
                    + File.separator + "Download"
                    + File.separator);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            downloadCacheDir = dirFile.getAbsolutePath();
        }
        return downloadCacheDir;
    }


    /**
     * 获取图片剪切缓存目录
     */
    public String getImageCacheDir() {
        String cacheDir = null;
        // A mounted external storage is enough here, with no permission check. The external path
        // comes from getAbsolutePath and has no trailing separator, while the fallback path keeps
        // one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dirFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                    + File.separator + ApkManager.getInstance().getAppName()
                    + File.separator);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            cacheDir = dirFile.getAbsolutePath();
        }
        if (cacheDir == null) {
            cacheDir = FileUtils.getInstance().getFileDir(App.getInstance().getApplicationContext()) + File.separator
                    + "Cache"
                    + File.separator + "Image"
                    + File.separator;
            File dirFile = new File(cacheDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

        }
        return cacheDir;
    }
    /**
     * 获取CPA 图片剪切缓存目录
     */
    public String getCpaTempImageCacheDir() {
        // Builds a hidden ".compress" folder inside the image cache directory and creates it if it
        // does not exist.
        String cacheDir = getImageCacheDir() + File.separator
                + ".compress"
                + File.separator;
        File dirFile = new File(cacheDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return cacheDir;
    }



    /**
     * A null bean clears the stored config but leaves AdCodeManager's config as it is.
     */
    public void setConfigData(AppConfigBean appConfigBean) {
        mAppConfigBean = appConfigBean;
        if (appConfigBean != null){
            AdCodeManager.getInstance().setPostAdConfig(appConfigBean.getAd_code_config());
        }

    }


    /**
     * 获取参数配置对象
     */
    public AppConfigBean getConfigBean() {
        return getConfigBean(null);
    }

    /**
     * 获取参数配置对象
     */
    public AppConfigBean getConfigBean(OnNetCallBackListener backListener) {
        // With no bean loaded, this starts a fetch and returns null at once. The stored listener
        // then gets onSuccess(null) exactly once, whether the fetch succeeds or fails. It is
        // cleared before that call, so a re-entrant getConfigBean can set a new one. With a bean
        // loaded, the listener gets the bean synchronously and the same bean is returned.
        mBackListener = backListener;
        if (mAppConfigBean == null) {
            UserData.getConfig(new OnNetCallBackListener() {
                @Override
                public void onSuccess(Object object) {
                    if (mBackListener != null) {
                        OnNetCallBackListener tmpListener = mBackListener;
                        mBackListener = null;
                        tmpListener.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (mBackListener != null) {
                        OnNetCallBackListener tmpListener = mBackListener;
                        mBackListener = null;
                        tmpListener.onSuccess(null);
                    }

                }
            });
            return null;
        } else if (backListener != null) {
            mBackListener = null;
            backListener.onSuccess(mAppConfigBean);
        }
        return mAppConfigBean;
    }


    public List<String> getBlackPackages() {
        List<String> packages = null;
        // getConfigBean() may start a config fetch here and returns null until a bean is set,
        // which gives a null list.
        AppConfigBean configBean = getConfigBean();
        if (configBean != null && !TextUtils.isEmpty(configBean.getVideo_banners())) {
            // video_banners is Base64 text that decodes to a JSON array of package names. A parse
            // error is caught and leaves the result null.
            String base64ToData = new String(Base64.decode(configBean.getVideo_banners()));
            try {
                Gson gson = new Gson();
                packages = gson.fromJson(base64ToData, (Type) new TypeToken<List<String>>() {
                }.getRawType());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return packages;
    }

    public void exit() {
        // Cleanup and the analytics kill notice have to come before System.exit, because nothing
        // after that call runs.
        ApplicationManager.getInstance().onDestory();
        MobclickAgent.onKillProcess(App.getInstance().getApplicationContext());
        System.exit(0);
    }
}
