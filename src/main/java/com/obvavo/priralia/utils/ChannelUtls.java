/*
 * Reports the distribution channel from the build flavour. It also reads assets/apk_config.json
 * once and caches the parsed ApkConfigInfo; a missing or unreadable file caches null.
 */
package com.obvavo.priralia.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.obvavo.priralia.App;
import com.obvavo.priralia.BuildConfig;
import com.obvavo.stillness.bean.ApkConfigInfo;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The distribution channel: the build flavour, and the site data that a channel package carries
 * in assets/apk_config.json (none in a plain build).
 */
public class ChannelUtls {
    private static final ChannelUtls INSTANCE = new ChannelUtls();
    private ApkConfigInfo mConfigInfo;
    /**
     * Set before the read, so a failed read is never retried; a null result stays cached for the
     * life of the process.
     */
    private boolean mConfigRead;

    public static ChannelUtls getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return BuildConfig.FLAVOR;
    }

    /** The channel package's soft id, or "0" for a plain build. */
    public String getChannelID() {
        ApkConfigInfo info = getConfigInfo(App.getInstance());
        // A missing config or a null soft_id both fall back to "0".
        return info != null && info.getSoft_id() != null ? info.getSoft_id() : "0";
    }

    /**
     * synchronized, so concurrent first calls read the file only once, using the first caller's
     * context. Gson gives null for an empty file, which is cached like a failure.
     */
    public synchronized ApkConfigInfo getConfigInfo(Context context) {
        if (!mConfigRead) {
            mConfigRead = true;
            try (Reader reader = new InputStreamReader(context.getAssets().open("apk_config.json"), StandardCharsets.UTF_8)) {
                mConfigInfo = new Gson().fromJson(reader, ApkConfigInfo.class);
            } catch (Exception e) {
                mConfigInfo = null;
            }
        }
        return mConfigInfo;
    }
}
