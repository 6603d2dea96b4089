/*
 * Read-only holder of the access token, openid and scope from WeChat's OAuth answer.
 */
package com.obvavo.priralia.user.bean;

/**
 * WeChat's OAuth answer to an authorisation code.
 */
public class WXAccessBean {
    private String access_token;
    private String openid;
    private String scope;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    @Override
    public String toString() {
        // Prints only openid and scope, so logging this object leaves the access token out.
        return "WXAccessBean{openid='" + openid + "', scope='" + scope + "'}";
    }
}
