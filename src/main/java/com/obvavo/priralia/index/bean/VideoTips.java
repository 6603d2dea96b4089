/*
 * Carries the switch, duration and text for a video prompt, plus three per-source show flags, all
 * as strings that are null until set. Unlike Tips, offon has no default here.
 */
package com.obvavo.priralia.index.bean;

import java.io.Serializable;

/**
 * It declares no serialVersionUID, so Java serialization derives one from the class shape, and
 * adding or removing fields changes it.
 */
public class VideoTips implements Serializable {

    private String offon;
    private String show_second;
    private String txt;
    /**
     * Three parallel flags; nothing here makes them agree with offon or with one another.
     */
    private String tips_show_csj;
    private String tips_show_gdt;
    private String tips_show_ks;

    public String getOffon() {
        return offon;
    }

    public void setOffon(String offon) {
        this.offon = offon;
    }

    public String getShow_second() {
        return show_second;
    }

    public void setShow_second(String show_second) {
        this.show_second = show_second;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getTips_show_csj() {
        return tips_show_csj;
    }

    public void setTips_show_csj(String tips_show_csj) {
        this.tips_show_csj = tips_show_csj;
    }

    public String getTips_show_gdt() {
        return tips_show_gdt;
    }

    public void setTips_show_gdt(String tips_show_gdt) {
        this.tips_show_gdt = tips_show_gdt;
    }

    public String getTips_show_ks() {
        return tips_show_ks;
    }

    public void setTips_show_ks(String tips_show_ks) {
        this.tips_show_ks = tips_show_ks;
    }
}
