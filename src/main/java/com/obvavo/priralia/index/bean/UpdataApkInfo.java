/*
 * Serializable, so the whole object can be put into an Intent or Bundle. Every field except
 * alreadyDownload has only a getter, so those values come from the reply.
 */
package com.obvavo.priralia.index.bean;

import java.io.Serializable;

/**
 * A newer version offered by the version check; alreadyDownload is kept on this device.
 */
public class UpdataApkInfo implements Serializable {
    private String id;
    private String version;
    private String down_url;
    /**
     * These two switches are ints, unlike switch_package_reward, which stays a string; callers
     * compare each in its own type.
     */
    private int wifi_auto_down;
    private int compel_update;
    private String update_log;
    private String to_package_name;
    private String to_name;
    private String to_icon;
    private String switch_package_reward;
    private String tips_txt;
    private String tips_but_txt;
    /**
     * The only field with a setter. Because it is not transient, it travels with the object when
     * serialised.
     */
    private boolean alreadyDownload;

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getDown_url() {
        return down_url;
    }

    public int getWifi_auto_down() {
        return wifi_auto_down;
    }

    public int getCompel_update() {
        return compel_update;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public String getTo_package_name() {
        return to_package_name;
    }

    public String getTo_name() {
        return to_name;
    }

    public String getTo_icon() {
        return to_icon;
    }

    public String getSwitch_package_reward() {
        return switch_package_reward;
    }

    public String getTips_txt() {
        return tips_txt;
    }

    public String getTips_but_txt() {
        return tips_but_txt;
    }

    public boolean isAlreadyDownload() {
        return alreadyDownload;
    }

    public void setAlreadyDownload(boolean alreadyDownload) {
        this.alreadyDownload = alreadyDownload;
    }
}
