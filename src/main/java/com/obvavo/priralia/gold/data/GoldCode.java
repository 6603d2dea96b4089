/*
 * Holds the response to the pre-request that GoldContract's single-argument getGoldCode returns
 * inside a BaseBean. All values stay as the strings received; this class does no parsing,
 * validation or defaulting, so a missing field reads as null.
 */
package com.obvavo.priralia.gold.data;

/**
 * desc 获取唯一标识和红包时间数据的bean
 */
public class GoldCode {
    /**
     * Both fields are plain pass-through strings, and nothing here links either one to the code
     * parameter of the second request.
     */
    private String reward_code;
    private String reward_coupon;
    /**
     * 金币总额
     */
    private String reward_money;
    /**
     * 单位一枚金币金额
     */
    private String reward_money_single;
    /**
     * 金币单位
     */
    private String reward_money_unit;
    /**
     * The countdown arrives as a string, and any conversion to a number or duration is left to the
     * caller.
     */
    private String game_red_envelopes_count_down_time;

    public String getGame_red_envelopes_count_down_time() {
        return game_red_envelopes_count_down_time;
    }

    public void setGame_red_envelopes_count_down_time(String game_red_envelopes_count_down_time) {
        this.game_red_envelopes_count_down_time = game_red_envelopes_count_down_time;
    }

    public String getReward_code() {
        return reward_code;
    }

    public void setReward_code(String reward_code) {
        this.reward_code = reward_code;
    }

    public String getReward_coupon() {
        return reward_coupon;
    }

    public void setReward_coupon(String reward_coupon) {
        this.reward_coupon = reward_coupon;
    }

    public String getReward_money() {
        return reward_money;
    }

    public void setReward_money(String reward_money) {
        this.reward_money = reward_money;
    }

    public String getReward_money_single() {
        return reward_money_single;
    }

    public void setReward_money_single(String reward_money_single) {
        this.reward_money_single = reward_money_single;
    }

    public String getReward_money_unit() {
        return reward_money_unit;
    }

    public void setReward_money_unit(String reward_money_unit) {
        this.reward_money_unit = reward_money_unit;
    }
}
