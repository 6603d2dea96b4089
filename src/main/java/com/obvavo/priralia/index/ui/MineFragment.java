/*
 * Shows the "mine" page: the user's name, ID and avatar from UserManager, plus a withdrawal panel
 * filled in through WithdrawalPresenter. Whenever the page becomes visible with a user id, or on
 * pull-to-refresh, loadData asks the presenter for account info. showAcountInfo then stores the
 * payment binding, the WeChat app credentials, the limit and the preselected amount. Tapping
 * withdraw either sends the chosen amount through the same presenter call or, when WeChat payment
 * is unbound, opens a bind dialog that runs WeChat authorization and binds the result on the
 * server before reloading. A successful withdrawal stores the new balance and notifies money
 * observers.
 */
package com.obvavo.priralia.index.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvavo.priralia.R;
import com.obvavo.priralia.index.model.UserData;
import com.obvavo.priralia.index.view.WithdrawalView;
import com.obvavo.priralia.manager.ApplicationManager;
import com.obvavo.priralia.manager.GlideModel;
import com.obvavo.priralia.manager.JumpController;
import com.obvavo.priralia.user.bean.WithdrawalBean;
import com.obvavo.priralia.user.contract.WithdrawalContract;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.manager.WeiXinUserAuthorize;
import com.obvavo.priralia.user.presenter.WithdrawalPresenter;
import com.obvavo.priralia.user.ui.WXBindDialog;
import com.obvavo.priralia.user.ui.WithdrawalRecordActivity;
import com.obvavo.priralia.user.view.WithdrawalSuccessDialog;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.keystore.Constant;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.stillness.BaseDialog;
import com.obvavo.stillness.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment<WithdrawalPresenter> implements WithdrawalContract.View, View.OnClickListener {

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Replaced by every account response; withdrawal treats null, or a wx_payment other than "1",
     * as unbound.
     */
    private WithdrawalBean.BindPaymentBean bind_payment;
    /**
     * Assigned only when a response has a non-empty amount list.
     */
    private WithdrawalView coinView = null;
    /**
     * Taken from the first withdraw way in a response; authWx receives whatever these hold, which
     * is null before any such response.
     */
    private String appid;
    private String appsecret;
    private TextView withdrawalDesc;
    /**
     * Parsed from limit_amount whenever a non-empty amount list arrives, then compared with the
     * chosen amount before a withdrawal is sent.
     */
    private double limit_coupon;

    /**
     * The amount to withdraw: preselected in showAcountInfo and replaced on each tap in the panel;
     * null until the first non-empty list.
     */
    private WithdrawalBean.NormalBean moneyBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadData checks the presenter for null, so a load requested before this point does
        // nothing.
        mPresenter = new WithdrawalPresenter();
        mPresenter.attachView(this, getContext());
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Without a user id, nothing is requested.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            loadData(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag set in authWx, so it is true only from the start of authorization until
        // the next resume.
        if (isWXLogin) {
            isWXLogin = false;
        }
    }


    @Override
    protected void initViews() {
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        // The spinner travels from 0 to 200 px below the top.
        mRefreshLayout.setProgressViewOffset(false, 0, 200);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        // Filled once from cached user data; a nickname or avatar saved after WeChat binding
        // appears only when initViews runs again.
        setUserData(UserManager.getInstance().getNickName(), UserManager.getInstance().getUserAvatar(), UserManager.getInstance().getUserId());
        withdrawalDesc = findViewById(R.id.withdrawal_desc);
        findViewById(R.id.mine_record).setOnClickListener(this);
        findViewById(R.id.withdrawal_submit).setOnClickListener(this);
        findViewById(R.id.mine_user_id).setOnClickListener(this);
    }

    /**
     * Empty id and amount is the form used to fetch account info; withdrawal() calls the same
     * presenter method with a real id and amount.
     */
    private synchronized void loadData(boolean isShowLoading) {
        if (mPresenter != null) {
            mPresenter.withdrawal(isShowLoading, "", "");
        }
    }

    private void setUserData(String nickName, String userPhotoUrl, String userId) {
        /**
         * 用户数据加载
         */
        TextView tvName = findViewById(R.id.mine_user_name);
        // If the name view cannot be found, nothing is set.
        if (null == tvName) return;
        TextView tvId = findViewById(R.id.mine_user_id);
        ImageView img = findViewById(R.id.mine_user_avatar);
        /**
         * 昵称
         */
        tvName.setText(nickName);
        // For a user id "1024" this shows "ID：1024" with a full-width colon.
        tvId.setText(String.format("ID：%s", userId));
        GlideModel.getInstance().loadCirImage(img, userPhotoUrl, R.mipmap.ic_eskln_default_pzkeq_circle);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_record:
                JumpController.startActivity(WithdrawalRecordActivity.class.getName());
                break;
            case R.id.withdrawal_submit:
                withdrawal();
                break;
            case R.id.mine_user_id:
                // Copies the bare id, without the "ID：" prefix.
                AppUtils.copyString(getContext(), UserManager.getInstance().getUserId());
                ToastUtils.showToast("ID已复制");
                break;
        }
    }

    @Override
    public void complete() {
        // Stops the pull-to-refresh spinner once a request finishes.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void needVerifyCode() {

    }

    @Override
    public void mobileNotBind() {

    }


    @Override
    public void showAcountInfo(WithdrawalBean dataBean) {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
        bind_payment = dataBean.getBind_payment();
        if (null != dataBean.getWithdraw_way_list() && !dataBean.getWithdraw_way_list().isEmpty()) {
            // Only the first withdraw way supplies credentials; a null first entry leaves the
            // previous values in place.
            if (null != dataBean.getWithdraw_way_list().get(0)) {
                appid = dataBean.getWithdraw_way_list().get(0).getAppid();
                appsecret = dataBean.getWithdraw_way_list().get(0).getAppsecret();
            }
        }
        if (null != dataBean.getNormal() && !dataBean.getNormal().isEmpty()) {
            // Preselects the first entry whose status is "1", or else index 0. Example: statuses
            // ["0","1","1"] give index 1, and ["0","0"] give index 0.
            int selectIndex = 0;
            for (int i = 0; i < dataBean.getNormal().size(); i++) {
                if ("1".equals(dataBean.getNormal().get(i).getStatus())) {
                    selectIndex = i;
                    break;
                }
            }
            limit_coupon = AppUtils.parseDouble(dataBean.getLimit_amount(), 0);
            coinView = findViewById(R.id.coin_withdrawal);
            coinView.setData(dataBean.getNormal(), dataBean.getLimit_amount(), dataBean.getConditions_txt(), selectIndex);
            // Keeps moneyBean on the same entry the panel shows as selected.
            moneyBean = dataBean.getNormal().get(selectIndex);
            coinView.setOnMoneyClickListener(new WithdrawalView.OnMoneyClickListener() {
                @Override
                public void moneyClick(WithdrawalBean.NormalBean moneyClickBean, int position) {
                    moneyBean = moneyClickBean;
                }
            });
        }
        // Empty tips hide the whole description block; showErrorView writes into the same text
        // view, which then stays hidden.
        if (TextUtils.isEmpty(dataBean.getTips())) {
            findViewById(R.id.withdrawal_descLy).setVisibility(View.GONE);
        } else {
            findViewById(R.id.withdrawal_descLy).setVisibility(View.VISIBLE);
            withdrawalDesc.setText(dataBean.getTips());
        }

    }

    private void withdrawal() {
        // Only a wx_payment of exactly "1" counts as bound.
        if (null != bind_payment && "1".equals(bind_payment.getWx_payment())) {
            if (moneyBean == null) {
                Toast.makeText(getContext(), "请选择您要提现的金额", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Example: with limit_coupon 5.0, a money value of "10" shows the low-balance
                // toast and stops, while "0.3" is sent. A money value that is not a number skips
                // the check and is still sent.
                double money = Double.parseDouble(moneyBean.getMoney());
                if (limit_coupon < money) {
                    Toast.makeText(getContext(), "余额不足", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException e) {

            }
            mPresenter.withdrawal(true, moneyBean.getId(), moneyBean.getMoney());
        } else {
            showBindWXDialog();

        }
    }

    @Override
    public void withdrawSuccess(String money, String balance, String title) {
        // The dialog appears only while the activity is alive, but the balance and observer steps
        // below run either way.
        if (getActivity() != null && !getActivity().isFinishing()) {
            WithdrawalSuccessDialog.getInstance(getActivity()).setData(money, title).show();
        }
        // The new balance is stored before observers are told that money changed.
        UserManager.getInstance().setCoin_money(balance);
        ApplicationManager.getInstance().observerUpdata(Constant.OBSERVER_MONEY);
    }

    @Override
    public void wxNotBind() {
        // The server's not-bound answer opens the same dialog as tapping withdraw while unbound.
        showBindWXDialog();
    }

    @Override
    public void authWXWithCode() {

    }


    @Override
    public void showErrorView() {

    }

    @Override
    public void showErrorView(String hint) {
        // Puts the error hint in the tips text view.
        if (withdrawalDesc != null) {
            withdrawalDesc.setText(hint);
        }
    }

    //微信登录相关-------------------------------------------------------------------------------------------------
    private boolean isWXLogin = false;

    private void showBindWXDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            WXBindDialog mBindWXDialog = new WXBindDialog(getActivity());
            // Any event from the dialog starts authorization with the stored appid and appsecret.
            mBindWXDialog.setOnEventListener(new BaseDialog.OnEventListener() {

                @Override
                public void onEvent(int event) {
                    authWx(appid, appsecret);
                }
            });
            // The dialog cannot be closed by back or an outside touch.
            mBindWXDialog.setCancelable(false);
            mBindWXDialog.setCanceledOnTouchOutside(false);
            mBindWXDialog.show();
        }
    }

    private void authWx(String appid, String appsecret) {
        isWXLogin = true;
        WeiXinUserAuthorize.getInstance().startAuthorize(getContext(), appid, appsecret, true, new OnNetCallBackListener() {

            @Override
            public void onSuccess(Object responseData) {
                // The whole response text is sent as authData. Nickname and avatar are read from
                // it only for local storage; if parsing fails they stay null and binding still
                // proceeds.
                String authData = responseData.toString();
                String nickName = null;
                String headimgurl = null;
                try {
                    JSONObject jsonObject = new JSONObject(responseData.toString());
                    headimgurl = jsonObject.optString("headimgurl");
                    nickName = jsonObject.optString("nickname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bindWX(authData, nickName, headimgurl);

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    private void bindWX(String authData, String nickName, String headimgurl) {
        UserData.authWX(authData, getContext(), new OnNetCallBackListener() {

            @Override
            public void onSuccess(Object responseData) {
                ToastUtils.showToast("微信绑定成功");
                // Reloading fetches account info again, so bind_payment reflects the new binding
                // before the next withdraw tap. The cached nickname and avatar are replaced only
                // with non-empty values, so a missing key, which optString turns into "", keeps
                // the old ones.
                loadData(true);
                if (!TextUtils.isEmpty(nickName)) {
                    UserManager.getInstance().setNickName(nickName);
                }
                if (!TextUtils.isEmpty(headimgurl)) {
                    UserManager.getInstance().setUserAvatar(headimgurl);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

}
