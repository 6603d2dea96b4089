/*
 * Screen where the user enters a name and an ID to bind an Alipay account. Each text watcher
 * stores the trimmed field text, toggles that field's clear icon and recomputes whether submit is
 * enabled, so the button is live only while both fields hold non-blank text. Submitting hides the
 * keyboard, rechecks both fields and hands them to BindAlipayPresenter, which is created and
 * attached in onCreate. A successful result closes the screen. A link below the form opens the
 * Alipay app when it is installed.
 */
package com.obvavo.priralia.user.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvavo.priralia.R;
import com.obvavo.priralia.download.manager.ApkManager;
import com.obvavo.priralia.user.contract.BindAlipayContract;
import com.obvavo.priralia.user.presenter.BindAlipayPresenter;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.priralia.view.CustomTitleView;
import com.obvavo.keystore.Constant;
import com.obvavo.stillness.BaseActivity;

public class BindAlipayActivity extends BaseActivity implements BindAlipayContract.View{
    private TextView btnSubmit;
    private EditText inputName;
    private EditText inputId;
    private ImageView cleanName;
    private ImageView cleanId;
    /**
     * inputNameStr and inputIdStr start as null and are only filled by the watchers.
     * TextUtils.isEmpty treats null as empty, so the button stays disabled until both fields have
     * been typed in.
     */
    private String inputNameStr;
    private String inputIdStr;
    private BindAlipayPresenter mPresenter;

    @Override
    public void initViews() {
        CustomTitleView titleView = findViewById(R.id.title_view);
        titleView.setOnTitleClickListener(new CustomTitleView.OnTitleClickListener() {
            @Override
            public void onBack(View view) {
                super.onBack(view);
                onBackPressed();
            }
        });
        btnSubmit = findViewById(R.id.btn_post);
        inputName = findViewById(R.id.input_username);
        inputId = findViewById(R.id.input_id);
        cleanName = findViewById(R.id.username_clean);
        cleanId = findViewById(R.id.id_clean);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindAlipay();
            }
        });
        // The button is disabled up front because the watchers fire only on text changes, and both
        // fields start empty.
        btnSubmit.setEnabled(false);
        RadioGroup radioGroup = findViewById(R.id.bind_radio);
        // This radio group listener ignores every change, and the selected option is never read
        // when submitting.
        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
            }
        };
        radioGroup.setOnCheckedChangeListener(listener);
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Because the text is trimmed, a field holding only spaces counts as empty for
                // both the button and the clear icon.
                inputNameStr = charSequence.toString().trim();
                setSubmitEnable();
                if (TextUtils.isEmpty(inputNameStr)){
                    cleanName.setVisibility(View.INVISIBLE);
                } else cleanName.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputIdStr = charSequence.toString().trim();
                setSubmitEnable();
                if (TextUtils.isEmpty(inputIdStr)){
                    cleanId.setVisibility(View.INVISIBLE);
                } else cleanId.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cleanName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which clears inputNameStr and disables
                // submit again.
                inputName.setText("");
            }
        });
        cleanId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputId.setText("");
            }
        });
        TextView tv = findViewById(R.id.bind_card);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线,但是不抗锯齿
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app is started only if the Alipay package is reported as installed;
                // otherwise the tap does nothing here.
                if (AppUtils.isPackageInstalled(BindAlipayActivity.this, Constant.PACKAGE_ALIPAY,true)) {
                    ApkManager.getInstance().startApp(BindAlipayActivity.this, Constant.PACKAGE_ALIPAY);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        mPresenter = new BindAlipayPresenter();
        // Submitting uses mPresenter, so it must be set before the button can be clicked.
        mPresenter.attachView(this, getContext());
    }

    private void setSubmitEnable(){
        if (TextUtils.isEmpty(inputNameStr) || TextUtils.isEmpty(inputIdStr)){
            btnSubmit.setEnabled(false);
        } else btnSubmit.setEnabled(true);
    }

    private void bindAlipay(){
        AppUtils.hideSoftInput(inputName);
        // These checks repeat setSubmitEnable's rule in case bindAlipay is reached while a field
        // is blank.
        if (TextUtils.isEmpty(inputNameStr)){
            ToastUtils.showToast("手机号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(inputIdStr)){
            ToastUtils.showToast("验证码不能为空");
            return;
        }
        mPresenter.bindAlipay(inputNameStr, inputIdStr);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before leaving, both for the back key and for the title bar's
        // back button, which calls this method.
        AppUtils.hideSoftInput(inputName);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * showErrorView and complete are required by the view contract but do nothing on this screen.
     */
    @Override
    public void showErrorView() {

    }

    @Override
    public void showResult(JsonObject result) {
        // The result data is not read; any successful bind simply closes the screen.
        finish();
    }

    @Override
    public void complete() {

    }
}
