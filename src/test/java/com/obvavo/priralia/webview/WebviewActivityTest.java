/*
 * Opens FullscreenActivity's privacy dialog, taps its first link and checks the WebviewActivity
 * that starts: its title, the loaded page, the mixed-content setting, the progress bar, link
 * handling and back navigation.
 */
package com.obvavo.priralia.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvavo.priralia.AppTest;
import com.obvavo.priralia.FullscreenActivity;
import com.obvavo.priralia.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebviewActivityTest extends AppTest {

    @Test
    public void thePrivacyDialogsAgreementLinkOpensInTheBrowserAndBackWalksItsHistory() {
        Robolectric.buildActivity(FullscreenActivity.class).setup();
        TextView privacy = latestDialog().findViewById(R.id.tv_privacy);
        // The links are ClickableSpans inside the dialog text, and the first span found is the
        // agreement link.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), ClickableSpan.class);
        links[0].onClick(privacy);

        WebviewActivity browser = follow(WebviewActivity.class);
        WebView page = browser.findViewById(R.id.webview_detail);
        assertEquals("用户协议", text(browser, R.id.view_title));
        assertEquals("https://host.example/dtz-fyxy.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        View progress = browser.findViewById(R.id.pb_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // the host's WebView draws nothing: the test plays the engine's part of a page load
        WebViewClient client = shadowOf(page).getWebViewClient();
        shadowOf(page).pushEntryToHistory("https://host.example/dtz-fyxy.html");
        client.onPageFinished(page, "https://host.example/dtz-fyxy.html");
        loopUntil("the progress hidden", () -> progress.getVisibility() != View.VISIBLE);

        // The client claims the link by returning true and loads it itself, so the shadow records
        // it as the last loaded page.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://host.example/more.html"));
        assertEquals("https://host.example/more.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("https://host.example/more.html");
        // With two history entries, the first back steps the WebView back one page instead of
        // closing the screen; the second, now at the first page, finishes the activity.
        browser.onBackPressed();
        assertFalse(browser.isFinishing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
