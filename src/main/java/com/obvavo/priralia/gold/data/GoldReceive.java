/*
 * Holds the server reply to a coin claim, which ReceiveCoin casts from its success callback and
 * reads through getReward_coin. The nested object carries the updated totals, the coins just
 * earned, and two flags that decide what the caller does next.
 */
package com.obvavo.priralia.gold.data;

import android.text.TextUtils;

public class GoldReceive {
    private RewardCoinDTO reward_coin;

    public RewardCoinDTO getReward_coin() {
        return reward_coin;
    }

    public void setReward_coin(RewardCoinDTO reward_coin) {
        this.reward_coin = reward_coin;
    }

    /**
     * ReceiveCoin shows reward_coin in the result dialog, stores my_money as the user's balance,
     * and reads both flags. my_coin is not read there.
     */
    public static class RewardCoinDTO {
        /**
         * 总金币
         */
        private String my_coin;
        /**
         * 总金额
         */
        private String my_money;
        /**
         * 获得金币
         */
        private String reward_coin;
        //激励广告,默认为0，1为显示
        private String show_video_ad;
        //点击验证,默认为0
        private String click_verify;

        public String getMy_coin() {
            return my_coin;
        }

        public void setMy_coin(String my_coin) {
            this.my_coin = my_coin;
        }

        public String getMy_money() {
            return my_money;
        }

        public void setMy_money(String my_money) {
            this.my_money = my_money;
        }

        public String getReward_coin() {
            return reward_coin;
        }

        public void setReward_coin(String reward_coin) {
            this.reward_coin = reward_coin;
        }

        public String getShow_video_ad() {
            // A null or empty value is replaced by "0" and written back to the field, so after the
            // first read the field itself holds "0".
            if (TextUtils.isEmpty(show_video_ad)) {
                show_video_ad = "0";
            }
            return show_video_ad;
        }

        public void setShow_video_ad(String show_video_ad) {
            this.show_video_ad = show_video_ad;
        }

        public String getClick_verify() {
            // This uses the same defaulting as getShow_video_ad, so an absent flag reads as "0"
            // and never matches "1".
            if (TextUtils.isEmpty(click_verify)) {
                click_verify = "0";
            }
            return click_verify;
        }

        public void setClick_verify(String click_verify) {
            this.click_verify = click_verify;
        }
    }
}
