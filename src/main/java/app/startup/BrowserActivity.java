/*
 * The launcher screen of a browser that drives either the system web view or the X5 one. onCreate
 * binds the views of browser_main, builds the menu popup around a hint text, stores the screen
 * width in ConfigHelper, wires the address field and the retry button, and then sends message 1 to
 * a new DialogMessageHandler. Every engine-dependent method tests activeWebView with instanceof
 * TouchDecodingWebView: a match goes to x5WebView, and anything else goes to systemWebView. File
 * picking runs in two halves: showFileChooser starts the picker, and onActivityResult hands the
 * result to whichever stored callbacks are set.
 */
package app.startup;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import co5b.fhk2.R;

import app.browser.SearchKeyListener;
import app.browser.VisibilityClickListener;
import app.config.AppConfig;
import app.dialog.DialogMessageHandler;
import app.permission.PermissionHelper;
import app.touch.TouchDecodingWebView;
import app.touch.TouchWebView;
import app.webview.ConfigHelper;

import java.net.URISyntaxException;

/**
 * The launcher activity: an address field over the page's web view (system or X5),
 * an offline notice with a retry, and a bottom bar.
 */
public final class BrowserActivity extends Activity {
    /**
     * Ties the picker started by showFileChooser to its result in onActivityResult, and keeps it
     * apart from the code 1 that PermissionHelper uses.
     */
    private static final int FILE_REQUEST = 2;
    private static final String[] SCHEMES = {"http:", "https:", "file:", "about:", "javascript:", "data:", "blob:"};

