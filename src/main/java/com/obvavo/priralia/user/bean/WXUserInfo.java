/*
 * Carries a WeChat profile's ids, nickname, avatar URL and sex code; only openid can be read on
 * its own here.
 */
package com.obvavo.priralia.user.bean;

/**
 * A WeChat user's profile, as WeChat's userinfo call gives it; sent on whole as JSON.
 */
public class WXUserInfo {
    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;
    private int sex;

    public String getOpenid() {
        return openid;
    }
}
