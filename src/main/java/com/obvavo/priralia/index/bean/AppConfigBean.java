/*
 * Holds the config reply: ad slots, an encoded package list, popup tips and a switch, all read
 * through getters only.
 */
package com.obvavo.priralia.index.bean;

/**
 * The app's settings from the server (user/get_config). video_banners is the Base64 JSON list of
 * risky packages (AppManager.getBlackPackages).
 */
public class AppConfigBean {
    private AdCodeConfig ad_code_config;
    /**
     * Kept encoded here and decoded only where it is used.
     */
    private String video_banners;
    private Tips video_ad_popup;
    /**
     * A string switch, so callers compare it as text.
     */
    private String open_iden_authentication;

    public AdCodeConfig getAd_code_config() {
        return ad_code_config;
    }

    public String getVideo_banners() {
        return video_banners;
    }

    public Tips getVideo_ad_popup() {
        return video_ad_popup;
    }

    public String getOpen_iden_authentication() {
        return open_iden_authentication;
    }
}
