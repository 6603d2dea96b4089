/*
 * Exercises the mine tab and the withdrawal flow against the stub server's user: showing and
 * copying the user id, refreshing the account data, choosing among the offered amounts,
 * withdrawing within the balance, and binding WeChat through its authorisation screen. openMine,
 * pick, main and user come from AppTest. Each test opens the tab with a starting balance and a
 * WeChat-bound flag before it acts. The checks read both the screen and the server, so a change
 * that updates only one side fails.
 */
package com.obvavo.priralia.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obvavo.priralia.App;
import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.view.LoadingProgressDialog;
import com.obvavo.stub.StubServer;
import com.priralia.stillness.obvavo.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MineFragmentTest extends AppTest {
    @Test
    public void theMineTabShowsTheUserAndTheOptionsCopiesTheIdAndRefreshes() {
        openMine(0.3, false);
        assertEquals("ID：" + user.id, text(main, R.id.mine_user_id));
        assertEquals(user.nickname, text(main, R.id.mine_user_name));
        // The starting balance of 0.3 is printed with two decimals as 0.30.
        assertEquals("0.30", text(main, R.id.limit_money));
        assertEquals("提现将在1-3个工作日内到账微信零钱。", text(main, R.id.withdrawal_desc));

        main.findViewById(R.id.mine_user_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        loopUntil("the toast", () -> "ID已复制".equals(ShadowToast.getTextOfLatestToast()));

        // The count before the refresh is kept, so the wait can look for exactly one more account
        // request.
        int loads = server.records("coin_video/with_draw_coin").size();
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The reload counts as done once the request is recorded and the loading dialog is hidden
        // again.
        loopUntil("the reload", () -> server.records("coin_video/with_draw_coin").size() == loads + 1
                && latestDialog() instanceof LoadingProgressDialog && !latestDialog().isShowing());
    }

    @Test
    public void withNoAmountsOfferedTheTabStillShowsTheUser() {
        // The server offers no amounts, and the tab must still fill in the user id and the payout
        // note.
        server.withdrawOptionsOffered = false;
        // main is assigned here because this test does not go through openMine.
        main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_mine);
        loopUntil("the account data", () -> !server.records("coin_video/with_draw_coin").isEmpty()
                && latestDialog() instanceof LoadingProgressDialog && !latestDialog().isShowing());
        assertEquals("ID：" + UserManager.getInstance().getUserId(), text(main, R.id.mine_user_id));
        assertEquals("提现将在1-3个工作日内到账微信零钱。", text(main, R.id.withdrawal_desc));
    }

    @Test
    public void aWithdrawalWithinTheBalanceSucceedsAndLowersItOnBothTabs() {
        openMine(2, true);
        // The amount picked with pick(1) is 1, so a balance of 2 drops to 1.00 on both the mine
        // tab and the main tab.
        pick(1);
        main.findViewById(R.id.withdrawal_submit).performClick();
        loopUntil("the success dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.success_money) != null);
        assertEquals("1", ((TextView) latestDialog().findViewById(R.id.success_money)).getText().toString());
        assertEquals("提现申请成功", ((TextView) latestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(1.0, user.money, 1e-9);
        assertEquals("1.00", text(main, R.id.limit_money));
        assertEquals("1.00元", text(main, R.id.tv_text));
    }

    @Test
    public void onlyOpenAmountsWithinTheBalanceCanBeWithdrawn() {
        openMine(1, true);
        // Option 3 is closed for today and is refused as soon as it is picked.
        pick(3);
        assertEquals("今日次数已提现完，明日再来~", ShadowToast.getTextOfLatestToast());
        // Option 2 is open but exceeds the balance of 1, so the submit is refused on the client.
        pick(2);
        main.findViewById(R.id.withdrawal_submit).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // No request carried a money_id, so neither refusal reached the server as a withdrawal.
        assertTrue(server.records("coin_video/with_draw_coin").stream().allMatch(r -> TextUtils.isEmpty(r.get("money_id"))));
    }

    @Test
    public void whenTheServerSaysWeChatIsNotBoundTheBindDialogOpens() {
        openMine(1, true);
        // The server is told that WeChat is unbound after the tab has loaded it as bound, so the
        // refusal comes from the server's answer to the submit.
        user.wxBound = false;
        main.findViewById(R.id.withdrawal_submit).performClick();
        loopUntil("the bind dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.bind_submit) != null);
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        // The refused withdrawal leaves the balance of 1 untouched.
        assertEquals(1.0, user.money, 1e-9);
    }

    /** Opens the bind dialog from the submit button and goes on to WeChat. */
    private void bindWeChat() {
        main.findViewById(R.id.withdrawal_submit).performClick();
        latestDialog().findViewById(R.id.bind_submit).performClick();
        // follow expects WXEntryActivity next; the answer it delivers is whatever
        // WXAPIFactory.answerNextWith last set, and the next test binds without setting one.
        follow(WXEntryActivity.class);
    }

    @Test
    public void weChatBoundThroughItsAuthorisationLetsTheWithdrawalThrough() {
        openMine(1, false);
        bindWeChat();
        loopUntil("the binding", () -> "微信绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.wxBound);
        assertTrue(user.nickname.startsWith("微信用户"));
        assertEquals(user.nickname, UserManager.getInstance().getNickName());
        // Two account requests are expected: the first load and the reload after binding.
        loopUntil("the reload", () -> server.records("coin_video/with_draw_coin").size() == 2
                && latestDialog() instanceof LoadingProgressDialog && !latestDialog().isShowing());

        main.findViewById(R.id.withdrawal_submit).performClick();
        // Submitting without a pick withdraws 0.3 here, so the balance of 1 becomes 0.7.
        loopUntil("the withdrawal", () -> user.money < 1);
        assertEquals(0.7, user.money, 1e-9);
    }

    @Test
    public void aCancelledOrForgedAuthorisationBindsNothing() {
        openMine(1, false);
        // A cancelled answer carries no code, so the bind request must not be sent.
        WXAPIFactory.answerNextWith(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        bindWeChat();
        loopUntil("the cancel", () -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));

        // An OK answer with a code the server does not recognise must fail at authorisation,
        // before any bind request is made.
        WXAPIFactory.answerNextWith(BaseResp.ErrCode.ERR_OK, "forged-code");
        bindWeChat();
        loopUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"));
        assertTrue(server.records("user/bind_weixinpay_nonephone").isEmpty());
        assertFalse(user.wxBound);
        // Neither attempt produced a withdrawal request that carried a money_id.
        assertEquals(0, server.records("coin_video/with_draw_coin").stream().filter(r -> !TextUtils.isEmpty(r.get("money_id"))).count());
    }
}
