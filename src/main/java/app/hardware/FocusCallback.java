package app.hardware;

import android.hardware.Camera;
import android.os.Handler;

/**
 * The autofocus callback: tells the handler (as messageId, obj = success) after a pause, so focusing repeats.
 */
public final class FocusCallback implements Camera.AutoFocusCallback {
    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(messageId, success), 1500L);
            handler = null;
        }
    }
}
