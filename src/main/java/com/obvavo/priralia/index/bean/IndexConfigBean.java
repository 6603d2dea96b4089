/*
 * The outer class only scopes PopupWindowBean, which carries an id, an image URL and a jump_url.
 */
package com.obvavo.priralia.index.bean;

/**
 * The main screen's floating banner items.
 */
public class IndexConfigBean {

    public static class PopupWindowBean {
        private String id;
        private String jump_url;
        private String img_url;

        public String getId() {
            return id;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getImg_url() {
            return img_url;
        }
    }
}
