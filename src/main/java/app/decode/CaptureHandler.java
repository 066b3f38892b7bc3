/*
 * Drives scanning from the main thread. The constructor starts a DecodeThread, starts the camera
 * preview, asks for the first frame and begins autofocus. Each frame goes to the decode thread. A
 * failed decode (d5) makes it ask for another frame, and a success (d6) sets the OK result with
 * the text and sends it to the activity's presenter as message 101. Autofocus keeps repeating only
 * while state is 1.
 */
package app.decode;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co5b.fhk2.R;

import app.camera.activity.CameraActivity;
import app.hardware.CameraManager;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

/**
 * The capture handler of the QR screen: runs the decode thread, asks the camera for frames
 * and ends the screen with the first decoded text.
 */
public final class CaptureHandler extends Handler {
    // state: 1 previewing, 2 succeeded, 3 done (set by the activity on pause)
    public int state;
    public final CameraActivity activity;
    public final DecodeThread decodeThread;

    public CaptureHandler(CameraActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        // On the main looper, so the replies from the decode thread and from autofocus are handled
        // on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        // The thread is started before requestFrame(), which waits until that thread has made its
        // handler.
        decodeThread.start();
        state = 1;
        CameraManager.instance.startPreview();
        requestFrame();
        CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
    }

    public void requestFrame() {
        try {
            // Blocks until DecodeThread.run() has made its handler; an interrupt only ends the
            // wait.
            decodeThread.readyLatch.await();
        } catch (InterruptedException ignored) {
        }
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.decode);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.auto_focus) {
            // Once a decode succeeds or the activity moves state on, the focus loop stops, because
            // no new request is made.
            if (state == 1) {
                CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (msg.what == R.id.d6) {
            // No new frame is asked for after a success, so decoding stops at the first text.
            state = 2;
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", (String) msg.obj));
            Message.obtain(activity.presenter, 101, msg.obj).sendToTarget();
        } else if (msg.what == R.id.d5) {
            // A frame with no code asks for the next frame, so only one frame is ever being
            // decoded at a time.
            requestFrame();
        }
    }
}
