/*
 * Holds a single delay_time value as an unparsed string.
 */
package com.obvavo.priralia.user.bean;

public class VerificationInfo {

    private String delay_time;

    public String getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(String delay_time) {
        this.delay_time = delay_time;
    }



}
