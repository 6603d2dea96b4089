// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk): WeChat sign-in is a sign-in service that
// can't be reached here. A request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
