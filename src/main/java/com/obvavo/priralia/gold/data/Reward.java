/*
 * Holds the result of the main reward request, which GoldContract's three-argument getGoldCode
 * returns inside a BaseBean and which View.showReward receives. Each amount, type and title is
 * kept as the raw string the server sent, and no arithmetic or formatting happens here.
 */
package com.obvavo.priralia.gold.data;

public class Reward {
    /**
     * money and my_money are separate values with no link between them in this class, and the same
     * is true of coupon_money, coupon_amount and reward_coupon.
     */
    private String money;
    private String withdraw_type;
    private String my_money;
    private String coupon_money;
    private String reward_coupon;
    private String coupon_amount;
    /**
     * 提现标题
     */
    private String withdraw_title;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getWithdraw_type() {
        return withdraw_type;
    }

    public void setWithdraw_type(String withdraw_type) {
        this.withdraw_type = withdraw_type;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public String getMy_money() {
        return my_money;
    }

    public void setMy_money(String my_money) {
        this.my_money = my_money;
    }

    public String getReward_coupon() {
        return reward_coupon;
    }

    public void setReward_coupon(String reward_coupon) {
        this.reward_coupon = reward_coupon;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public void setCoupon_amount(String coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public String getWithdraw_title() {
        return withdraw_title;
    }

    public void setWithdraw_title(String withdraw_title) {
        this.withdraw_title = withdraw_title;
    }
}
