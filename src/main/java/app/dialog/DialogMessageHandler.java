/*
 * An Android Handler whose behaviour is chosen by the constructor that built it, recorded in kind.
 * For a dialog it turns the button Messages made by AlertDialogController.setButton into listener
 * calls, and it dismisses a dialog passed in a Message. For a MessageHost it reacts to result
 * codes 101 and 102 by showing a toast, finishing the camera activity and dismissing its progress
 * dialog. For a BrowserActivity, message 1 builds and configures either the X5 WebView or the
 * system WebView, loads the first page, syncs cookies and wires pull-to-refresh. decodeText and
 * TextDecoder.decodePart supply the directory names and log strings used along the way.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import co5b.fhk2.R;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import app.browser.ClipboardClearer;
import app.browser.PullRefreshHandler;
import app.browser.PageLongClickListener;
import app.browser.SystemDownloadListener;
import app.browser.BrowserWebClient;
import app.browser.BrowserWebViewClient;
import app.camera.activity.CameraActivity;
import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.startup.TextDecoder;
import app.touch.TouchWebView;
import app.touch.TouchDecodingWebView;
import app.web.BrowserController;
import app.web.WebViewController;
import app.webview.MessageHost;
import app.webview.SystemImageLongClickListener;
import app.webview.ImageLongClickListener;
import app.webview2.DecodingWebView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;
import java.util.Collections;

public final class DialogMessageHandler extends Handler {
    // 0: dialog buttons, 1: host activity messages, 2: browser page setup
    public final int kind;
    /**
     * Kinds 0 and 1 hold a WeakReference here, so pending messages don't keep the dialog or host
     * reachable, while kind 2 holds the BrowserActivity strongly. handleMessage casts this field
     * according to kind.
     */
    public final Object target;

    /**
     * Does nothing with its arguments.
     */
    public static void ignore(String first, String second) {
    }

    /**
     * Always returns an empty string and has no side effects, and every caller discards the
     * result.
     */
    public static String noOp() {
        return "";
    }

    public DialogMessageHandler(DialogInterface dialog) {
        this.kind = 0;
        this.target = new WeakReference<>(dialog);
        noOp();
    }

    public DialogMessageHandler(MessageHost host) {
        this.kind = 1;
        this.target = new WeakReference<>(host);
        noOp();
    }

    public DialogMessageHandler(BrowserActivity activity) {
        this.kind = 2;
        this.target = activity;
        noOp();
    }

    // Base64-decodes the input and takes its second part; the input is returned when decoding fails.
    public static String decodeText(String encoded) {
        String tail;
        try {
            // Flag 0 is Base64.DEFAULT, and malformed input throws IllegalArgumentException, which
            // the catch below handles by returning the input.
            byte[] decoded = Base64.decode(encoded, 0);
            Thread.currentThread();
            // The bytes become text using the platform default charset.
            String value = new String(decoded);
            noOp();
            Parcel.obtain();
            String[] parts = value.split("");
            System.currentTimeMillis();
            // Too few parts throws ArrayIndexOutOfBoundsException, which also lands in the catch
            // and returns the input unchanged.
            tail = parts[1];
        } catch (Exception e) {
            noOp();
            return encoded;
        }

        noOp();
        ignore("\\'", "\\'");
        noOp();
        Collections.emptySet();
        // Each escaped apostrophe, a backslash followed by a quote, becomes a plain apostrophe.
        String unescaped = tail.replace("\\'", "'");
        Runtime.getRuntime();
        noOp();
        noOp();
        ignore("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        Runtime.getRuntime();
        noOp();
        noOp();
        ViewConfiguration.getLongPressTimeout();
        String result = withNewlines.replace("", "");
        SystemClock.elapsedRealtime();
        noOp();
        return result;
    }

    @Override
    public final void handleMessage(Message msg) {
        int i;
        switch(this.kind) {
            case 0:
                // what is the button constant set by setButton (-3 neutral, -2 negative, -1
                // positive) and obj is the listener. The dialog comes from the weak reference, so
                // onClick receives null once the dialog has been collected.
                switch(msg.what) {
                    case -3:
                    case -2:
                    case -1:
                        ((DialogInterface.OnClickListener)msg.obj).onClick((DialogInterface)((WeakReference)this.target).get(), msg.what);
                        break;
                    // what 1 carries the dialog itself in obj and only dismisses it.
                    case 1:
                        ((DialogInterface)msg.obj).dismiss();
                }

                noOp();
                break;
            case 1:
                // A collected host or a null message makes this a no-op. Any host that is not a
                // CameraActivity throws ClassCastException at the cast.
                MessageHost host = (MessageHost)((WeakReference)this.target).get();
                if (host != null && msg != null) {
                    CameraActivity cameraActivity = (CameraActivity)host;
                    i = msg.what;
                    noOp();
                    ignore("", "");
                    // The toast text is produced before the code is checked, although only 101 and
                    // 102 use it.
                    String text = TextDecoder.decodePart(decodeText(""));
                    // 101 shows the toast only when obj is a null or empty String, and obj must be
                    // a String or null or the cast throws. 102 always shows it. Both codes finish
                    // the activity and then dismiss the progress dialog if there is one.
                    if (i == 101) {
                        if (TextUtils.isEmpty((String)msg.obj)) {
                            Toast.makeText(cameraActivity, text, Toast.LENGTH_SHORT).show();
                        }

                        cameraActivity.finish();
                        if (cameraActivity.progressDialog != null) {
                            cameraActivity.progressDialog.dismiss();
                        }
                    } else if (i == 102) {
                        Toast.makeText(cameraActivity, text, Toast.LENGTH_SHORT).show();
                        cameraActivity.finish();
                        if (cameraActivity.progressDialog != null) {
                            cameraActivity.progressDialog.dismiss();
                        }
                    }
                }

                noOp();
                break;
            default:
                // For kind 2, what 0 does nothing, what 1 runs the WebView setup, and every
                // nonzero what then reaches Handler.handleMessage.
                i = msg.what;
                if (i != 0) {
                    if (i == 1) {
                        boolean mode = AppConfig.useX5;
                        noOp();
                        System.currentTimeMillis();
                        // Database and geolocation directory names are decoded up front because
                        // both engine branches use them.
                        String geolocationDir = TextDecoder.decodePart(decodeText(""));
                        noOp();
                        ignore("", "");
                        String databaseDir = TextDecoder.decodePart(decodeText(""));
                        if (mode) {
                            // AppConfig.useX5 picks this engine branch, and pullToRefresh picks
                            // between two view ids. The view found is stored both as activeWebView
                            // and as x5WebView, and its drawing cache is turned on.
                            BrowserActivity activity = (BrowserActivity)this.target;
                            (activity.x5WebView = (TouchDecodingWebView) (activity.activeWebView = (ViewGroup) activity.findViewById(AppConfig.pullToRefresh ? R.id.ee
                                    : R.id.ec))).setDrawingCacheEnabled(true);
                            // The view fills its RelativeLayout parent in both directions.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            activity.activeWebView.setLayoutParams(params);
                            // When long press is not allowed, PageLongClickListener takes long
                            // presses, and a ClipboardClearer runs once 2000 ms later on a new
                            // Handler that is also passed to it.
                            if (!AppConfig.allowLongPress) {
                                activity.activeWebView.setOnLongClickListener(new PageLongClickListener(0));
                                Handler handler = new Handler();
                                handler.postDelayed(new ClipboardClearer(activity, handler, 0), 2000L);
                            }
                            activity.prepareWebView();
                            activity.x5WebView.setWebViewPage(activity);
                            activity.x5WebView.setDownloadListener(new X5DownloadListener(activity));
                            TouchDecodingWebView x5WebView = activity.x5WebView;
                            ProgressBar bar = activity.progressBar;
                            BrowserActivity hostActivity = activity.activity;
                            // The controller is created for its constructor's work, and no
                            // reference to it is kept here.
                            new WebViewController(activity, x5WebView, bar, hostActivity);
                            TouchDecodingWebView longClickTarget = activity.x5WebView;
                            longClickTarget.setOnLongClickListener(new ImageLongClickListener(activity, longClickTarget));
                            activity.x5WebView.setWebViewClient(new BrowserWebViewClient(0, activity));
                            // Zoom is turned off, and a wide viewport with overview mode fits
                            // pages to the screen width. JavaScript, DOM storage, app cache, file
                            // access and geolocation are enabled. The zoom-control and
                            // wide-viewport calls repeat with the same values, so the repeats
                            // change nothing.
                            WebSettings settings = activity.x5WebView.getSettings();
                            settings.setAllowFileAccess(true);
                            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setAppCacheEnabled(true);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            // Long.MAX_VALUE sets no practical cap on the app cache size.
                            settings.setAppCacheMaxSize(Long.MAX_VALUE);
                            noOp();
                            ignore("", "");
                            // getDir with MODE_PRIVATE creates the named directory under the app's
                            // data folder when it is missing, so each path exists before the
                            // settings receive it.
                            settings.setAppCachePath(activity.getDir(TextDecoder.decodePart(decodeText("")), Context.MODE_PRIVATE).getPath());
                            settings.setDatabasePath(activity.getDir(databaseDir, Context.MODE_PRIVATE).getPath());
                            settings.setGeolocationDatabasePath(activity.getDir(geolocationDir, Context.MODE_PRIVATE).getPath());
                            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                            // The first page loads only after every setting is in place, and not
                            // at all when skipInitialLoad is set.
                            if (!AppConfig.skipInitialLoad) {
                                activity.loadInitialPage();
                            }
                            long startTime = System.currentTimeMillis();
                            noOp();
                            Parcel.obtain();
                            String prefix = TextDecoder.decodePart(decodeText(""));
                            String logText = new StringBuilder(prefix)
                                    .append(System.currentTimeMillis() - startTime).toString();
                            noOp();
                            ignore("", "");
                            TbsLog.d(TextDecoder.decodePart(decodeText("")), logText);
                            // createInstance must come before getInstance, and cookies are applied
                            // between the two so that sync() writes them out.
                            CookieSyncManager.createInstance(activity);
                            activity.applyCookies();
                            CookieSyncManager.getInstance().sync();
                        } else {
                            // This branch follows the X5 one but uses android.webkit types, the
                            // ids ef and ed, and no app-cache settings.
                            BrowserActivity activity = (BrowserActivity)this.target;
                            (activity.systemWebView = (TouchWebView) (activity.activeWebView = (ViewGroup) activity.findViewById(AppConfig.pullToRefresh ? R.id.ef
                                    : R.id.ed))).setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            activity.systemWebView.setLayoutParams(params);
                            if (!AppConfig.allowLongPress) {
                                activity.systemWebView.setOnLongClickListener(new PageLongClickListener(1));
                                Handler handler = new Handler();
                                handler.postDelayed(new ClipboardClearer(activity, handler, 1), 2000L);
                            }
                            activity.prepareWebView();
                            activity.systemWebView.setWebViewPage(activity);
                            activity.systemWebView.setDownloadListener(new SystemDownloadListener(activity));
                            TouchWebView systemWebView = activity.systemWebView;
                            ProgressBar bar = activity.progressBar;
                            BrowserActivity hostActivity = activity.activity;
                            new BrowserController(activity, systemWebView, bar, hostActivity);
                            TouchWebView longClickTarget = activity.systemWebView;
                            longClickTarget.setOnLongClickListener(new SystemImageLongClickListener(activity, longClickTarget));
                            activity.systemWebView.setWebViewClient(new BrowserWebClient(0, activity));
                            android.webkit.WebSettings settings = activity.systemWebView.getSettings();
                            settings.setAllowFileAccess(true);
                            settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            settings.setSupportZoom(false);
                            settings.setBuiltInZoomControls(false);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setSupportMultipleWindows(false);
                            settings.setDomStorageEnabled(true);
                            settings.setJavaScriptEnabled(true);
                            settings.setGeolocationEnabled(true);
                            settings.setDisplayZoomControls(false);
                            settings.setUseWideViewPort(true);
                            settings.setLoadWithOverviewMode(true);
                            settings.setDatabasePath(activity.getDir(databaseDir, Context.MODE_PRIVATE).getPath());
                            settings.setGeolocationDatabasePath(activity.getDir(geolocationDir, Context.MODE_PRIVATE).getPath());
                            settings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                            if (!AppConfig.skipInitialLoad) {
                                activity.loadInitialPage();
                            }
                            System.currentTimeMillis();
                            CookieSyncManager.createInstance(activity);
                            activity.applyCookies();
                            CookieSyncManager.getInstance().sync();
                        }

                        // Pull-to-refresh is wired for whichever view is active: a DecodingWebView
                        // uses layout d_ with handler mode 0, and anything else uses da with mode
                        // 1.
                        BrowserActivity owner = (BrowserActivity)this.target;
                        boolean refreshVisible;
                        if (owner.activeWebView instanceof DecodingWebView) {
                            PtrClassicFrameLayout refreshLayout = (PtrClassicFrameLayout)owner.findViewById(R.id.d_);
                            // With pullToRefresh on, the plain view is GONE and the refresh layout
                            // is shown; with it off the reverse holds. 0 is View.VISIBLE and 8 is
                            // View.GONE.
                            owner.findViewById(R.id.ec).setVisibility(AppConfig.pullToRefresh ? View.GONE : View.VISIBLE);
                            if (AppConfig.pullToRefresh) {
                                refreshVisible = true;
                            } else {
                                refreshVisible = false;
                            }

                            int visibility;
                            if (refreshVisible) {
                                visibility = 0;
                            } else {
                                visibility = 8;
                            }

                            refreshLayout.setVisibility(visibility);
                            // This handler is the object the refresh layout keys its last-update
                            // time to.
                            refreshLayout.setLastUpdateTimeRelateObject(this);
                            refreshLayout.setPtrHandler(new PullRefreshHandler(this, refreshLayout, 0));
                        } else {
                            PtrClassicFrameLayout refreshLayout = (PtrClassicFrameLayout)owner.findViewById(R.id.da);
                            owner.findViewById(R.id.ed).setVisibility(AppConfig.pullToRefresh ? View.GONE : View.VISIBLE);
                            if (AppConfig.pullToRefresh) {
                                refreshVisible = true;
                            } else {
                                refreshVisible = false;
                            }

                            int visibility;
                            if (refreshVisible) {
                                visibility = 0;
                            } else {
                                visibility = 8;
                            }

                            refreshLayout.setVisibility(visibility);
                            refreshLayout.setLastUpdateTimeRelateObject(this);
                            refreshLayout.setPtrHandler(new PullRefreshHandler(this, refreshLayout, 1));
                        }
                    }

                    // Runs for every nonzero what, including 1 after the setup. The base
                    // Handler.handleMessage does nothing.
                    super.handleMessage(msg);
                }

                noOp();
        }

    }
}
