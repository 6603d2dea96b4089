/*
 * Follows the gold entry on the main screen from click to coupon. The click shows a red packet
 * dialog, its reward button leads to a video, and afterwards the amount must appear both on the
 * screen and in the stub server's user. A second GoldPresenter then claims the same red packet
 * code and must be refused with the balance unchanged, so each code pays only once.
 */
package com.obvavo.priralia.gold;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.reward.presenter.GoldPresenter;
import com.obvavo.priralia.gold.reward.view.GoldEnterView;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.user.manager.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GoldEnterViewTest extends AppTest {

    @Test
    public void theGoldEntryGivesItsCouponAfterAVideoAndOnlyOnce() {
        MainActivity main = startMain();
        GoldEnterView entry = main.findViewById(R.id.gold_enter);
        entry.performClick();
        loopUntil("the red packet", () -> latestDialog() != null && latestDialog().findViewById(R.id.dialog_gold) != null
                && "+0.5".contentEquals(((TextView) latestDialog().findViewById(R.id.dialog_gold)).getText()));
        // Opening the entry records a statistics report whose op_type is 1.
        assertEquals("1", server.records("answer/report_statistics").get(0).get("op_type"));
        Dialog packet = latestDialog();
        packet.findViewById(R.id.dialog_reward).performClick();

        watchVideo();
        assertEquals("看完视频即可领取奖励", ShadowToast.getTextOfLatestToast());
        loopUntil("the coupon", () -> "0.50元".contentEquals(((TextView) main.findViewById(R.id.tv_text)).getText()));
        assertEquals(0.5, server.user(UserManager.getInstance().getUserId()).money, 1e-9);

        String code = server.user(UserManager.getInstance().getUserId()).redPacketCode;
        // A fresh presenter attached to the same view and activity replays the claim with the code
        // the server issued.
        GoldPresenter again = new GoldPresenter();
        again.attachView(entry, main);
        again.receiveGoldReward(code);
        loopUntil("the refusal", () -> "红包已领取或已失效".equals(ShadowToast.getTextOfLatestToast()));
        // The balance is still 0.5 after the refusal, so the second claim added nothing.
        assertEquals(0.5, server.user(UserManager.getInstance().getUserId()).money, 1e-9);
    }
}
