package app.web;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * Dismisses the menu popup a while after it was shown: waits on its own thread, then dismisses on the UI thread.
 */
public final class PopupAutoHider extends Thread {
    public static final long DELAY = 3000L;
    public final PopupWindow popup;

    public PopupAutoHider(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            popup.dismiss();
            return;
        }
        try {
            Thread.sleep(DELAY);
        } catch (InterruptedException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(this);
    }
}
