/*
 * Callback contract that reports a request's result object, or its failure code and message.
 */
package com.obvavo.keystore.listener;

public interface OnNetCallBackListener {

    void onSuccess(Object params);

    void onFailure(int code, String error);

}
