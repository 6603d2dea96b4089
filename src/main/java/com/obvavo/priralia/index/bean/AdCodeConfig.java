/*
 * A holder with getters only, one list per ad slot of the config.
 */
package com.obvavo.priralia.index.bean;

import java.util.List;

/**
 * The ad slots of the config, each a list of codes drawn by probability.
 */
public class AdCodeConfig {
    /**
     * A slot missing from the reply stays null, so callers must check before iterating.
     */
    private List<AdConfig> ad_splash;
    private List<AdConfig> ad_stream;
    private List<AdConfig> ad_reward;
    private List<AdConfig> ad_full;
    private List<AdConfig> ad_insert;
    private List<AdConfig> ad_banner;

    public List<AdConfig> getAd_splash() {
        return ad_splash;
    }

    public List<AdConfig> getAd_stream() {
        return ad_stream;
    }

    public List<AdConfig> getAd_reward() {
        return ad_reward;
    }

    public List<AdConfig> getAd_full() {
        return ad_full;
    }

    public List<AdConfig> getAd_insert() {
        return ad_insert;
    }

    public List<AdConfig> getAd_banner() {
        return ad_banner;
    }
}
