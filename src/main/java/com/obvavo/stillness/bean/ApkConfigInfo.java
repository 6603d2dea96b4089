/*
 * Holds five channel values as strings, with getters only; there are no setters or constructor
 * arguments here, so each stays null until something fills the fields directly.
 */
package com.obvavo.stillness.bean;

/**
 * The channel data a distribution package carries (see ChannelUtls.getConfigInfo).
 */
public class ApkConfigInfo {
    private String site_id;
    private String soft_id;
    private String node_id;
    private String node_url;
    private String user_id;

    public String getSite_id() {
        return site_id;
    }

    public String getSoft_id() {
        return soft_id;
    }

    public String getNode_id() {
        return node_id;
    }

    public String getNode_url() {
        return node_url;
    }

    public String getUser_id() {
        return user_id;
    }
}
