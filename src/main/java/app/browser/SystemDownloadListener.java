package app.browser;

import android.webkit.DownloadListener;

import app.startup.BrowserActivity;

/**
 * The system web view's downloads: the file's URL goes to another app.
 */
public final class SystemDownloadListener implements DownloadListener {
    public final BrowserActivity activity;

    public SystemDownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        BrowserActivity.openInOtherBrowser(activity, url);
    }
}