    /**
     * self, activity and context all refer to this same instance once onCreate has run.
     */
    public BrowserActivity self;
    public BrowserActivity activity;
    public Context context;
    /**
     * Both handlers post to the main looper, so their work runs on the UI thread.
     */
    public Handler timerHandler;
    public Handler uiHandler;
    public TouchWebView systemWebView;
    public TouchDecodingWebView x5WebView;
    /**
     * Must be set, together with the matching web view field, before loadUrl, prepareWebView,
     * applyCookies or updateNavButtons is called. If it is null, every branch falls to
     * systemWebView, and prepareWebView throws.
     */
    public ViewGroup activeWebView;
    public ProgressBar progressBar;
    public EditText addressInput;
    public View offlineContainer;
    public PopupWindow menuPopup;
    public View bottomBar;
    public View panelButton;
    public View forwardButton;
    public View backButton;
    /**
     * The three callbacks are filled before showFileChooser is called; onActivityResult delivers
     * to each one that is set and then clears it.
     */
    public android.webkit.ValueCallback<Uri[]> systemFileCallback;
    public com.tencent.smtt.sdk.ValueCallback x5FileCallback;
    public com.tencent.smtt.sdk.ValueCallback x5FileArrayCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        activity = this;
        context = this;
        timerHandler = new Handler(Looper.getMainLooper());
        uiHandler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.browser_main);
        progressBar = findViewById(R.id.progress_bar);
        addressInput = findViewById(R.id.address_input);
        offlineContainer = findViewById(R.id.offline_container);
        bottomBar = findViewById(R.id.bottom_bar);
        panelButton = findViewById(R.id.first_button);
        forwardButton = findViewById(R.id.second_button);
        backButton = findViewById(R.id.third_button);
        TextView hint = new TextView(this);
        hint.setText(R.string.menu_popup_hint);
        menuPopup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A static field, so it holds the width in pixels seen by the last activity created.
        ConfigHelper.screenWidth = getResources().getDisplayMetrics().widthPixels;
        addressInput.setOnKeyListener(new SearchKeyListener(this));
        findViewById(R.id.retry_button).setOnClickListener(new VisibilityClickListener(this, false, 0));
        // Sent last, after every view field above has been bound.
        new DialogMessageHandler(this).sendEmptyMessage(1);
    }

    // Loads the start page, or shows the offline notice when there is no network
    public void loadInitialPage() {
        // getActiveNetworkInfo returns null when no network is active. Both that case and a
        // network that is not yet connected show the offline notice and skip the load.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            offlineContainer.setVisibility(View.VISIBLE);
            return;
        }
        loadUrl(AppConfig.startPage);
    }

    // The offline retry: tries the start page again
    public void retryStartPage() {
        loadInitialPage();
    }

    public void loadUrl(String url) {
        if (activeWebView instanceof TouchDecodingWebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    // The text shown in the address field (the page's address or title)
    public void setAddressText(String text) {
        addressInput.setText(text);
    }

    // Hands the URL to another app that views it; false when none does
    public boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity returns null when no installed activity handles the view intent.
        // Checking it first keeps startActivity from throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Reads only the URL, e.g. "javascript:void(0)" gives true and "mailto:x" gives false.
     */
    public static boolean isSupportedScheme(BrowserActivity activity, String url) {
        for (String scheme : SCHEMES) {
            if (url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    // Starts the app a link of another scheme (tel:, mailto:, intent: ...) points to
    public static void launchIntentUrl(BrowserActivity activity, String url) {
        try {
            // An intent: link is parsed back into the full Intent it encodes; any other scheme
            // becomes a plain view intent on the parsed URI.
            Intent intent = url.startsWith("intent:")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e) {
            // no app takes the link: the page stays
        }
    }

    public static void openInOtherBrowser(Activity activity, String url) {
        // There is no resolve check here, unlike openUrl, so ActivityNotFoundException reaches the
        // caller when no app handles the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void prepareWebView() {
        // Scrollbars are drawn over the content inside the padding instead of taking layout space.
        activeWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void applyCookies() {
        if (activeWebView instanceof TouchDecodingWebView) {
            // Each engine has its own CookieManager singleton, and third-party cookies are allowed
            // per view instance, so the branch must match the live view.
            com.tencent.smtt.sdk.CookieManager cookies = com.tencent.smtt.sdk.CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setAcceptThirdPartyCookies(x5WebView, true);
        } else {
            android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
            cookies.setAcceptCookie(true);
            cookies.setAcceptThirdPartyCookies(systemWebView, true);
        }
    }

    // Enables the back and forward buttons by the page history
    public void updateNavButtons() {
        if (activeWebView instanceof TouchDecodingWebView) {
            backButton.setEnabled(x5WebView.canGoBack());
            forwardButton.setEnabled(x5WebView.canGoForward());
        } else {
            backButton.setEnabled(systemWebView.canGoBack());
            forwardButton.setEnabled(systemWebView.canGoForward());
        }
    }

    public void applyFullscreen(boolean fullscreen) {
        // FLAG_FULLSCREEN hides the status bar for this window; clearing the flag brings it back.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // The page's file chooser: the picked file goes back through the stored callback
    public void showFileChooser() {
        // Asks for any openable file of any type; a chooser with a null title lets the user pick
        // the app.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes stop here, after the super call.
        if (requestCode != FILE_REQUEST) {
            return;
        }
        // A cancel, a failed pick or a missing data intent all give null. Null is still delivered,
        // so each waiting callback learns that no file was picked.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // The system and X5 array callbacks receive a one-element array or null, while the single
        // X5 callback receives the Uri itself.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (systemFileCallback != null) {
            systemFileCallback.onReceiveValue(uris);
            // Cleared after delivery, so a later result is not delivered to it a second time.
            systemFileCallback = null;
        }
        if (x5FileArrayCallback != null) {
            x5FileArrayCallback.onReceiveValue(uris);
            x5FileArrayCallback = null;
        }
        if (x5FileCallback != null) {
            x5FileCallback.onReceiveValue(uri);
            x5FileCallback = null;
        }
    }

    // True when files may be written; asks for the permission otherwise (not needed from Android 13)
    public boolean checkStoragePermission() {
        // From API 33 the method returns true without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (PermissionHelper.checkPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request runs asynchronously, and false is returned before the user answers, so a
        // grant only helps a later call.
        PermissionHelper.requestPermissions(this, new String[]{permission});
        return false;
    }
}
