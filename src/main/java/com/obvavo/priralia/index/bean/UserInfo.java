/*
 * Holds one account's login data as a tree of plain beans: flat string fields on the outer class,
 * plus three nested objects and a list of withdrawal options. It has no logic, so every field,
 * nested object and list stays null until its setter runs, and any flag or amount stays a string
 * that callers must compare or parse. The four nested types are static, so each can be built or
 * held without an outer instance.
 */
package com.obvavo.priralia.index.bean;

import java.util.List;

public class UserInfo {

    private String userid;
    private String nickname;
    private String avatar;
    /**
     * The token and its expiry are kept as separate strings; nothing here compares the expiry to
     * the clock, so a caller must check it before reusing the token.
     */
    private String usertoken;
    private String token_expire_time;
    /**
     * A nested object, not a string, so getBind_wx() returns null when unset and callers must
     * check for that before reading wx_bind.
     */
    private BindWxBean bind_wx;
    /**
     * A string flag, not a boolean, so callers must compare it against a known value rather than
     * test it directly.
     */
    private String is_register;
    private BackRedPacketBean back_red_packet;
    private String is_guide;
    private String video_select;
    private String withdraw_type;
    /**
     * The setter keeps the very list it is given and the getter hands back that same reference, so
     * changes made through either side show in this object.
     */
    private List<WithdrawWayListBean> withdraw_way_list;
    /**
     * Null until set, so reading first_reward needs a null check on getCheckpoint() first.
     */
    private CheckpointBean checkpoint;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public String getToken_expire_time() {
        return token_expire_time;
    }

    public void setToken_expire_time(String token_expire_time) {
        this.token_expire_time = token_expire_time;
    }

    public BindWxBean getBind_wx() {
        return bind_wx;
    }

    public void setBind_wx(BindWxBean bind_wx) {
        this.bind_wx = bind_wx;
    }

    public String getIs_register() {
        return is_register;
    }

    public void setIs_register(String is_register) {
        this.is_register = is_register;
    }

    public BackRedPacketBean getBack_red_packet() {
        return back_red_packet;
    }

    public void setBack_red_packet(BackRedPacketBean back_red_packet) {
        this.back_red_packet = back_red_packet;
    }

    public String getIs_guide() {
        return is_guide;
    }

    public void setIs_guide(String is_guide) {
        this.is_guide = is_guide;
    }

    public String getVideo_select() {
        return video_select;
    }

    public void setVideo_select(String video_select) {
        this.video_select = video_select;
    }

    public String getWithdraw_type() {
        return withdraw_type;
    }

    public void setWithdraw_type(String withdraw_type) {
        this.withdraw_type = withdraw_type;
    }

    public List<WithdrawWayListBean> getWithdraw_way_list() {
        return withdraw_way_list;
    }

    public void setWithdraw_way_list(List<WithdrawWayListBean> withdraw_way_list) {
        this.withdraw_way_list = withdraw_way_list;
    }

    public CheckpointBean getCheckpoint() {
        return checkpoint;
    }

    public void setCheckpoint(CheckpointBean checkpoint) {
        this.checkpoint = checkpoint;
    }

    /**
     * Groups a bind flag with the app id and secret as three independent strings; no rule here
     * links the flag to whether the other two are filled.
     */
    public static class BindWxBean {

        private String wx_bind;
        private String appid;
        private String appsecret;

        public String getWx_bind() {
            return wx_bind;
        }

        public void setWx_bind(String wx_bind) {
            this.wx_bind = wx_bind;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAppsecret() {
            return appsecret;
        }

        public void setAppsecret(String appsecret) {
            this.appsecret = appsecret;
        }
    }

    /**
     * Each amount has its own code, with the base and doubled versions kept as separate strings;
     * nothing here checks that double_money relates to money.
     */
    public static class BackRedPacketBean {

        private String code;
        private String double_code;
        private String money;
        private String double_money;
        /**
         * time_str is text, not a timestamp, so it cannot be compared or used for arithmetic
         * without parsing.
         */
        private String time_str;
        private String title;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDouble_code() {
            return double_code;
        }

        public void setDouble_code(String double_code) {
            this.double_code = double_code;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getDouble_money() {
            return double_money;
        }

        public void setDouble_money(String double_money) {
            this.double_money = double_money;
        }

        public String getTime_str() {
            return time_str;
        }

        public void setTime_str(String time_str) {
            this.time_str = time_str;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One entry of withdraw_way_list; the list can hold several entries, each with its own id,
     * pay_type and credentials.
     */
    public static class WithdrawWayListBean {

        private String id;
        private String name;
        private String appid;
        private String appsecret;
        private String pay_type;
        /**
         * is_bind is kept per entry, so each withdrawal option carries its own bind state rather
         * than sharing one flag.
         */
        private String is_bind;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAppsecret() {
            return appsecret;
        }

        public void setAppsecret(String appsecret) {
            this.appsecret = appsecret;
        }

        public String getPay_type() {
            return pay_type;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public String getIs_bind() {
            return is_bind;
        }

        public void setIs_bind(String is_bind) {
            this.is_bind = is_bind;
        }
    }

    /**
     * Holds a single string field, so a missing value reads as null.
     */
    public static class CheckpointBean {

        private String first_reward;

        public String getFirst_reward() {
            return first_reward;
        }

        public void setFirst_reward(String first_reward) {
            this.first_reward = first_reward;
        }
    }
}
