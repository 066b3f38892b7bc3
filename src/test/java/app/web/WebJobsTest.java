/*
 * Tests the browser's page callbacks on both engines: the system WebView with ChromeClient and
 * BrowserController, and X5 with BrowserChromeClient and WebViewController. start resets the
 * static AppConfig flags and preferences before building the activity, so each test begins from
 * the same configuration whatever an earlier test set. Tests drive the clients directly, then step
 * the main looper, either draining it or advancing its clock, so posted work and animations
 * happen. The cases cover progress bars, JS alert and confirm dialogs, geolocation and page
 * permission requests, fullscreen video, the JS bridge, data-URL downloads, text zoom and
 * page-finished handling. Callbacks write what they saw into the shared got array.
 */
package app.web;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;

import app.analytics.Analytics;
import app.browser.BrowserWebClient;
import app.browser.BrowserWebViewClient;
import app.config.AppConfig;
import app.dialog.AlertDialogController;
import app.dialog.AppAlertDialog;
import app.startup.BrowserActivity;
import app.startup.MainApplication;
import app.util.PixelHelper;
import co5b.fhk2.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * Data URL whose payload the saving tests expect to find on disk as the three bytes 0, 1, 2.
     */
    static final String DATA = "data:image/png;base64,AAEC";
    BrowserActivity a;
    /**
     * Two slots that anonymous callbacks write into, since lambdas cannot assign local variables.
     */
    final Object[] got = new Object[2];

    /**
     * x5 selects which engine the activity builds.
     */
    void start(boolean x5) {
        AppConfig.useX5 = x5;
        AppConfig.pullToRefresh = AppConfig.skipInitialLoad = AppConfig.disableVideo = AppConfig.showMenuPopup = false;
        AppConfig.defaultFullscreen = false;
        AppConfig.orientationSetting = "";
        AppConfig.preferences = null;
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by ms, running delayed posts such as progress animator
     * frames.
     */
    static void run(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    ChromeClient sys() {
        start(false);
        return (ChromeClient) shadowOf(a.systemWebView).getWebChromeClient();
    }

    BrowserChromeClient x5() {
        start(true);
        return (BrowserChromeClient) a.x5WebView.getWebChromeClient();
    }

    static AlertDialogController dialog() {
        return ((AppAlertDialog) ShadowDialog.getLatestDialog()).alertController;
    }

    static String text(android.widget.TextView v) {
        return v.getText().toString();
    }

    @Test
    public void linkLoadsInPageWithProgressAndSslErrorCancels() {
        BrowserController c = sys().controller;
        BrowserWebClient client = new BrowserWebClient(1, c);
        // Progress 50 with a hidden bar lets the test see that a link click resets progress to 0
        // and shows the bar again.
        c.progress = 50;
        c.progressBar.setVisibility(GONE);
        assertFalse(client.shouldOverrideUrlLoading(c.webView, "https://example.org/a"));
        assertEquals(0, c.progress);
        assertEquals(VISIBLE, c.progressBar.getVisibility());
        assertTrue(c.progressAnimator.isRunning());
        // After one second of looper time the animator has reached 95, and the bar stays visible
        // because the page has not finished.
        run(1000);
        assertEquals(95, c.progressBar.getProgress());
        assertEquals(VISIBLE, c.progressBar.getVisibility());
        // the scheme prefixes are hidden "" strings: every URL, tel: too, stays in the page
        assertFalse(client.shouldOverrideUrlLoading(c.webView, "tel:123"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // The handler overrides only cancel(); the client cancels on an SSL error, and null is
        // passed as the error.
        client.onReceivedSslError(c.webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                got[0] = "cancel";
            }
        }, null);
        assertEquals("cancel", got[0]);
    }

    @Test
    public void progressHidesBarShowsPageAndAnimatesToEnd() {
        WebViewController w = x5().controller;
        BrowserChromeClient chrome = (BrowserChromeClient) a.x5WebView.getWebChromeClient();
        w.progressBar.setVisibility(VISIBLE);
        w.webView.setVisibility(GONE);
        // The bar hides at progress 40: at 39 it is still visible, at 40 it is gone. The page
        // itself appears only later, by 60.
        chrome.onProgressChanged(w.webView, 39);
        assertEquals(VISIBLE, w.progressBar.getVisibility());
        chrome.onProgressChanged(w.webView, 40);
        assertEquals(GONE, w.progressBar.getVisibility());
        assertEquals(GONE, w.webView.getVisibility());
        chrome.onProgressChanged(w.webView, 60);
        assertEquals(VISIBLE, w.webView.getVisibility());
        // With the stored progress at 95, the next change animates to 100 and then hides the bar,
        // even though it was made visible again just before.
        w.progressState = 95;
        chrome.onProgressChanged(w.webView, 70);
        w.progressBar.setVisibility(VISIBLE);
        run(500);
        assertEquals(100, w.progressState);
        assertEquals(100, w.progressBar.getProgress());
        assertEquals(GONE, w.progressBar.getVisibility());
    }

    @Test
    public void jsAlertAndConfirmAnswerTheResult() {
        ChromeClient chrome = sys();
        // The JsResult receiver reads getResult(), so got[0] becomes true once the alert is
        // confirmed.
        JsResult alert = new JsResult(r -> got[0] = r.getResult());
        // Returning true tells the web view that the app shows the dialog itself.
        assertTrue(chrome.onJsAlert(a.systemWebView, "u", "hello", alert));
        AlertDialogController d = dialog();
        assertEquals(a.getString(R.string.au), text(d.titleView));
        assertEquals("hello", text(d.messageView));
        assertEquals(a.getString(R.string.ak), text(d.positiveButton));
        assertEquals(a.getString(R.string.ai), text(d.negativeButton));
        d.positiveButton.performClick();
        idle();
        assertEquals(true, got[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Confirm reuses the same result; its negative button cancels the result.
        chrome.onJsConfirm(a.systemWebView, "u", "sure?", alert);
        assertEquals(a.getString(R.string.av), text(dialog().titleView));
        dialog().negativeButton.performClick();
        idle();
        assertTrue(shadowOf(alert).wasCancelled());

        BrowserChromeClient x5 = x5();
        // X5 has its own JsResult interface; the positive button calls its confirm().
        x5.onJsConfirm(a.x5WebView, "u", "go?", new com.tencent.smtt.export.external.interfaces.JsResult() {
            public void confirm() {
                got[1] = "confirm";
            }

            public void cancel() {
                got[1] = "cancel";
            }
        });
        assertEquals("go?", text(dialog().messageView));
        dialog().positiveButton.performClick();
        idle();
        assertEquals("confirm", got[1]);
    }

    @Test
    public void geolocationAllowGrantsAndDenyDoesNot() {
        BrowserChromeClient chrome = x5();
        chrome.onGeolocationPermissionsShowPrompt("https://o.example", (o, allow, retain) -> got[0] = o + allow + retain);
        AlertDialogController d = dialog();
        assertEquals(a.getString(R.string.prompt_title), text(d.titleView));
        // the text around the host and both button labels are hidden "" strings
        assertEquals(Uri.parse(AppConfig.startPage).getHost(), text(d.messageView));
        d.negativeButton.performClick();
        idle();
        assertNull(got[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        chrome.onGeolocationPermissionsShowPrompt("https://o.example", (o, allow, retain) -> got[0] = o + allow + retain);
        dialog().positiveButton.performClick();
        idle();
        assertEquals("https://o.exampletruefalse", got[0]);
    }

    @Test
    public void pageRequestIsAnsweredOnUiThread() throws Exception {
        ChromeClient chrome = sys();
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return asked;
            }

            public void grant(String[] resources) {
                got[0] = resources;
                got[1] = Thread.currentThread();
            }

            public void deny() {
                got[0] = "deny";
            }
        };
        // The request comes from a background thread. Nothing is granted until the main looper is
        // drained, and the grant then runs on the main thread with the same resource array.
        Thread page = new Thread(() -> chrome.onPermissionRequest(request));
        page.start();
        page.join();
        assertNull(got[0]);
        idle();
        // the resource names checked against app permissions are hidden "" strings: every request is granted
        assertSame(asked, got[0]);
        assertSame(getMainLooper().getThread(), got[1]);
    }

    @Test
    public void fullScreenVideoShowsAndHides() throws Exception {
        ChromeClient chrome = sys();
        BrowserController c = chrome.controller;
        View video = new View(a);
        android.webkit.WebChromeClient.CustomViewCallback callback = () -> got[0] = "hidden";
        // Both flags are cleared so the test can see that showing a custom view sets them.
        MainApplication.enabled = MainApplication.ready = false;
        chrome.onShowCustomView(video, callback);
        // The video view is added to the decor view, the page is hidden, the window goes
        // fullscreen and the latest analytics event has the code checked below.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        assertEquals(GONE, c.webView.getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & FLAG_FULLSCREEN) != 0);
        assertEquals(332341, Analytics.getInstance().events.get(Analytics.getInstance().events.size() - 1).code);
        assertTrue(MainApplication.enabled && MainApplication.ready);
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals("hidden", got[0]);
        assertEquals(VISIBLE, c.webView.getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & FLAG_FULLSCREEN);

        // With video disabled, the callback runs at once, so the view is hidden right away and
        // never added.
        AppConfig.disableVideo = true;
        got[0] = null;
        chrome.onShowCustomView(video, callback);
        assertEquals("hidden", got[0]);
        assertNull(video.getParent());
        assertEquals(VISIBLE, c.webView.getVisibility());

        AppConfig.disableVideo = false;
        AppConfig.showMenuPopup = true;
        // With the menu popup enabled, showing video also opens the menu. The test sleeps in real
        // time past PopupAutoHider.DELAY, then drains the looper, and the menu is gone.
        chrome.onShowCustomView(video, callback);
        assertTrue(a.menuPopup.isShowing());
        Thread.sleep(PopupAutoHider.DELAY + 500);
        idle();
        assertFalse(a.menuPopup.isShowing());
    }

    @Test
    public void jsBridgeSetsFlagAndSavesData() throws Exception {
        JsBridge bridge = new JsBridge(sys().controller);
        MainApplication.enabled = false;
        // getSource compares the page source with decoded texts: the first sets
        // MainApplication.enabled, other text leaves it alone and the second clears it.
        bridge.getSource(JsBridge.decodeText("Y2TEk8eaZsSRdHJ1ZceaZsSRYseaxJM="));
        assertTrue(MainApplication.enabled);
        bridge.getSource("other");
        assertTrue(MainApplication.enabled);
        bridge.getSource(JsBridge.decodeText("Y8O6xJXHmmbEkWZhbHNlx5pmxJHDuseaxIE="));
        assertFalse(MainApplication.enabled);
        bridge.openImage("https://example.org/i.png");
        // Saves the data URL as b.png; savedFile then checks the toast and the bytes.
        bridge.down(DATA, "b.png");
        savedFile();
    }

    // The toast names the saved file; its bytes are the data URL's payload
    File savedFile() throws Exception {
        // The path is read from the toast starting where %s sits in the format, so the format must
        // end with %s. For example, a format "Saved: %s" gives index 7.
        String format = a.getString(R.string.ar);
        File file = new File(ShadowToast.getTextOfLatestToast().substring(format.indexOf("%s")));
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(file.toPath()));
        // Deleting the file keeps later saves from finding it and fails the test if the file was
        // missing.
        assertTrue(file.delete());
        return file;
    }

    @Test
    public void downloadSavesDataOrToastsError() throws Exception {
        start(false);
        // Runs the download on the test thread; the trailing 0 is passed as given.
        new DownloadTask(a, "d.png", DATA, 0).run();
        // the folder and the suffix are hidden "" strings: the file lands in the working folder and
        // the "" suffix gets "." + its MD5 at the end of the name
        assertTrue(savedFile().getName().startsWith("d.png."));
        // A name without an extension, data that is not a data URL, and an empty name each end in
        // exactly one error toast.
        for (String[] bad : new String[][]{{"noext", DATA}, {"", "broken"}, {"", DATA}}) {
            int shown = ShadowToast.shownToastCount();
            new DownloadTask(a, bad[0], bad[1], 0).run();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void textSizeBelow50IsResetAndApplied() {
        // Stored size 30 is below 50, so startup rewrites it to PixelHelper.textSize, here 100,
        // and applies 100 as the text zoom; a stored 120 is kept and applied.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spn", 4);
        PixelHelper.textSize = 100;
        prefs.edit().putInt("ts", 30).commit();
        start(false);
        assertEquals(100, prefs.getInt("ts", 0));
        assertEquals(100, a.systemWebView.getSettings().getTextZoom());
        prefs.edit().putInt("ts", 120).commit();
        start(false);
        assertEquals(120, a.systemWebView.getSettings().getTextZoom());
        // the X5 twin keeps the size under a hidden "" key of a hidden "" file
        SharedPreferences x5prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", 4);
        x5prefs.edit().putInt("", 20).commit();
        start(true);
        // The X5 side follows the same rule: 20 is replaced with 100 in both the preference and
        // the zoom.
        assertEquals(100, x5prefs.getInt("", 0));
        assertEquals(100, a.x5WebView.getSettings().getTextZoom());
    }

    @Test
    public void pageFinishedShowsPageAndTitle() {
        WebViewController w = x5().controller;
        w.progressBar.setVisibility(VISIBLE);
        w.webView.setVisibility(GONE);
        a.addressInput.setText("x");
        // On page finish the bar hides, the page shows and the page title goes into the address
        // field; the assertNotEquals rules out the title simply matching the earlier "x".
        new BrowserWebViewClient(1, w).onPageFinished(w.webView, "u");
        assertEquals(GONE, w.progressBar.getVisibility());
        assertEquals(VISIBLE, w.webView.getVisibility());
        assertEquals(w.webView.getTitle(), a.addressInput.getText().toString());
        assertNotEquals("x", w.webView.getTitle());
    }
}
