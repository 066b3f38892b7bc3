package app.browser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

import app.startup.BrowserActivity;

/**
 * Empties the clipboard every 2 s while long press is not allowed and the screen lives: 0 X5, 1 system web view.
 */
public final class ClipboardClearer implements Runnable {
    public final BrowserActivity activity;
    public final Handler handler;
    public final int kind;

    public ClipboardClearer(BrowserActivity activity, Handler handler, int kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (activity.isDestroyed()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        handler.postDelayed(this, 2000L);
    }
}
