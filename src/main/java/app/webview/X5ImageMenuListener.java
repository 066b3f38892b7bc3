package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/**
 * The long-press image menu of the X5 web view: the same four options as SystemImageMenuListener.
 */
public final class X5ImageMenuListener implements DialogInterface.OnClickListener, Runnable {
    public final ImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public X5ImageMenuListener(ImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            TaskExecutor.getInstance().execute(this);
        } else {
            SystemImageMenuListener.useAddress(owner.activity, result.getExtra(), which);
        }
        dialog.dismiss();
    }

    // Saves the image on the worker thread
    @Override
    public void run() {
        SystemImageMenuListener.saveImage(owner.activity, result.getExtra());
    }
}
