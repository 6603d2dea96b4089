/*
 * Drives the two account-binding screens against the stub server and checks what the server's user
 * record holds afterwards. The phone test starts the flow through BindMobileManager, collects what
 * it emits, and follows the BindPhoneActivity it opens through a code request, a refused code and
 * then the issued one. The Alipay test builds its activity directly and submits a name and an
 * account.
 */
package com.obvavo.priralia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.manager.BindMobileManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.user.ui.BindAlipayActivity;
import com.obvavo.priralia.user.ui.BindPhoneActivity;
import com.obvavo.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BindAccountTest extends AppTest {

    @Test
    public void aPhoneBindsWithTheCodeSentToItAndNotWithAnother() {
        startMain();
        StubServer.User user = server.user(UserManager.getInstance().getUserId());
        List<String> results = new ArrayList<>();
        // Everything goBindMobile emits is collected in results; the last assertion expects
        // exactly one value, so no emission or a second one fails the test.
        BindMobileManager.getInstance().goBindMobile(true).subscribe(results::add);
        BindPhoneActivity bind = follow(BindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.input_phone)).setText("13800138000");
        bind.findViewById(R.id.btn_get_code).performClick();
        // Both must hold: the server has issued a code for the number, and the button shows its
        // countdown text ending in s后重发.
        loopUntil("the code", () -> server.smsCode("13800138000") != null && text(bind, R.id.btn_get_code).endsWith("s后重发"));

        ((EditText) bind.findViewById(R.id.input_code)).setText("wrong");
        bind.findViewById(R.id.btn_post).performClick();
        loopUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user.phone);

        ((EditText) bind.findViewById(R.id.input_code)).setText(server.smsCode("13800138000"));
        bind.findViewById(R.id.btn_post).performClick();
        loopUntil("the binding", bind::isFinishing);
        assertEquals("13800138000", user.phone);
        assertEquals(List.of("bindSucess"), results);
    }

    @Test
    public void anAlipayAccountBindsByNameAndAccount() {
        startMain();
        // Built directly through Robolectric instead of being reached by following an intent, so
        // no manager flow or result list takes part here.
        BindAlipayActivity bind = Robolectric.buildActivity(BindAlipayActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.input_username)).setText("张三");
        ((EditText) bind.findViewById(R.id.input_id)).setText("zhangsan@example.com");
        bind.findViewById(R.id.btn_post).performClick();
        loopUntil("the binding", bind::isFinishing);
        StubServer.User user = server.user(UserManager.getInstance().getUserId());
        assertEquals("张三", user.alipayName);
        assertEquals("zhangsan@example.com", user.alipayAccount);
    }
}
