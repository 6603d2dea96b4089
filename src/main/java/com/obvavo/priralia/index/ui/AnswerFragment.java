/*
 * Shows one two-choice quiz question at a time and drives the answer flow through AnswerPresenter.
 * Every server reply, whether the first question or the result of an answer, passes through
 * updateAnswer. That method refreshes the streak label, progress bar, reward entries, balance and
 * next question. The pulsing reward buttons open ReceiveCoin, and its callback feeds back whether
 * the reward entries stay visible along with the new verify flag. A guide hand points at the
 * option marked true and is stopped on any answer tap. Animations, pending callbacks and the
 * ApplicationManager observer are released in onDestroyView.
 */
package com.obvavo.priralia.index.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.ReceiveCoin;
import com.obvavo.priralia.index.bean.AnswerData;
import com.obvavo.priralia.index.contract.AnswerContract;
import com.obvavo.priralia.index.presenter.AnswerPresenter;
import com.obvavo.priralia.index.view.AnswerButton;
import com.obvavo.priralia.index.view.AnswerErrorDialog;
import com.obvavo.priralia.manager.ApplicationManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.StatusUtils;
import com.obvavo.priralia.utils.ToastUtils;
import com.obvavo.keystore.Constant;
import com.obvavo.stillness.BaseFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AnswerFragment extends BaseFragment<AnswerPresenter> implements  Observer, AnswerContract.View {

    private TextView label2;
    private TextView tvNo;
    private TextView tvRightNo;
    private TextView tvTitle;
    private TextView coinTv;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must be attached before getAnswerInfo so its callbacks can reach this
        // view. The observer added here is removed again in onDestroyView.
        mPresenter = new AnswerPresenter();
        mPresenter.attachView(this, getContext());
        mPresenter.getAnswerInfo();
        ApplicationManager.getInstance().addObserver(this);
    }

    /**
     * These are reward-flow flags passed to ReceiveCoin. Both are set from every AnswerData in
     * updateAnswer, and isVerify is also overwritten by the ReceiveCoin callback.
     */
    private boolean showInsert;
    private boolean isVerify;

    @Override
    public void initViews() {
        findViewById(R.id.status_bar).getLayoutParams().height = StatusUtils.getStatusBarHeight(getContext());
        label2 = findViewById(R.id.label2);
        tvNo = findViewById(R.id.tv_no);
        tvRightNo = findViewById(R.id.tv_right_no);
        tvTitle = findViewById(R.id.tv_title);
        // A single listener serves the balance view and both reward buttons, and it dispatches on
        // the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.coin_view:
                        toWithdrawal();
                        break;
                    case R.id.btn_gold1:
                    case R.id.btn_gold2:
                        // Both reward buttons start the same flow, using the reward amounts stored
                        // by the latest updateAnswer. The callback decides whether the reward
                        // entries stay visible and updates isVerify for the next claim.
                        new ReceiveCoin().receiveCoin(getContext(),
                                reward_video_coin,
                                reward_video_money,showInsert, isVerify,new ReceiveCoin.OnReceiveCoinListener() {
                                    @Override
                                    public void onReceive(boolean showRewardAd, boolean open_click_verify) {
                                        isVerify=open_click_verify;
                                        updateRewardEnterStatus(showRewardAd);
                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }
                                });
                        break;
                }
            }
        };
        View viewCoin = findViewById(R.id.coin_view);
        coinTv = viewCoin.findViewById(R.id.tv_text);
        viewCoin.setOnClickListener(listener);
        View viewGoldLeft = findViewById(R.id.btn_gold1);
        View viewGoldRight = findViewById(R.id.btn_gold2);
        viewGoldLeft.setOnClickListener(listener);
        viewGoldRight.setOnClickListener(listener);

        // Both reward buttons start pulsing right away. The sets are kept so that onPause,
        // onResume and onDestroyView can pause, resume and cancel them.
        mAnimatorSet1 = playerAnimation(viewGoldLeft);
        mAnimatorSet2 = playerAnimation(viewGoldRight);

        handImg = findViewById(R.id.guide_view);
        // This main-looper handler is used only for the delayed guide hand, and its pending
        // callbacks are cleared by stopGuideHand and onDestroyView.
        handler = new Handler(Looper.getMainLooper());
    }

    private void toWithdrawal() {
        // The click only has an effect when the host is MainActivity, which is switched to index
        // 1. In any other host it does nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).changeIndex(1);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        if (mPresenter != null) {
            mPresenter.getAnswerInfo();
        }
    }


    private AnimatorSet mAnimatorSet1, mAnimatorSet2;
    //观看视频随机获得红包数
    private String reward_video_coin;
    //观看视频随机获得红包金额
    private String reward_video_money;
    /**
     * Holds the id of the question on screen. The answer buttons read this field when tapped, so
     * they always send the latest id.
     */
    private String no_id;
    //手势指示
    private ImageView handImg;
    private AnimatorSet handAniSet;
    /**
     * True while the guide animation runs. It stops showGuideHand from restarting the animation
     * and is reset by stopGuideHand.
     */
    private boolean showGuide;
    private Handler handler;

    /**
     * 更新答题题目
     */
    private void updateAnswer(AnswerData data) {
        if (data == null) {
            return;
        }
        // Every payload decides whether the reward entries are shown, so an answer result can hide
        // them or reveal them.
        updateRewardEnterStatus("1".equals(data.getShow_video_ad()));
        this.reward_video_coin = data.getReward_video_coin();
        this.reward_video_money = data.getReward_video_money();
        showInsert ="1".equals(data.getInsert_ad_switch());
        isVerify ="1".equals(data.getClick_verify());
        int disparity_num = AppUtils.parseInt(data.getDisparity_num());
        int correct_continuity_num = AppUtils.parseInt(data.getCorrect_continuity_num());
        label2.setText(String.format("x%s", data.getCorrect_continuity_num()));
        tvRightNo.setText(String.format("已答对题目:%s", data.getCorrect_all_num()));
        // Progress is measured out of 5 until the streak reaches 5, then out of streak + 1, so it
        // never reaches 100. For example, a streak of 3 gives 300/5 = 60, a streak of 5 gives
        // 500/6 = 83, and a streak of 9 gives 900/10 = 90, with integer division truncating.
        int progress = correct_continuity_num * 100 / ((correct_continuity_num >= 5) ? (correct_continuity_num + 1) : 5);
        final ProgressBar progressBar = findViewById(R.id.answer_progress);
        progressBar.setProgress(progress);
        final AnswerData.CheckpointBean checkpoint = data.getCheckpoint();
        if (checkpoint != null) {
            no_id = checkpoint.getNo_id();
            tvNo.setText("- 第 " + checkpoint.getId() + " 题 -");
            tvTitle.setText(checkpoint.getQuestion());
            final List<AnswerData.CheckpointBean.AnswerBean> answer = checkpoint.getAnswer();
            // At least two answers are required, because a shorter list throws
            // IndexOutOfBoundsException here. Any options beyond the second are not shown.
            final AnswerData.CheckpointBean.AnswerBean answerA = answer.get(0);
            final AnswerData.CheckpointBean.AnswerBean answerB = answer.get(1);
            final AnswerButton btnA = findViewById(R.id.btn_answer_a);
            final AnswerButton btnB = findViewById(R.id.btn_answer_b);
            btnA.setData(answerA);
            btnB.setData(answerB);
            // Each button stops the guide hand and its pending delayed start, then submits its own
            // type for the current question.
            btnA.setOnBtnClickListener(new AnswerButton.OnBtnClickListener() {
                @Override
                public void answerClick(String type) {
                    stopGuideHand();
                    answer(type,no_id);
                }
            });
            btnB.setOnBtnClickListener(new AnswerButton.OnBtnClickListener() {
                @Override
                public void answerClick(String type) {
                    stopGuideHand();
                    answer(type,no_id);
                }
            });

            // The hand sits 18dp down when option A is marked true and 102dp down for option B. If
            // neither is marked, it stays at 0; if both are, A wins.
            int handMarginTop = 0;
            if ("1".equals(answerA.getIs_true())) {
                handMarginTop = AppUtils.dip2px(18);
            } else if ("1".equals(answerB.getIs_true())) {
                handMarginTop = AppUtils.dip2px(102);
            }
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) handImg.getLayoutParams();
            p.topMargin = handMarginTop;

            //显示指示手势动画
            if ("1".equals(no_id)) {
                showGuideHand();
            } else {
                // Question "1" shows the guide at once, while any other question waits 8000 ms.
                // Answering before then removes this callback through stopGuideHand, and if it
                // does fire while the guide is already showing, the showGuide flag turns it into a
                // no-op.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuideHand();
                    }
                }, 8000);

            }
        }


        // The balances are stored in UserManager first, because showAccountData reads the money
        // from there.
        UserManager.getInstance().setCoin(data.getVideo_coin_amount());
        UserManager.getInstance().setCoin_money(data.getVideo_money_amount());
        showAccountData();
    }

    private void showAccountData() {
        // The text is read from UserManager rather than from a payload, so the same method also
        // serves the OBSERVER_MONEY notification in update.
        coinTv.setText(String.format("%s元",UserManager.getInstance().getCoin_money()));
    }

    private void answer(String choice, String no_id) {
        // The presenter's answer call has no in-flight guard, so every tap sends its own request.
        if (mPresenter != null) {
            mPresenter.answer(no_id,choice);
        }
    }

    @Override
    public void complete() {

    }


    @Override
    public void showErrorView() {

    }

    @Override
    public void showError(int errCode, String errMsg) {
        // Code -1 replaces the content with an error view. Every other code, including the 0 the
        // presenter sends for an empty question, is only shown as a toast.
        if (errCode == -1) {
            showContentErrorView(errMsg);
        } else {
            ToastUtils.showToast(errMsg);
        }
    }

    @Override
    public void showAnswers(AnswerData data) {
        // A result that arrives while isFinishing() is true is ignored and touches no views.
        if (isFinishing()) {
            return;
        }
        showContentView();
        updateAnswer(data);
    }

    @Override
    public void showAnswerResult(AnswerData data) {
        // answer_status "1" opens the reward flow with the amounts carried by this result; any
        // other status shows the error dialog. In both cases the same payload then loads the next
        // question through updateAnswer.
        if ("1".equals(data.getAnswer_status())) {
            showRightDialog(data.getReward_video_coin(), data.getReward_video_money());
        } else {
            //答错
            showErrorDialog();
        }
        updateAnswer(data);
    }

    private void showRightDialog(String videoCoin, String videoMoney) {
        // The reward flow is skipped when the reward entry is hidden. Because updateAnswer runs
        // after this check in showAnswerResult, the visibility tested here is the one set by the
        // previous payload.
        if (getActivity() == null || getActivity().isFinishing() || (findViewById(R.id.btn_gold1).getVisibility() != View.VISIBLE)) {
            return;
        }
        new ReceiveCoin().receiveCoin(getContext(),
                videoCoin,
                videoMoney,showInsert, isVerify,
                new ReceiveCoin.OnReceiveCoinListener() {
                    @Override
                    public void onReceive(boolean showRewardAd, boolean open_click_verify) {
                        isVerify=open_click_verify;
                        updateRewardEnterStatus(showRewardAd);
                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
    }

    private void showErrorDialog() {
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }
        AnswerErrorDialog.getInstance(getActivity()).showDialog();

    }

    private void updateRewardEnterStatus(boolean showRewardAd) {
        View viewGold1 = findViewById(R.id.btn_gold1);
        View viewGold2 = findViewById(R.id.btn_gold2);
        if (showRewardAd) {
            // Both buttons are always switched together, so only gold1's visibility is checked
            // before showing them.
            if (viewGold1.getVisibility()!=View.VISIBLE) {
                viewGold1.setVisibility(View.VISIBLE);
                viewGold2.setVisibility(View.VISIBLE);
            }
        } else {
            viewGold1.setVisibility(View.GONE);
            viewGold2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // ApplicationManager sends String commands. Null and non-String arguments are ignored, and
        // only OBSERVER_MONEY refreshes the balance text.
        if(arg==null){
            return;
        }
        if(!(arg instanceof String)){
            return;
        }
        String cmd = (String) arg;
        Log.d(TAG, "update-->cmd=:" + cmd);
        if (Constant.OBSERVER_MONEY.equals(cmd)) {
            showAccountData();
        }

    }
    private void updateUserAssets() {
    }


    //显示手势
    private void showGuideHand() {
        if (showGuide) {
            return;
        }
        handImg.setVisibility(View.VISIBLE);
        if(handAniSet==null) {
            // The animation is built once and reused. The hand moves 30dp right and 29dp down and
            // back again every 250 ms, repeating until it is cancelled.
            ValueAnimator animX = ObjectAnimator.ofFloat(handImg, "translationX", 0, AppUtils.dip2px(30));
            ValueAnimator animY = ObjectAnimator.ofFloat(handImg, "translationY", 0, AppUtils.dip2px(29));
            animX.setDuration(250);
            animX.setInterpolator(new AccelerateDecelerateInterpolator());
            animX.setRepeatCount(ObjectAnimator.INFINITE);
            animX.setRepeatMode(ObjectAnimator.REVERSE);
            animY.setDuration(250);
            animY.setInterpolator(new AccelerateDecelerateInterpolator());
            animY.setRepeatCount(ObjectAnimator.INFINITE);
            animY.setRepeatMode(ObjectAnimator.REVERSE);
            handAniSet = new AnimatorSet();
            handAniSet.playTogether(animX, animY);

        }
        handAniSet.start();
        showGuide = true;
    }

    /**
     * 隐藏手势指示动画
     */
    private void stopGuideHand() {
        // The flag is cleared so a later showGuideHand can start again. Removing every handler
        // callback also drops a pending 8-second start, since this handler posts nothing else.
        showGuide = false;
        handImg.setVisibility(View.GONE);
        if (handAniSet != null) {
            handAniSet.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    public void onDestroyView() {
        // The pulsing reward buttons are stopped as the view is torn down. handAniSet is nulled so
        // that showGuideHand builds a fresh set for a new handImg.
        if (mAnimatorSet1 != null) {
            mAnimatorSet1.cancel();
        }
        if (mAnimatorSet2 != null) {
            mAnimatorSet2.cancel();
        }

        super.onDestroyView();
        if(handAniSet!=null){
            handAniSet.cancel();
            handAniSet=null;
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        // This pairs with addObserver in onViewCreated, so ApplicationManager no longer calls
        // update on this fragment.
        ApplicationManager.getInstance().removeObserver(this);
    }

    private AnimatorSet playerAnimation(View view) {
        // The view pulses between 110% and 80% scale, 600 ms each way, with no end. The set is
        // started here, so callers receive it already running.
        ValueAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 0.8f);
        ValueAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 0.8f);
        animX.setDuration(600);
        animX.setRepeatCount(ObjectAnimator.INFINITE);
        animX.setRepeatMode(ObjectAnimator.REVERSE);
        animY.setDuration(600);
        animY.setRepeatCount(ObjectAnimator.INFINITE);
        animY.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animX, animY);
        animatorSet.start();
        return animatorSet;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the button pulsing that onPause paused.
        if (mAnimatorSet1 != null) {
            mAnimatorSet1.resume();
        }
        if (mAnimatorSet2 != null) {
            mAnimatorSet2.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAnimatorSet1 != null) {
            mAnimatorSet1.pause();
        }
        if (mAnimatorSet2 != null) {
            mAnimatorSet2.pause();
        }
    }
}
