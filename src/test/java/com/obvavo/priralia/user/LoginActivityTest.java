/*
 * Sends a signed-in user back to LoginActivity by having the stub server end the session, then
 * checks three ways back in: WeChat login, Alipay login after one refused authorisation, and a
 * real-name check dialog that must pass before login. Server settings chosen before sessionEnds
 * decide which login button label and which dialog appear.
 */
package com.obvavo.priralia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.auth.OpenAuthTask;
import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.ui.LoginActivity;
import com.priralia.stillness.obvavo.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /** The main screen, then a session the server has ended: the next request answers 1102. */
    private LoginActivity sessionEnds() {
        MainActivity main = startMain();
        server.expireSession(server.user(UserManager.getInstance().getUserId()));
        // Tapping an answer sends the next request, which is the one that meets the ended session.
        main.findViewById(R.id.btn_answer_a).performClick();
        return follow(LoginActivity.class);
    }

    @Test
    public void anEndedSessionLogsInAgainWithWeChatAndReturnsToTheMainScreen() {
        LoginActivity login = sessionEnds();
        assertEquals("微信登录", text(login, R.id.btn_login));
        login.findViewById(R.id.btn_login).performClick();
        // The WeChat path passes through WXEntryActivity before the main screen returns, so both
        // are followed in the order they start.
        follow(WXEntryActivity.class);
        MainActivity main = follow(MainActivity.class);
        // A non-empty title means the main screen has loaded its question again after the new
        // login.
        loopUntil("the question", () -> text(main, R.id.tv_title).length() > 0);
        assertEquals("微信登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayLoginRetriesAfterAFailedAuthorisation() {
        // Set before the session ends; with this withdraw type for new users, the login button is
        // expected to read 支付宝登录 instead of the WeChat label.
        server.newUsersWithdrawType = "1";
        LoginActivity login = sessionEnds();
        assertEquals("支付宝登录", text(login, R.id.btn_login));
        // Only the stub's next execute answers 6001; it then resets to success, so the second tap
        // below logs in.
        OpenAuthTask.answerNextWith(6001);
        login.findViewById(R.id.btn_login).performClick();
        loopUntil("the failure", () -> "授权失败".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = follow(MainActivity.class);
        loopUntil("the question", () -> text(main, R.id.tv_title).length() > 0);
        assertEquals("支付宝登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRealNameCheckRefusesABadNumberAndPassesAGoodOne() {
        // Turning this flag on brings up the real-name dialog; the wait below looks for the ID
        // field rather than for any dialog.
        server.config().addProperty("open_iden_authentication", "1");
        LoginActivity login = sessionEnds();
        loopUntil("the check", () -> latestDialog() != null && latestDialog().findViewById(R.id.edit_id) != null);
        EditText name = latestDialog().findViewById(R.id.edit_name);
        EditText id = latestDialog().findViewById(R.id.edit_id);
        name.setText("张三");
        // The two ID numbers differ only in their last character. The first is refused on the
        // device: the toast appears, and the server records no call to the authentication
        // endpoint.
        id.setText("110105194912310021");
        latestDialog().findViewById(R.id.submit).performClick();
        loopUntil("the format refusal", () -> "请输入正确的身份证号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.records("user_web/iden_authentication").isEmpty());

        id.setText("11010519491231002X");
        latestDialog().findViewById(R.id.submit).performClick();
        loopUntil("the pass", () -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second number reaches the server, whose first recorded call carries the typed name;
        // the dialog has closed before the WeChat login that follows.
        assertEquals("张三", server.records("user_web/iden_authentication").get(0).get("name"));
        assertFalse(latestDialog().isShowing());
        login.findViewById(R.id.btn_login).performClick();
        follow(WXEntryActivity.class);
        MainActivity main = follow(MainActivity.class);
        loopUntil("the question", () -> text(main, R.id.tv_title).length() > 0);
    }
}
