/*
 * Read-only holder for a real-name check's result code and message; it has no setters, so its
 * fields are set only from outside this class.
 */
package com.obvavo.priralia.user.bean;

/**
 * The real-name check's verdict: resp_code "1" passes.
 */
public class VerifyResultBean {
    private String resp_code;
    private String resp_message;

    public String getResp_code() {
        return resp_code;
    }

    public String getResp_message() {
        return resp_message;
    }
}
