/*
 * Holds on/off switches and display texts as plain strings, set and read only through paired
 * getters and setters with no checks or conversion. Only offon and offon_window start at "0";
 * every other field stays null until its setter runs, so callers must handle null and parse values
 * such as show_second themselves.
 */
package com.obvavo.priralia.index.bean;

public class Tips {

    /**
     * Starts at "0" rather than null, so getOffon returns "0" on an instance whose setter was
     * never called; calling setOffon(null) still makes it null.
     */
    private String offon = "0";
    /**
     * Same "0" default as offon, kept until setOffon_window replaces it.
     */
    private String offon_window = "0";
    /**
     * Stored as text, so a caller that reads it as a count must handle null or a non-numeric
     * string itself.
     */
    private String show_second;
    private String group_hongbao;
    private String today_task;
    private String sign;
    private String reward_hongbao;
    private String scratch;
    private String withdraw;
    private String deblocking;
    private String gametoast;
    /**
     * Free text with no length or null check; it is null unless setTxt was called.
     */
    private String txt;
    private String mammon;
    /**
     * Like the other fields from show_second onward, it has no default and reads null until set.
     */
    private String app_back;

    public String getOffon() {
        return offon;
    }

    public void setOffon(String offon) {
        this.offon = offon;
    }

    public String getOffon_window() {
        return offon_window;
    }

    public void setOffon_window(String offon_window) {
        this.offon_window = offon_window;
    }

    public String getShow_second() {
        return show_second;
    }

    public void setShow_second(String show_second) {
        this.show_second = show_second;
    }

    public String getGroup_hongbao() {
        return group_hongbao;
    }

    public void setGroup_hongbao(String group_hongbao) {
        this.group_hongbao = group_hongbao;
    }

    public String getToday_task() {
        return today_task;
    }

    public void setToday_task(String today_task) {
        this.today_task = today_task;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getReward_hongbao() {
        return reward_hongbao;
    }

    public void setReward_hongbao(String reward_hongbao) {
        this.reward_hongbao = reward_hongbao;
    }

    public String getScratch() {
        return scratch;
    }

    public void setScratch(String scratch) {
        this.scratch = scratch;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public String getDeblocking() {
        return deblocking;
    }

    public void setDeblocking(String deblocking) {
        this.deblocking = deblocking;
    }

    public String getGametoast() {
        return gametoast;
    }

    public void setGametoast(String gametoast) {
        this.gametoast = gametoast;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getMammon() {
        return mammon;
    }

    public void setMammon(String mammon) {
        this.mammon = mammon;
    }

    public String getApp_back() {
        return app_back;
    }

    public void setApp_back(String app_back) {
        this.app_back = app_back;
    }
}
