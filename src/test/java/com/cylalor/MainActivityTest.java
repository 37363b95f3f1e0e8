/*
 * Robolectric tests that drive MainActivity's WebView client and lifecycle directly, then check
 * what the user would see: the waiting dialog, toasts, the loaded URL, reload and go-back counts,
 * and whether the activity is finishing. JUnit builds a new instance for each test, so every test
 * starts from a freshly set-up activity.
 */
package com.cylalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.*;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fields initialize top to bottom, and setup() runs create, start and resume first, so the
     * dialog, web view and client read below already exist.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    /**
     * Read right after launch, so this is the waiting dialog shown at startup.
     */
    private final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
    private final WebView web = activity.findViewById(R.id.web_view);
    private final ShadowWebView shadowWeb = shadowOf(web);
    private final WebViewClient client = shadowWeb.getWebViewClient();
    private final String site = activity.getString(R.string.siteUrl);

    private AlertDialog errorOn(String url) {
        // The proxy request returns the given URL for getUrl and false for every other method, and
        // the error argument is null; if no new dialog appears, the returned dialog is still the
        // startup one.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : false), null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idle the main looper so that work posted by the button click runs before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsWaitingDialogAndLoadsSite() {
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());
        assertEquals(activity.getString(R.string.s_waiting), shadowOf(progress).getMessage());
        assertEquals(site, shadowWeb.getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.supportZoom() && settings.getDomStorageEnabled());
    }

    @Test
    public void pageFinishedDismissesDialogAndWelcomesOnlyOnSite() {
        // A trailing slash still dismisses the dialog but shows no toast; only the exact site URL
        // gets the welcome.
        client.onPageFinished(web, site + "/");
        assertFalse(progress.isShowing());
        assertNull(ShadowToast.getLatestToast());
        client.onPageFinished(web, site);
        assertEquals(activity.getString(R.string.s_welcome), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkLoadsInWebViewBehindDialog() {
        client.onPageFinished(web, site);
        assertTrue(client.shouldOverrideUrlLoading(web, site + "/a"));
        assertTrue(progress.isShowing());
        assertEquals(site + "/a", shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void startPageErrorOffersRetryOrLeave() {
        // An error on a subpage opens no new dialog, while site plus "/" and the bare site both
        // show the error dialog.
        assertSame(progress, errorOn(site + "/a"));
        AlertDialog dialog = errorOn(site + "/");
        assertEquals(activity.getString(R.string.s_error), shadowOf(dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowWeb.getReloadInvocations());
        assertFalse(activity.isFinishing());
        click(errorOn(site), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        // With two entries, the first back press goes back once; the second finds no earlier entry
        // and finishes.
        shadowWeb.pushEntryToHistory(site);
        shadowWeb.pushEntryToHistory(site + "/a");
        activity.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingSaysGoodbye() {
        controller.destroy();
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.s_goodBye), ShadowToast.getTextOfLatestToast());
    }
}
