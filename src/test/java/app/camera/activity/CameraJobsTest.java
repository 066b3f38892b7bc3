/*
 * Robolectric tests drive CameraActivity through opening the camera, decoding preview frames and
 * picked pictures, and releasing everything on pause. Each test gets a fresh activity that is
 * created and started, and the activity is paused afterwards. Resume throws, so surface() fires
 * the surface holder's callbacks by hand to reach the code that opens the camera. settle() drains
 * the decode thread's looper before the main looper, so a frame's decode result reaches the main
 * thread. Preview frames are 640x480 luminance arrays, with a QR code drawn in the top-left corner
 * when a hit is wanted.
 */
package app.camera.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.SurfaceView;

import androidx.activity.PostedJob;

import app.decode.CaptureHandler;
import app.hardware.CameraManager;
import app.hardware.FlashlightControl;
import app.listener.ActionClickListener;
import co5b.fhk2.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    ActivityController<CameraActivity> controller;
    CameraActivity a;

    @Before
    public void start() {
        // CameraManager keeps the manager and the camera in static fields, so they are cleared
        // here. This makes each test open its own camera instead of one left over from an earlier
        // test.
        CameraManager.instance = null;
        CameraManager.camera = null;
        // Only create and start run here; resume is left to each test because it throws.
        controller = Robolectric.buildActivity(CameraActivity.class).create().start();
        a = controller.get();
    }

    @After
    public void stop() {
        // Pausing releases the camera and nulls CameraManager.camera, as the last test checks, so
        // the next test starts with nothing open.
        controller.pause();
    }

    ShadowSurfaceView.FakeSurfaceHolder holder() {
        // Returns the fake holder of the SurfaceView with id R.id.dx; the activity registers
        // itself on it as a callback.
        return shadowOf((SurfaceView) a.findViewById(R.id.dx)).getFakeSurfaceHolder();
    }

    // onResume stops at its hidden service name; the surface callback it added first still fires
    SurfaceHolder surface() {
        // assertThrows both checks that resume fails and swallows the exception, so the test can
        // carry on.
        assertThrows(NullPointerException.class, controller::resume);
        SurfaceHolder h = holder();
        // Calling surfaceCreated on every registered callback, the activity among them, is what
        // opens the camera and starts preview and decoding.
        for (SurfaceHolder.Callback c : holder().getCallbacks()) {
            c.surfaceCreated(h);
        }
        return h;
    }

    void settle() {
        // The decode thread goes first so that its result message is already posted to the main
        // looper when the main looper is idled.
        shadowOf(a.captureHandler.decodeThread.handler.getLooper()).idle();
        shadowOf(getMainLooper()).idle();
    }

    static BitMatrix qr(String text) throws Exception {
        // Encoding at 300 by 300 gives a 300x300 matrix, which fits inside a 640x480 frame.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    @Test
    public void screenOpensAndResumeStopsAtHiddenServiceName() {
        assertSame(a.previewView, a.findViewById(R.id.e_));
        // There are three buttons, and each ActionClickListener's kind equals its index here (0,
        // 1, 2).
        int[] ids = {R.id.dt, R.id.du, R.id.e7};
        for (int i = 0; i < 3; i++) {
            assertEquals(i, ((ActionClickListener) shadowOf((View) a.findViewById(ids[i])).getOnClickListener()).kind);
        }
        assertThrows(NullPointerException.class, controller::resume);
        assertFalse(a.resumed);
        // The surface callback is already registered even though resume failed, which is why
        // surface() still works.
        assertTrue(holder().getCallbacks().contains(a));
    }

    @Test
    public void surfaceOpensCameraStartsDecodeThreadAndAsksForFrame() {
        SurfaceHolder h = surface();
        Camera cam = CameraManager.camera;
        ShadowCamera sc = shadowOf(cam);
        CaptureHandler handler = a.captureHandler;
        assertSame(h, sc.getPreviewDisplay());
        assertTrue(sc.isPreviewing() && CameraManager.instance.previewing && a.previewReady);
        assertTrue(handler.decodeThread.isAlive());
        // state is 1 right after the surface opens; later tests see 2 after a decoded result and 3
        // after pause.
        assertEquals(1, handler.state);
        // Frames are sent as R.id.decode messages to the decode thread's handler.
        assertSame(handler.decodeThread.handler, CameraManager.instance.previewCallback.handler);
        assertEquals(R.id.decode, CameraManager.instance.previewCallback.messageId);
        // After a focus callback, the next focus request is not immediate: it appears only once
        // 1500 ms of main-looper time has passed.
        sc.invokeAutoFocusCallback(true, cam);
        assertFalse(sc.hasRequestedAutoFocus());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(sc.hasRequestedAutoFocus());
        // A second surfaceCreated keeps the existing CaptureHandler instead of building a new one.
        a.surfaceCreated(h);
        assertSame(handler, a.captureHandler);
    }

    @Test
    public void frameWithQrCodeEndsScreenAndFrameWithoutAsksForNext() throws Exception {
        surface();
        ShadowCamera sc = shadowOf(CameraManager.camera);
        // An all-zero frame holds no code.
        sc.invokePreviewCallback(new byte[640 * 480]);
        // Delivering a frame clears the callback's handler, so only one frame is taken per
        // request.
        assertNull(CameraManager.instance.previewCallback.handler);
        settle();
        // After the blank frame fails to decode, the callback is aimed at the decode handler
        // again, asking for the next frame, and the screen stays open.
        assertSame(a.captureHandler.decodeThread.handler, CameraManager.instance.previewCallback.handler);
        assertFalse(a.isFinishing());

        BitMatrix m = qr("camera text");
        byte[] frame = new byte[640 * 480];
        for (int i = 0; i < frame.length; i++) {
            // Bytes are row-major: index 641 gives x = 1, y = 1. A dark module is written as 0 and
            // everything else as 255, so the code sits in the top-left 300x300 corner.
            int x = i % 640, y = i / 640;
            frame[i] = x < 300 && y < 300 && m.get(x, y) ? 0 : (byte) 255;
        }
        sc.invokePreviewCallback(frame);
        settle();
        // A hit moves state to 2, returns RESULT_OK with the text under "result", finishes the
        // activity and shows no toast.
        assertEquals(2, a.captureHandler.state);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals("camera text", s.getResultIntent().getStringExtra("result"));
        assertTrue(a.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void flashButtonTogglesFlash() {
        // No surface is needed here; CameraManager.camera is set by this point even though @Before
        // cleared it.
        a.flashButton.performClick();
        assertTrue(a.flashEnabled);
        // the "on" mode is a hidden string: decodeText("") gives ""
        assertEquals("", CameraManager.camera.getParameters().getFlashMode());
        // The button background switches to R.drawable.ay when the flash is on and to
        // R.drawable.b3 when it is off.
        assertEquals(R.drawable.ay, shadowOf(a.flashButton.getBackground()).getCreatedFromResId());
        a.flashButton.performClick();
        assertFalse(a.flashEnabled);
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.b3, shadowOf(a.flashButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void pickedPictureIsDecodedOnExecutor() throws Exception {
        // The camera button starts a picker for images with request code 100.
        a.cameraButton.performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        assertEquals("image/*", r.intent.getType());
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // the path's column and selection are hidden strings: no path is found
        assertNull(a.selectedPath);
        assertTrue(a.progressDialog.isShowing());
        // Decoding runs on an executor, off the main thread, so this waits up to 500 × 10 ms = 5 s
        // of real time and idles the main looper each round until the activity finishes.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // With no path found, the failure is reported by a toast with empty text and the progress
        // dialog is closed.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertFalse(a.progressDialog.isShowing());

        // A second activity, only created, runs the decode job directly through PostedJob(12, b),
        // so its outcome can be read as presenter messages.
        CameraActivity b = Robolectric.buildActivity(CameraActivity.class).create().get();
        BitMatrix m = qr("picture text");
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // The same QR code is drawn as an RGB picture: black for a dark module, white
                // otherwise.
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", png);
        b.selectedPath = png.getPath();
        new PostedJob(12, b).run();
        // A decoded picture posts 101 and sets the result intent.
        assertTrue(b.presenter.hasMessages(101));
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals("picture text", shadowOf(b).getResultIntent().getStringExtra("result"));
        // An all-black image of the same size holds no code and posts 102.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        new PostedJob(12, b).run();
        assertTrue(b.presenter.hasMessages(102));
        // The 102 is removed so the next check proves a new 102 is posted for a path that does not
        // exist.
        b.presenter.removeMessages(102);
        b.selectedPath = png.getPath() + "-missing";
        new PostedJob(12, b).run();
        assertTrue(b.presenter.hasMessages(102));
    }

    @Test
    public void pauseTurnsFlashOffAndReleasesCamera() {
        surface();
        // The flash is switched on first so that pause has to turn it off.
        a.flashButton.performClick();
        Camera cam = CameraManager.camera;
        CaptureHandler handler = a.captureHandler;
        controller.pause();
        assertFalse(a.flashEnabled);
        assertEquals(R.drawable.b3, shadowOf(a.flashButton.getBackground()).getCreatedFromResId());
        // Pause moves the handler to state 3, stops the decode thread, unhooks both camera
        // callbacks from their handlers, and releases the camera and the flashlight service.
        assertEquals(3, handler.state);
        assertFalse(handler.decodeThread.isAlive());
        assertNull(a.captureHandler);
        assertFalse(CameraManager.instance.previewing);
        assertNull(CameraManager.instance.previewCallback.handler);
        assertNull(CameraManager.instance.focusCallback.handler);
        assertFalse(shadowOf(cam).isPreviewing());
        assertTrue(shadowOf(cam).isReleased());
        assertNull(CameraManager.camera);
        assertNull(FlashlightControl.service);
    }
}
