/*
 * Collects a name and ID number, checks them locally, then submits them for real-name verification
 * and closes only when the server reports success. The keyboard's send/enter action and the submit
 * button both call the same verify routine, so both paths check input the same way. Checking stops
 * at the first failing field with a centered toast. Network results also appear as toasts, and any
 * failure leaves the dialog open for another attempt.
 */
package com.obvavo.priralia.user.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.download.manager.ApkManager;
import com.obvavo.priralia.index.model.UserData;
import com.obvavo.priralia.user.bean.VerifyResultBean;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.stillness.BaseDialog;

public class VerifyIDDialog extends BaseDialog {

    private EditText nameEdit, idEdit;

    public VerifyIDDialog(Activity activity) {
        super(activity, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_verify_id);
        setDialogMatcParentWidth(0.3f);
        // With back and outside taps disabled, the dismiss() in the success branch is the only
        // place this code closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void initViews() {
        TextView tips_desc = findViewById(R.id.tips_desc);
        TextView appname = findViewById(R.id.appname);
        appname.setText(ApkManager.getInstance().getAppName());
        tips_desc.setText(Html.fromHtml("按国家新闻出版署《关于防止未成年人沉迷网络游戏工作的通知》要求，" +
                "<font color=\"#ff0200\">网络游戏用户进行实名认证后可进入游戏和充值。</font>"));

        nameEdit = findViewById(R.id.edit_name);
        idEdit = findViewById(R.id.edit_id);

        idEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME send action or an Enter key event. The event is null for
                // plain IME actions, hence the null check. Returning true consumes the action so
                // it is not handled twice.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    verify();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    private void verify() {
        // Trimming makes whitespace-only input count as empty, so "   " fails the isEmpty check
        // below.
        String name = nameEdit.getText().toString().trim();
        String id = idEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showCenterLong("请输入正确的姓名");
            return;
        }

        if (TextUtils.isEmpty(id)) {
            ToastUtils.showCenterLong("请输入身份证号");
            return;
        }
        if (!AppUtils.isIDNumber(id)) {
            ToastUtils.showCenterLong("请输入正确的身份证号");
            return;
        }

        // The keyboard is hidden only after every local check passes, just before the request goes
        // out.
        AppUtils.hideSoftInput(idEdit);
        UserData.verifyId(getContext(), name, id, new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                VerifyResultBean data = (VerifyResultBean) o;
                if (data != null) {
                    // Success requires a response code of exactly the string "1". Any other code
                    // shows the server's own message and keeps the dialog open for a retry.
                    if ("1".equals(data.getResp_code())) {
                        ToastUtils.showCenterLong("实名认证成功");
                        VerifyIDDialog.this.dismiss();
                    } else {
                        ToastUtils.showCenterLong(data.getResp_message());
                    }
                } else {
                    ToastUtils.showCenterLong("实名认证失败");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showCenterLong(msg);
            }
        });
    }

}
