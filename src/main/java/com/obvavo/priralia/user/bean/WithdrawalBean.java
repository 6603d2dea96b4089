/*
 * Carries the data that the withdrawInfo call in WithdrawalContract returns. This includes the
 * account fields, limits, tips and title text, a bound payment entry, the amount options shown by
 * WithdrawalMoneyItemAdapter, and the available withdrawal methods. Every value is a String or a
 * list of nested beans, and the getters return fields as stored, with no conversion or default, so
 * an unset value reads back as null. Field names keep snake_case so they line up with the keys of
 * the response.
 */
package com.obvavo.priralia.user.bean;

import java.util.List;

public class WithdrawalBean {


    private String account_name;
    private String withdraw_account;
    private String limit_amount;
    private String limit_coin;
    private BindPaymentBean bind_payment;
    private String tips;
    private String conditions_txt;
    private String withdraw_title;
    /**
     * Each entry becomes one row in WithdrawalMoneyItemAdapter, and the list order is the row
     * order, so a row's adapter position indexes into this list.
     */
    private List<NormalBean> normal;
    /**
     * Each entry describes one withdrawal method with its own id, name and account fields.
     */
    private List<WithdrawWayListBean> withdraw_way_list;


    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public String getWithdraw_account() {
        return withdraw_account;
    }

    public void setWithdraw_account(String withdraw_account) {
        this.withdraw_account = withdraw_account;
    }

    public String getLimit_amount() {
        return limit_amount;
    }

    public void setLimit_amount(String limit_amount) {
        this.limit_amount = limit_amount;
    }

    public String getLimit_coin() {
        return limit_coin;
    }

    public void setLimit_coin(String limit_coin) {
        this.limit_coin = limit_coin;
    }

    public BindPaymentBean getBind_payment() {
        return bind_payment;
    }

    public void setBind_payment(BindPaymentBean bind_payment) {
        this.bind_payment = bind_payment;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getConditions_txt() {
        return conditions_txt;
    }

    public void setConditions_txt(String conditions_txt) {
        this.conditions_txt = conditions_txt;
    }

    public List<NormalBean> getNormal() {
        return normal;
    }

    public void setNormal(List<NormalBean> normal) {
        this.normal = normal;
    }

    public List<WithdrawWayListBean> getWithdraw_way_list() {
        return withdraw_way_list;
    }

    public void setWithdraw_way_list(List<WithdrawWayListBean> withdraw_way_list) {
        this.withdraw_way_list = withdraw_way_list;
    }

    public String getWithdraw_title() {
        return withdraw_title;
    }

    public void setWithdraw_title(String withdraw_title) {
        this.withdraw_title = withdraw_title;
    }

    /**
     * Nested object holding a single wx_payment string for the bound payment.
     */
    public static class BindPaymentBean {
        private String wx_payment;

        public String getWx_payment() {
            return wx_payment;
        }

        public void setWx_payment(String wx_payment) {
            this.wx_payment = wx_payment;
        }
    }

    /**
     * One selectable withdrawal amount. Fields that look numeric, such as money, status and sort,
     * are strings, so callers compare them with string equality, as the adapter does with
     * "1".equals(status).
     */
    public static class NormalBean {
        private String id;
        /**
         * The adapter renders nothing new for a row whose money is null or empty.
         */
        private String money;
        private String bind_phone;
        private String incentive_video;
        private String audit_type;
        private String intercept_status;
        /**
         * The adapter treats exactly "1" as available; anything else, including null, gets the
         * unavailable style and cannot be highlighted.
         */
        private String status;
        /**
         * Stored as text, so sorting on it without parsing is lexical, where "10" comes before
         * "9".
         */
        private String sort;
        /**
         * Shown under the amount in each adapter row.
         */
        private String describe;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIncentive_video() {
            return incentive_video;
        }

        public void setIncentive_video(String incentive_video) {
            this.incentive_video = incentive_video;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getAudit_type() {
            return audit_type;
        }

        public void setAudit_type(String audit_type) {
            this.audit_type = audit_type;
        }

        public String getBind_phone() {
            return bind_phone;
        }

        public void setBind_phone(String bind_phone) {
            this.bind_phone = bind_phone;
        }

        public String getIntercept_status() {
            return intercept_status;
        }

        public void setIntercept_status(String intercept_status) {
            this.intercept_status = intercept_status;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }

    /**
     * One withdrawal method. It repeats account_name and withdraw_account at method level,
     * alongside the top-level fields of the same names.
     */
    public static class WithdrawWayListBean {
        private String id;
        private String name;
        private String appid;
        private String appsecret;
        private String account_name;
        private String withdraw_account;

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

        public String getAccount_name() {
            return account_name;
        }

        public void setAccount_name(String account_name) {
            this.account_name = account_name;
        }

        public String getWithdraw_account() {
            return withdraw_account;
        }

        public void setWithdraw_account(String withdraw_account) {
            this.withdraw_account = withdraw_account;
        }
    }
}
