/*
 * Checks the coin reward path from the gold button: an offer dialog, a rewarded video, then a
 * reward dialog, the new balance on the main screen, and one receive_coin record on the stub
 * server. One test turns on the server's tap check for the user, so a dialog of tap blocks must
 * appear and no video may start before a block is tapped. Another turns on interstitials and
 * counts AdActivity starts by their reward extra, showing that a claim opens exactly one
 * interstitial and that closing the reward dialog opens none.
 */
package com.obvavo.priralia.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretec.support.widget.AdActivity;
import com.obvavo.priralia.App;
import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.R;
import com.obvavo.priralia.index.ui.MainActivity;
import com.obvavo.priralia.user.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ReceiveCoinTest extends AppTest {

    @Test
    public void aVideoWatchedFromTheGoldButtonClaimsCoinsAndUpdatesTheBalance() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_gold1).performClick();
        Dialog offer = latestDialog();
        // The offer shows 100 coins together with their money value of 0.01.
        assertEquals("+100≈0.01元", ((TextView) offer.findViewById(R.id.dialog_gold)).getText().toString());
        tap(offer.findViewById(R.id.dialog_reward));

        watchVideo();
        // The wait needs a dialog other than the offer, because the offer remains the latest
        // dialog until the reward dialog replaces it.
        loopUntil("the reward dialog", () -> latestDialog() != offer && latestDialog().findViewById(R.id.reward_money2) != null);
        assertEquals("+100", ((TextView) latestDialog().findViewById(R.id.reward_money2)).getText().toString());
        assertEquals("0.01元", ((TextView) main.findViewById(R.id.tv_text)).getText().toString());
        assertEquals(100, server.user(UserManager.getInstance().getUserId()).coin);
        assertEquals(1, server.records("coin_video/receive_coin").size());
        // The claim is sent exactly once and carries ad_source 1.
        assertEquals("1", server.records("coin_video/receive_coin").get(0).get("ad_source"));
    }

    @Test
    public void withTheTapCheckOnTheVideoWaitsForTheTap() {
        MainActivity main = startMain();
        // The flag is set on the user who has just logged in, so the check applies only to claims
        // made after this point.
        server.user(UserManager.getInstance().getUserId()).clickVerify = true;
        main.findViewById(R.id.btn_answer_b).performClick();
        // One answer is given first, and the test waits for question 2 before the coin claim is
        // made.
        loopUntil("question 2", () -> text(main, R.id.tv_no).equals("- 第 2 题 -"));

        main.findViewById(R.id.btn_gold1).performClick();
        tap(latestDialog().findViewById(R.id.dialog_reward));
        Dialog check = latestDialog();
        ViewGroup blocks = check.findViewById(R.id.verify);
        assertNotNull(blocks);
        // No activity start is queued yet; the video waits for a block to be tapped.
        assertNull(shadowOf(App.getInstance()).peekNextStartedActivity());

        // Tapping the first block satisfies the check and lets the video start.
        blocks.getChildAt(0).performClick();
        watchVideo();
        loopUntil("the claim", () -> "0.01元".contentEquals(((TextView) main.findViewById(R.id.tv_text)).getText()));
    }

    @Test
    public void withInterstitialsOnAClaimShowsJustOne() {
        server.insertAds = true;
        MainActivity main = startMain();
        main.findViewById(R.id.btn_gold1).performClick();
        tap(latestDialog().findViewById(R.id.dialog_reward));
        // startedAds drains every started activity, so this list holds all the ad screens opened
        // by this one claim.
        List<Intent> ads = startedAds();
        // The rewarded video is the ad whose reward extra is true; every other ad counts as an
        // interstitial.
        Intent video = ads.stream().filter(ad -> ad.getBooleanExtra("reward", false)).findFirst().get();
        assertEquals(1, interstitials(ads));

        tapButton(Robolectric.buildActivity(AdActivity.class, video).setup().get(), "关闭广告");
        loopUntil("the reward dialog", () -> latestDialog().findViewById(R.id.reward_money2) != null);
        latestDialog().dismiss();
        // Idling the main looper runs whatever the dismiss posted, so any interstitial started on
        // dismiss would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        // The queue was drained at the claim, so only ads started after the dismiss are counted
        // here, and there must be none.
        assertEquals(0, interstitials(startedAds()));
    }

    /** The ad screens started since the last call. */
    private static List<Intent> startedAds() {
        List<Intent> ads = new ArrayList<>();
        // getNextStartedActivity removes each intent, so the queue is empty afterwards and a later
        // call sees only new starts. Non-ad starts are discarded along the way.
        for (Intent started; (started = shadowOf(App.getInstance()).getNextStartedActivity()) != null; ) {
            if (AdActivity.class.getName().equals(started.getComponent().getClassName())) {
                ads.add(started);
            }
        }
        return ads;
    }

    private static long interstitials(List<Intent> ads) {
        // An ad without the reward extra defaults to false and is counted as an interstitial.
        return ads.stream().filter(ad -> !ad.getBooleanExtra("reward", false)).count();
    }
}
