/*
 * One entry of a slot list: source, type, code, show index and probability, all kept as strings as
 * the server sends them.
 */
package com.obvavo.priralia.index.bean;

/**
 * One ad code of a slot and the probability of drawing it.
 */
public class AdConfig {
    private String ad_source;
    private String ad_type;
    private String ad_code;
    private String show_index;
    /**
     * The probability is text. A caller that draws by it must parse it and handle a null or
     * non-numeric value.
     */
    private String prob;

    public String getAd_source() {
        return ad_source;
    }

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getAd_code() {
        return ad_code;
    }

    public void setAd_code(String ad_code) {
        this.ad_code = ad_code;
    }

    public String getShow_index() {
        return show_index;
    }

    public void setShow_index(String show_index) {
        this.show_index = show_index;
    }

    public String getProb() {
        return prob;
    }

    public void setProb(String prob) {
        this.prob = prob;
    }
}
