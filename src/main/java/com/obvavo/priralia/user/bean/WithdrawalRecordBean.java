/*
 * Wraps the withdrawal list. Each ListBean is a row in a sectioned list: either a header built
 * with the two-argument constructor, or a record whose amount, account, date and status are all
 * kept as text.
 */
package com.obvavo.priralia.user.bean;

import com.obvavo.stillness.adapter.SectionEntity;

import java.util.List;

/**
 * The user's withdrawals (coin_video/withdrawals_record), grouped by date.
 */
public class WithdrawalRecordBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean extends SectionEntity {
        private String group;
        private String amount;
        private String account;
        private String date;
        private String status;
        private String is_vip_service;

        /**
         * Makes a data row; its fields stay null until they are set from outside this class.
         */
        public ListBean() {
        }

        /**
         * Makes a header row that carries only the header text; its record fields stay null.
         */
        public ListBean(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public String getGroup() {
            return group;
        }

        public String getAmount() {
            return amount;
        }

        public String getAccount() {
            return account;
        }

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

        public String getIs_vip_service() {
            return is_vip_service;
        }
    }
}
