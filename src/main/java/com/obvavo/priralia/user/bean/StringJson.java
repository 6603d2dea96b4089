/*
 * Holds two strings, host and risk, stored as given with no parsing or checks.
 */
package com.obvavo.priralia.user.bean;

public class StringJson {

    private String host;
    private String risk;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRisk() {
        return risk;
    }

    public void setRisk(String risk) {
        this.risk = risk;
    }
}
