/*
 * Runs a login screen that first signs the stored user id in with the server, then lets the user
 * authorize through Alipay or WeChat depending on the user's withdraw type. While no session
 * exists, initViews calls userLogin(true) to render the button. Pressing the button either
 * authorizes at once or logs in with userLogin(false) and then authorizes. Each third-party
 * authorization hands its result to a UserData call, and success opens MainActivity and finishes
 * this screen. Back presses are ignored, so the screen leaves only through toMain or the exit
 * button of the failure dialog.
 */
package com.obvavo.priralia.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.index.bean.AppConfigBean;
import com.obvavo.priralia.index.model.UserData;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.manager.AlipayManager;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.manager.JumpController;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.manager.WeiXinUserAuthorize;
import com.obvavo.priralia.user.view.CADPATipsDialog;
import com.obvavo.priralia.user.view.VerifyIDDialog;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.dialog.CustomTipsDialog;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.stillness.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {

    private boolean isWXLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        // Swipe-back is turned off and onBackPressed is empty, so the user cannot leave without
        // logging in.
        setSwipeBackEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isWXLogin){
            isWXLogin = false;
        }
    }

    @Override
    public void initViews() {

        findViewById(R.id.cadpa_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isFinishing())
                    new CADPATipsDialog(LoginActivity.this).show();
            }
        });

        AppConfigBean appConfig = AppManager.getInstance().getConfigBean();
        // The identity-verification dialog opens only when the config exists and its flag is
        // exactly "1".
        if (appConfig != null && "1".equals(appConfig.getOpen_iden_authentication())) {
            showVerifyDialog();
        }

        if(UserManager.getInstance().hasLogin()){
            // Without a session, the button is not rendered until userLogin(true) succeeds.
            setView();
        }else{
            userLogin(true);
        }

    }

    private void setView(){
        TextView btnLogin = findViewById(R.id.btn_login);
        ImageView ivIcon = findViewById(R.id.login_platform);
        // Withdraw type "1" shows Alipay and "2" shows WeChat. Any other value gets the launcher
        // icon and a plain login label on the WeChat background.
        if("1".equals(UserManager.getInstance().getWithdraw_type())){
            ivIcon.setImageResource(R.mipmap.ic_nvyce_ali_yyj_big);
            btnLogin.setText("支付宝登录");
            btnLogin.setBackgroundResource(R.drawable.bg_ali_btn);
        }else if("2".equals(UserManager.getInstance().getWithdraw_type())){
            ivIcon.setImageResource(R.mipmap.ic_inkky_wx_cup_big);
            btnLogin.setText("微信登录");
            btnLogin.setBackgroundResource(R.drawable.bg_wx_btn);
        }else{
            ivIcon.setImageResource(R.drawable.ic_launcher);
            btnLogin.setText("登录");
            btnLogin.setBackgroundResource(R.drawable.bg_wx_btn);
        }
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void showVerifyDialog() {
        if (!isFinishing())
            new VerifyIDDialog(LoginActivity.this).show();
    }

    /**
     * 登录
     */
    private void login() {
        // Without a session, userLogin(false) runs first and goes on to auth once the server login
        // succeeds.
        if(UserManager.getInstance().hasLogin()){
            auth();
        }else{
            userLogin(false);
        }
    }

    //用户登录，initLogin为true时只刷新界面，否则继续授权
    private void userLogin(final boolean initLogin){
        // The isFinishing checks stop the callbacks from touching views or showing a dialog after
        // the activity has started to close.
        UserData.login(UserManager.getInstance().getUserId(), LoginActivity.this, new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                if (!LoginActivity.this.isFinishing()) {
                    if(initLogin){
                        setView();
                    }else{
                        auth();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!LoginActivity.this.isFinishing()) {

                    // The dialog cannot be dismissed by back or by an outside touch, so the user
                    // must either retry or quit.
                    CustomTipsDialog.getInstance(LoginActivity.this).setTitleText("登录失败")
                            .setContentText("登录失败，错误码："+code+",描述信息："+msg)
                            .setSubmitTitleText("重试登录").setCancelTitleText("退出APP").setDialogCancelable(false)
                            .setDialogCanceledOnTouchOutside(false).setOnBtnListener(new CustomTipsDialog.OnBtnClickListener() {
                        @Override
                        public void onCancle() {
                            super.onCancle();
                            // Ends the whole process instead of finishing only this activity.
                            System.exit(0);
                        }

                        @Override
                        public void onSubmit() {
                            super.onSubmit();
                            // Retries with the same initLogin flag, so a failed button-press login
                            // still goes on to authorization after a successful retry.
                            LoginActivity.this.userLogin(initLogin);
                        }
                    }).show();
                }
            }
        });
    }

    private void auth(){
        // Only "1" picks Alipay; every other withdraw type, including an empty one, goes to WeChat
        // and needs both the appid and the appsecret.
        if("1".equals(UserManager.getInstance().getWithdraw_type())){//支付宝登录
            authAlipay(UserManager.getInstance().getWithdrawWayListBean().getAppid());
        }else{
            authWx(UserManager.getInstance().getWithdrawWayListBean().getAppid(),
                    UserManager.getInstance().getWithdrawWayListBean().getAppsecret());
        }
    }

    private void authAlipay(String appid){
        AlipayManager.getInstance().openAuth(LoginActivity.this, appid, new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                // The Alipay result is passed on as a string auth code, and a null result becomes
                // "null".
                bindAlipay(String.valueOf(object));
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    private void bindAlipay(String authCode){
        UserData.authAli(authCode,getContext(), new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                ToastUtils.showToast("支付宝登录成功");
                toMain();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    private void authWx(String appid, String secret){
        isWXLogin = true;
        WeiXinUserAuthorize.getInstance().startAuthorize(getContext(),appid,secret,
                true, new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                String nickName = null;
                String headimgurl = null;
                try {
                    // optString returns "" for a missing key. If the payload is not valid JSON,
                    // both values stay null and the raw string is still sent to the server.
                    JSONObject jo = new JSONObject(object.toString());
                    headimgurl = jo.optString("headimgurl");
                    nickName = jo.optString("nickname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bindWX(object.toString(),nickName,headimgurl);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }


    private void bindWX(String authInfo,final String nickName,final String headimgurl){
        UserData.authWX(authInfo,getContext(), new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                ToastUtils.showToast("微信登录成功");
                // Only non-empty values overwrite the stored nickname and avatar, so a blank
                // profile field keeps the earlier value.
                if (!TextUtils.isEmpty(nickName)) {
                    UserManager.getInstance().setNickName(nickName);
                }
                if (!TextUtils.isEmpty(headimgurl)) {
                    UserManager.getInstance().setUserAvatar(headimgurl);
                }
                toMain();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    private void toMain() {
        // Finishing after the jump removes the login screen from the back stack.
        JumpController.startActivity(MainActivity.class.getName());
        finish();
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {

    }
}
