package app.hardware;

import android.hardware.Camera;
import android.os.Handler;

/**
 * The preview callback: sends one frame (data, width, height) to the handler as messageId, then lets go of it.
 */
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int messageId;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
            handler = null;
        }
    }
}
