// Stand-in for Umeng's common SDK (com.umeng.umsdk:common is served, but its classes fail the JVM's
// bytecode verifier under Robolectric, so they cannot run here).
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {

    void onGetOaid(String oaid);
}
