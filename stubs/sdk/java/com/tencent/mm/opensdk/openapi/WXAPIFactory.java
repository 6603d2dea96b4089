// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk): WeChat sign-in is a sign-in service that
// can't be reached here. sendReq of an authorisation request plays WeChat's part: it opens the
// app's <package>.wxapi.WXEntryActivity with an answer, which handleIntent hands to the handler.
// The answer grants a fresh code (kept in issuedCodes for the OAuth stand-in) unless a test's own
// call of answerNextWith says otherwise.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class WXAPIFactory {
    private static final Set<String> ISSUED_CODES = Collections.synchronizedSet(new HashSet<String>());
    private static int sNextErrCode = BaseResp.ErrCode.ERR_OK;
    private static String sNextCode;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    /** For tests: the next answer's error code and, for ERR_OK, its code (null: a fresh one). */
    public static void answerNextWith(int errCode, String code) {
        sNextErrCode = errCode;
        sNextCode = code;
    }

    /** Whether this stand-in granted the code. */
    public static boolean isIssued(String code) {
        return ISSUED_CODES.contains(code);
    }

    private static class StandInApi implements IWXAPI {
        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req.getType() != SendAuth.TYPE) {
                return false;
            }
            Intent intent = new Intent()
                    .setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("_wxapi_command_type", SendAuth.TYPE)
                    .putExtra("_wxapi_baseresp_errcode", sNextErrCode)
                    .putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
            if (sNextErrCode == BaseResp.ErrCode.ERR_OK) {
                String code = sNextCode != null ? sNextCode : UUID.randomUUID().toString().replace("-", "");
                if (sNextCode == null) {
                    ISSUED_CODES.add(code);
                }
                intent.putExtra("_wxapi_sendauth_resp_token", code);
            } else {
                intent.putExtra("_wxapi_baseresp_errstr", sNextErrCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消" : "用户拒绝");
            }
            sNextErrCode = BaseResp.ErrCode.ERR_OK;
            sNextCode = null;
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
            resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
            resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
            handler.onResp(resp);
            return true;
        }
    }
}
