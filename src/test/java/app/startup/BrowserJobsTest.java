/*
 * Robolectric tests of BrowserActivity that run with either the system WebView or the X5 view,
 * chosen by AppConfig.useX5 before the activity is built. The AppConfig settings are static and
 * are reset before each test. page() unwraps the X5 view to its underlying WebView so
 * ShadowWebView can report loaded URLs, clients, history and reload counts for both kinds. next()
 * pops the intents the activity started, which is how hand-offs to other apps are checked.
 * JsRecorder is installed for one test to capture the scripts passed to evaluateJavascript.
 */
package app.startup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.browser.BrowserWebClient;
import app.browser.BrowserWebViewClient;
import app.config.AppConfig;
import app.web.BrowserChromeClient;
import app.web.ChromeClient;
import app.web.JsBridge2;
import app.webview.ConfigHelper;
import co5b.fhk2.R;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    /**
     * The configured start page, and the first URL each screen is expected to load.
     */
    static final String START = "https://start.test/";

    @Implements(WebView.class)
    public static class JsRecorder extends ShadowWebView {
        public final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    /**
     * AppConfig fields are static, so without this reset one test's settings would carry into the
     * next.
     */
    @Before
    public void settings() {
        AppConfig.startPage = START;
        AppConfig.useX5 = false;
        AppConfig.pullToRefresh = false;
        AppConfig.skipInitialLoad = false;
        AppConfig.allowLongPress = true;
        AppConfig.retryLocked = false;
        AppConfig.internalHosts = "";
        AppConfig.pageScript = "";
        AppConfig.skipBaseScript = false;
        AppConfig.extraScriptEnabled = false;
    }

    static BrowserActivity start(boolean x5) {
        AppConfig.useX5 = x5;
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    static WebView page(BrowserActivity a) {
        // A non-null x5WebView means X5 mode, and getView gives the WebView inside it.
        return a.x5WebView != null ? (WebView) a.x5WebView.getView() : a.systemWebView;
    }

    static ShadowWebView sw(BrowserActivity a) {
        return shadowOf(page(a));
    }

    static Intent next(BrowserActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertView(Intent i, String url) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void setNetwork(Activity a, boolean on) {
        // A connected Wi-Fi NetworkInfo counts as online; a null active network counts as offline.
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @Test
    public void systemStartSetsUpTouchWebView() {
        BrowserActivity a = start(false);
        assertSame(a.findViewById(R.id.ed), a.systemWebView);
        assertSame(a.systemWebView, a.activeWebView);
        assertEquals(View.VISIBLE, a.systemWebView.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.da).getVisibility());
        // The activity's own client is built with mode 0; other tests build clients with mode 1 to
        // compare.
        assertEquals(0, ((BrowserWebClient) sw(a).getWebViewClient()).mode);
        assertTrue(sw(a).getWebChromeClient() instanceof ChromeClient);
        Map<String, Object> js = ReflectionHelpers.getField(sw(a), "javascriptInterfaces");
        assertTrue(js.values().iterator().next() instanceof app.web.JsBridge);
        assertTrue(a.systemWebView.getSettings().getJavaScriptEnabled());
        assertTrue(a.systemWebView.getSettings().getDomStorageEnabled());
        // Mixed HTTP content inside HTTPS pages is refused.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.systemWebView.getSettings().getMixedContentMode());
        assertEquals(START, sw(a).getLastLoadedUrl());
    }

    @Test
    public void x5StartSetsUpDecodingWebView() {
        BrowserActivity a = start(true);
        assertSame(a.findViewById(R.id.ec), a.x5WebView);
        assertSame(a.x5WebView, a.activeWebView);
        assertNull(a.systemWebView);
        assertEquals(View.VISIBLE, a.x5WebView.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.d_).getVisibility());
        assertEquals(0, ((BrowserWebViewClient) a.x5WebView.getWebViewClient()).mode);
        assertTrue(a.x5WebView.getWebChromeClient() instanceof BrowserChromeClient);
        Map<String, Object> js = ReflectionHelpers.getField(sw(a), "javascriptInterfaces");
        assertTrue(js.get("") instanceof JsBridge2);
        assertTrue(a.x5WebView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.x5WebView.getSettings().getMixedContentMode());
        assertEquals(START, sw(a).getLastLoadedUrl());
    }

    @Test
    public void enterInAddressFieldLoadsIt() {
        BrowserActivity a = start(false);
        a.addressInput.setText("https://typed.test/");
        a.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // A key-up Enter is ignored; only the key-down Enter loads the typed address.
        assertEquals(START, sw(a).getLastLoadedUrl());
        a.addressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://typed.test/", sw(a).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsNoticeAndRetryLoads() {
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class);
        // The network is turned off before setup so that onCreate already sees it offline.
        setNetwork(c.get(), false);
        BrowserActivity a = c.setup().get();
        View retry = a.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, a.offlineContainer.getVisibility());
        assertNull(sw(a).getLastLoadedUrl());
        retry.performClick();
        assertEquals(View.VISIBLE, a.offlineContainer.getVisibility());
        setNetwork(a, true);
        // With retryLocked set, retry does nothing even when online.
        AppConfig.retryLocked = true;
        retry.performClick();
        assertEquals(View.VISIBLE, a.offlineContainer.getVisibility());
        assertNull(sw(a).getLastLoadedUrl());
        // A VisibilityClickListener built with (a, true, 0) hides the notice and loads the start
        // page.
        new app.browser.VisibilityClickListener(a, true, 0).onClick(retry);
        assertEquals(View.GONE, a.offlineContainer.getVisibility());
        assertEquals(START, sw(a).getLastLoadedUrl());
    }

    static void checkLinks(BrowserActivity a, Predicate<String> opens) {
        AppConfig.internalHosts = "";
        assertTrue(opens.test("tel:123"));
        assertView(next(a), "tel:123");
        assertTrue(opens.test("intent://scan/#Intent;scheme=zxing;package=com.other;end"));
        assertEquals("com.other", next(a).getPackage());
        assertFalse(opens.test("https://any.test/"));
        AppConfig.internalHosts = "start.test,docs.test";
        assertTrue(opens.test("https://other.test/"));
        assertView(next(a), "https://other.test/");
        assertFalse(opens.test("HTTPS://DOCS.test/p"));
        assertNull(next(a));
    }

    @Test
    public void linksOfTheActivityClients() {
        BrowserActivity a = start(false);
        // Both clients must follow the same link rules, so one helper checks each of them.
        checkLinks(a, u -> sw(a).getWebViewClient().shouldOverrideUrlLoading(a.systemWebView, u));
        BrowserActivity b = start(true);
        checkLinks(b, u -> b.x5WebView.getWebViewClient().shouldOverrideUrlLoading(b.x5WebView, u));
    }

    @Test
    @Config(shadows = JsRecorder.class)
    public void pageFinishedQueuesTimerUpdatesNavAndRunsScript() {
        AppConfig.pageScript = "document.title='x'";
        for (boolean x5 : new boolean[]{false, true}) {
            BrowserActivity a = start(x5);
            // The queued timer message is removed so that a later hasMessages(0) proves the page
            // finish queued a new one.
            a.timerHandler.removeMessages(0);
            assertTrue(a.backButton.isEnabled());
            // This makes the shadow fire the page-start and page-finish callbacks when loadUrl is
            // called.
            sw(a).performSuccessfulPageLoadClientCallbacks();
            a.loadUrl("https://one.test/");
            shadowOf(getMainLooper()).idle();
            assertTrue(a.timerHandler.hasMessages(0));
            // The back button is enabled on start and becomes disabled once a page finishes with
            // nothing to go back to.
            assertFalse(a.backButton.isEnabled());
            // The configured page script is the first script run.
            assertEquals("document.title='x'", ((JsRecorder) Shadow.extract(page(a))).scripts.get(0));
        }
    }

    @Test
    public void addressShowsUrlAndTitle() {
        BrowserActivity a = start(false);
        sw(a).performSuccessfulPageLoadClientCallbacks();
        a.loadUrl("https://one.test/");
        shadowOf(getMainLooper()).idle();
        // After a page finishes, the address field shows the page title.
        assertEquals(a.systemWebView.getTitle(), a.addressInput.getText().toString());
        // A client built with mode 1 on the same controller shows the URL when a page starts.
        BrowserWebClient own = new BrowserWebClient(1, ((ChromeClient) sw(a).getWebChromeClient()).controller);
        own.onPageStarted(a.systemWebView, "https://two.test/", null);
        assertEquals("https://two.test/", a.addressInput.getText().toString());
        BrowserActivity b = start(true);
        b.x5WebView.getWebChromeClient().onReceivedTitle(b.x5WebView, "Title");
        assertEquals("Title", b.addressInput.getText().toString());
        BrowserWebViewClient x5 = new BrowserWebViewClient(1, ((BrowserChromeClient) b.x5WebView.getWebChromeClient()).controller);
        x5.onPageStarted(b.x5WebView, "https://three.test/", null);
        assertEquals("https://three.test/", b.addressInput.getText().toString());
    }

    @Test
    public void longPressOffEmptiesClipboardEveryTwoSecondsUntilDestroyed() {
        AppConfig.allowLongPress = false;
        ActivityController<BrowserActivity> c = Robolectric.buildActivity(BrowserActivity.class).setup();
        ClipboardManager clipboard = c.get().getSystemService(ClipboardManager.class);
        for (int i = 0; i < 2; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"));
            // With long press off, the clipboard is emptied every 2 s: at 1900 ms the text is
            // still there, and at 2000 ms it is empty. The second loop round shows that this
            // repeats.
            idle(1900);
            assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            idle(100);
            assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
        c.pause().stop().destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied after the screen closed"));
        // After destroy the clearing stops, so text copied then survives 2100 ms.
        idle(2100);
        assertEquals("copied after the screen closed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pullDownReloadsAndEndsRefresh() {
        AppConfig.pullToRefresh = true;
        for (boolean x5 : new boolean[]{false, true}) {
            BrowserActivity a = start(x5);
            // Pull to refresh switches to a different web view inside the pull layout and hides
            // the plain one.
            assertSame(a.findViewById(x5 ? R.id.ee : R.id.ef), a.activeWebView);
            assertEquals(View.GONE, a.findViewById(x5 ? R.id.ec : R.id.ed).getVisibility());
            PtrClassicFrameLayout layout = a.findViewById(x5 ? R.id.d_ : R.id.da);
            assertEquals(View.VISIBLE, layout.getVisibility());
            PtrHandler pull = ReflectionHelpers.getField(layout, "mPtrHandler");
            assertTrue(pull.checkCanDoRefresh(layout, a.activeWebView, null));
            // This status is set by reflection so that isRefreshing reports true before the
            // refresh is started by hand.
            ReflectionHelpers.setField(layout, "mStatus", (byte) 3);
            assertTrue(layout.isRefreshing());
            ReflectionHelpers.callInstanceMethod(layout, "performRefresh");
            // Refreshing reloads once, and refreshing ends within 1000 ms.
            assertEquals(1, sw(a).getReloadInvocations());
            idle(1000);
            assertFalse(layout.isRefreshing());
        }
    }

    @Test
    public void panelShowsAndItsButtonsWork() {
        BrowserActivity a = start(false);
        ConfigHelper.showPanel(a, "https://panel.test/");
        assertEquals(View.VISIBLE, a.bottomBar.getVisibility());
        assertEquals("https://panel.test/", sw(a).getLastLoadedUrl());
        // Two history entries give the page somewhere to go back to and forward to, so each button
        // click makes one call.
        sw(a).pushEntryToHistory("https://one.test/");
        sw(a).pushEntryToHistory("https://two.test/");
        a.backButton.performClick();
        assertEquals(1, sw(a).getGoBackInvocations());
        a.forwardButton.performClick();
        assertEquals(1, sw(a).getGoForwardInvocations());
    }

    @Test
    public void downloadsGoToAnotherApp() {
        BrowserActivity a = start(false);
        // For both web views a download is handed to another app as an ACTION_VIEW intent for its
        // URL.
        sw(a).getDownloadListener().onDownloadStart("https://f.test/a.zip", "", "", "application/zip", 1);
        assertView(next(a), "https://f.test/a.zip");
        BrowserActivity b = start(true);
        sw(b).getDownloadListener().onDownloadStart("https://f.test/b.zip", "", "", "application/zip", 1);
        assertView(next(b), "https://f.test/b.zip");
    }

    static boolean parentMayIntercept(View v, float x) {
        // A press at x is followed by a 40 px move to the right at the same height. The result is
        // true when the web view did not tell its parent to stop intercepting.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 40, 50, 0));
        return !shadowOf((ViewGroup) v.getParent()).getDisallowInterceptTouchEvent();
    }

    @Test
    public void horizontalMoveFromLeftFifthLetsParentIntercept() {
        BrowserActivity a = start(false);
        int width = a.getResources().getDisplayMetrics().widthPixels;
        // ConfigHelper.screenWidth holds the display width in pixels.
        assertEquals(width, ConfigHelper.screenWidth);
        // width / 10 lies in the left fifth named by the test, so the parent may take the swipe;
        // width / 2 does not.
        assertTrue(parentMayIntercept(a.systemWebView, width / 10f));
        assertFalse(parentMayIntercept(a.systemWebView, width / 2f));
        BrowserActivity b = start(true);
        assertTrue(parentMayIntercept(b.x5WebView, width / 10f));
        assertFalse(parentMayIntercept(b.x5WebView, width / 2f));
    }

    static void pick(BrowserActivity a, Uri uri) {
        // The chooser wraps a GET_CONTENT intent in EXTRA_INTENT. A null uri is answered as a
        // cancel with no data.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        shadowOf(a).receiveResult(chooser, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
    }

    @Test
    public void fileChooserHandsPickToPage() {
        Uri file = Uri.parse("content://files/1");
        List<Object> got = new ArrayList<>();
        BrowserActivity a = start(false);
        ValueCallback<Uri[]> callback = got::add;
        // onShowFileChooser returns true to say the page's callback will be answered.
        assertTrue(sw(a).getWebChromeClient().onShowFileChooser(a.systemWebView, callback, null));
        pick(a, file);
        sw(a).getWebChromeClient().onShowFileChooser(a.systemWebView, callback, null);
        pick(a, null);
        BrowserActivity b = start(true);
        BrowserChromeClient chrome = (BrowserChromeClient) b.x5WebView.getWebChromeClient();
        chrome.onShowFileChooser(b.x5WebView, (com.tencent.smtt.sdk.ValueCallback<Uri[]>) got::add, null);
        pick(b, file);
        chrome.openFileChooser((com.tencent.smtt.sdk.ValueCallback<Uri>) got::add, "", "");
        pick(b, file);
        // The results arrive in order: an array for a system pick, null for a system cancel, an
        // array for the X5 array chooser, and the bare Uri for the X5 single chooser.
        assertArrayEquals(new Uri[]{file}, (Uri[]) got.get(0));
        assertNull(got.get(1));
        assertArrayEquals(new Uri[]{file}, (Uri[]) got.get(2));
        assertEquals(file, got.get(3));
        // Each stored callback is cleared after it is answered.
        assertNull(a.systemFileCallback);
        assertNull(b.x5FileArrayCallback);
        assertNull(b.x5FileCallback);
    }

    @Test
    public void fullscreenSetAndCleared() {
        BrowserActivity a = start(false);
        a.applyFullscreen(true);
        // applyFullscreen sets FLAG_FULLSCREEN on the window for true and clears it for false.
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        a.applyFullscreen(false);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void openUrlOnlyWhenAnotherAppTakesIt() {
        BrowserActivity a = start(false);
        String url = "market://details?id=x";
        // When no installed app resolves the URL, openUrl returns false and starts nothing.
        assertFalse(a.openUrl(a, url));
        assertNull(next(a));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Main";
        // Registering an activity for the same ACTION_VIEW intent makes openUrl return true and
        // start it.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), store);
        assertTrue(a.openUrl(a, url));
        assertView(next(a), url);
    }
}
