package app.dialog;

import com.tencent.smtt.sdk.DownloadListener;

import app.startup.BrowserActivity;

/**
 * The X5 web view's downloads: the file's URL goes to another app.
 */
public final class X5DownloadListener implements DownloadListener {
    public final BrowserActivity activity;

    public X5DownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        BrowserActivity.openInOtherBrowser(activity, url);
    }
}
