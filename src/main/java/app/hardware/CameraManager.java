package app.hardware;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the one camera of the QR screen: opens it on a surface, runs the preview,
 * and hands single preview frames and autofocus results to handlers.
 */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final Application application;
    public boolean previewing;
    // frames are asked for one at a time (setOneShotPreviewCallback)
    public final boolean oneShotCallback = true;
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
    public final FocusCallback focusCallback = new FocusCallback();

    public CameraManager(Application application) {
        this.application = application;
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
        previewing = true;
    }

    public void requestPreviewFrame(Handler handler, int messageId) {
        previewCallback.handler = handler;
        previewCallback.messageId = messageId;
        camera.setOneShotPreviewCallback(previewCallback);
    }

    public void requestAutoFocus(Handler handler, int messageId) {
        focusCallback.handler = handler;
        focusCallback.messageId = messageId;
        camera.autoFocus(focusCallback);
    }
}
