/*
 * Runs the screen where a user enters a phone number and an SMS code to bind a phone, or to change
 * the bound phone when the intent's type is "2". initViews must assign the views before onCreate
 * calls initData, because initData writes titles and hints into them. Typing in either field
 * refreshes the submit button's enabled state. Sending the code starts the button's countdown.
 * Submitting either binds on the server through UserData.bindPhone or hands the raw number and
 * code back through BindMobileManager's bind subject. On back, type "1" pushes an empty value into
 * that same subject.
 */
package com.obvavo.priralia.user.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.index.model.UserData;
import com.obvavo.priralia.manager.BindMobileManager;
import com.obvavo.priralia.user.bean.VerificationInfo;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.view.CountdownButton;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.CustomTitleView;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.stillness.BaseActivity;

public class BindPhoneActivity extends BaseActivity {

    private CustomTitleView titleView;
    private TextView btnSubmit;
    private EditText inputPhone;
    private EditText inputCode;
    private CountdownButton btnGetCode;

    /**
     * An empty intent value is turned into "1" by initData. Any value other than "2", such as "3",
     * gets the bind title and hint, but only exactly "1" pushes results into the bind subject.
     */
    private String type;//1:绑定手机号，2:更换手机号码
    /**
     * Read from the intent only when type is "2"; otherwise it stays null and is still passed to
     * UserData.bindPhone.
     */
    private String m_token;
    private String userid;
    private String login_token;
    /**
     * These trimmed copies only drive setSubmitEnable; bindPhone rereads both fields itself.
     */
    private String inputPhoneStr;
    private String inputCodeStr;
    /**
     * True only when the intent's "afterBind" extra is exactly "1"; it picks server binding over
     * handing the input back through the subject.
     */
    private boolean afterBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Relies on initViews having run already, since titleView and inputPhone are dereferenced
        // inside initData.
        initData();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.title_view);
        titleView.setOnTitleClickListener(new CustomTitleView.OnTitleClickListener() {
            @Override
            public void onBack(View view) {
                super.onBack(view);
                BindPhoneActivity.this.onBackPressed();
            }

            @Override
            public void onMoreTitleClick(View view) {
                super.onMoreTitleClick(view);

            }
        });

        btnSubmit = findViewById(R.id.btn_post);
        inputPhone = findViewById(R.id.input_phone);
        inputCode = findViewById(R.id.input_code);
        btnGetCode = findViewById(R.id.btn_get_code);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        // Starts disabled; the two watchers below enable it only once both fields hold non-blank
        // text.
        btnSubmit.setEnabled(false);
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means a field holding only spaces counts as empty and keeps submit
                // disabled.
                inputPhoneStr = s.toString().trim();
                setSubmitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputCodeStr = s.toString().trim();
                setSubmitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The countdown button only calls back here; it starts counting down only after
        // getVerificationCode's request succeeds.
        btnGetCode.setOnCountdownClickListener(new CountdownButton.OnCountdownClickListener() {
            @Override
            public void onCountDown() {
                getCode();
            }
        });
    }

    public void initData() {

        type = getIntent().getStringExtra("type");

        if(TextUtils.isEmpty(type)){
            type = "1";
        }
        if("2".equals(type)){//更换手机号绑定
            titleView.setTitle("更换手机号");
            inputPhone.setHint("请输入新手机号");
            m_token = getIntent().getStringExtra("m_token");

            titleView.setMoreTitle("联系客服");
            titleView.setMoreTitleColor(Color.parseColor("#4A90E2"));


        }else{
            titleView.setTitle("绑定手机号");
            inputPhone.setHint("请输入手机号码");
        }
        // Any other value, including a missing extra, leaves afterBind false.
        afterBind = "1".equals(getIntent().getStringExtra("afterBind"));
        // A logged-in session takes precedence over the user id and token passed in the intent.
        if(UserManager.getInstance().hasLogin()){
            userid = UserManager.getInstance().getUserId();
            login_token = UserManager.getInstance().getLoginToken();
        }else{
            userid = getIntent().getStringExtra("userid");
            login_token = getIntent().getStringExtra("login_token");
        }
        if(TextUtils.isEmpty(userid)){
            ToastUtils.showToast("用户标识为空，请先登录");
            // finish only schedules the close, so initData still returns normally and the screen
            // stays live until the activity ends.
            finish();
        }

    }

    private void setSubmitEnable(){
        // TextUtils.isEmpty is true for null, so before any typing both strings are null and the
        // button stays disabled.
        if(TextUtils.isEmpty(inputPhoneStr) || TextUtils.isEmpty(inputCodeStr)){
            btnSubmit.setEnabled(false);
        }else{
            btnSubmit.setEnabled(true);
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = inputPhone.getText().toString().trim();

        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast("手机号码不能为空");
            return;
        }
        // Format is checked only after emptiness; with either failure no request is sent and no
        // countdown starts.
        if(!AppUtils.isPhoneNumber(phone)){
            ToastUtils.showToast("手机号码格式不正确");
            return;
        }

        getVerificationCode(phone);
    }

    /**
     * 绑定
     */
    private void bindPhone(){
        // Hides the keyboard first, so it also closes when a validation toast below returns early.
        AppUtils.hideSoftInput(inputCode);
        String bindPhone = inputPhone.getText().toString().trim();
        String bindCode = inputCode.getText().toString().trim();
        if(TextUtils.isEmpty(bindPhone)){
            ToastUtils.showToast("手机号码不能为空");
            return;
        }
        if(!AppUtils.isPhoneNumber(bindPhone)){
            ToastUtils.showToast("手机号码格式不正确");
            return;
        }
        if(TextUtils.isEmpty(bindCode)){
            ToastUtils.showToast("验证码不能为空");
            return;
        }

        if(afterBind){
            showProgress("验证中,请稍后..");
            // The progress dialog closes on both success and failure, so a failed bind leaves the
            // screen open for another try.
            UserData.bindPhone(BindPhoneActivity.this, bindPhone, bindCode,
                    type, m_token, userid, login_token, new OnNetCallBackListener() {
                        @Override
                        public void onSuccess(Object object) {
                            closeProgress();
                            // Only type "1" signals success through the subject; a type "2" change
                            // just closes the screen.
                            if("1".equals(type)){
                                BindMobileManager.getInstance().getBindSubject().onNext("bindSucess");
                                BindMobileManager.getInstance().getBindSubject().onComplete();
                            }
                            finish();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            closeProgress();
                            ToastUtils.showToast(msg);
                        }
                    });
        }else{
            // With number 5551234 and code 8842, subscribers receive "5551234&&8842". onComplete
            // follows, so later values on this subject are not delivered.
            BindMobileManager.getInstance().getBindSubject().onNext(bindPhone+"&&"+bindCode);
            BindMobileManager.getInstance().getBindSubject().onComplete();
            finish();
        }
    }

    /**
     * 获取验证码
     */
    public void getVerificationCode(String getCodePhone){
        showProgress("获取验证码中...");
        UserData.getVerificationCode(this, getCodePhone, "bind_phone", new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                closeProgress();
                ToastUtils.showToast("验证码已发送至您的手机");
                if (result != null && result instanceof VerificationInfo) {
                    VerificationInfo info = (VerificationInfo)result;
                    // Falls back to 60 seconds when the server gives no delay; a value of "45"
                    // gives 45 seconds. A non-numeric value makes parseInt throw
                    // NumberFormatException.
                    int delay = 60;
                    if (!TextUtils.isEmpty(info.getDelay_time())) {
                        delay = Integer.parseInt(info.getDelay_time());
                    }
                    // No countdown starts when the result is null or not a VerificationInfo, even
                    // though the success toast was still shown.
                    btnGetCode.startCountdown(delay);//开始倒计时
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                closeProgress();
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        AppUtils.hideSoftInput(inputCode);
        // For type "1", an empty value followed by onComplete tells subscribers that no number was
        // bound. A type "2" screen emits nothing.
        if("1".equals(type)){
            BindMobileManager.getInstance().getBindSubject().onNext("");
            BindMobileManager.getInstance().getBindSubject().onComplete();
        }
        super.onBackPressed();

    }

    @Override
    public void onDestroy() {
        // Releases the countdown before the activity itself is torn down.
        btnGetCode.onDestroy();//释放倒计时资源
        super.onDestroy();

    }

}
