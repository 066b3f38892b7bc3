/*
 * Runs a camera screen: it opens the shared camera once the preview surface exists, builds a
 * CaptureHandler to drive frame decoding, and tears all of it down in onPause so the camera is
 * released whenever the activity leaves the front. previewReady links onResume with the
 * SurfaceHolder callbacks: if the surface already exists, onResume opens the camera itself,
 * otherwise surfaceCreated does it later. The camera and its manager live in static fields of
 * CameraManager, so onPause stops the preview, detaches callbacks and joins the decode thread
 * before it releases and nulls the camera. An image picked under request code 100 is resolved to a
 * file path through the MediaStore, stored in selectedPath and handed to a background job behind a
 * progress dialog. toggleFlash applies the flashEnabled flag to the camera and the flash button.
 */
package app.camera.activity;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.PostedJob;

import co5b.fhk2.R;

import app.dialog.DialogMessageHandler;

import app.webview.TaskExecutor;
import app.webview.MessageHost;

import app.camera.view.CameraPreview;
import app.startup.TextDecoder;

import app.hardware.CameraManager;
import app.hardware.FlashlightControl;
import app.hardware.FocusCallback;
import app.hardware.PreviewFrameCallback;

import app.decode.CaptureHandler;
import app.decode.DecodeThread;

import app.listener.ActionClickListener;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, MessageHost
{
    public CameraPreview previewView;
    public RelativeLayout cameraButton;
    public RelativeLayout flashButton;
    public ProgressDialog progressDialog;
    public TextView statusText;

    /**
     * Set in onActivityResult just before the background job is queued; it is null when the
     * MediaStore lookup fails or finds no row, and each handled result overwrites the previous
     * value.
     */
    public String selectedPath;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the surface callback.
     */
    public boolean previewReady;
    /**
     * Non-null only while the camera is open and decoding is set up; both open paths create it
     * only when it is null, and onPause shuts it down and nulls it.
     */
    public CaptureHandler captureHandler;
    /**
     * Set at the end of onResume; nothing in this class clears it.
     */
    public boolean resumed;
    public final DialogMessageHandler presenter = new DialogMessageHandler(this);
    /**
     * toggleFlash reads this flag, and onPause forces it to false.
     */
    public boolean flashEnabled;

    public CameraActivity()
    {
        flashEnabled = false;
        token();
    }

    public static void consume(String first, String second)
    {
    }

    public static String token()
    {
        return "";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if that fails.
    public static String decodeText(String base64) {
        String core;

        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decodedStr = new String(decodedBytes);
            token();

            ViewConfiguration.getLongPressTimeout();
            String[] parts = decodedStr.split("");
            ViewConfiguration.getPressedStateDuration();
            // When the decoded text has no second part this index throws, and the catch returns
            // the input as given; malformed Base64 ends there too.
            core = parts[1];
        } catch (Exception e) {
            token();
            return base64;
        }

        token();
        Collections.emptySet();
        token();
        consume("'", "'");

        String a1 = core.replace("\\'", "'");
        Looper.getMainLooper();
        token();
        TimeUnit.values();
        token();
        consume("\n", "\n");

        String a2 = a1.replace("", "\n");
        Collections.emptySet();
        token();
        consume("", "");
        token();
        ViewConfiguration.getLongPressTimeout();

        String a3 = a2.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        token();

        return a3;
    }

    // Applies the current flashEnabled state to the camera and the flash button.
    public final void toggleFlash() {
        // Opens the camera itself if none is open, storing it in the shared static field that
        // onPause later releases.
        if (CameraManager.camera == null)
        CameraManager.camera = Camera.open();
        Camera camera = CameraManager.camera;
        Camera.Parameters params;

        String flashMode;
        if (flashEnabled) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.ay));
            params = camera.getParameters();
            token();
            consume("",
                    "");
            flashMode = TextDecoder.decodePart(CameraActivity.decodeText(""));
        }
        else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.b3));
            params = camera.getParameters();
            token();
            flashMode = "off";
            consume("off", "off");
        }

        // The mode only takes effect once the changed copy from getParameters is written back with
        // setParameters.
        params.setFlashMode(flashMode);
        camera.setParameters(params);
        token();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for request code 100 is handled; every result still reaches the
        // superclass at the end.
        if (resultCode == RESULT_OK && requestCode == 100)
        {
            Uri uri = data.getData();
            String path = null;
            try
            {
                // Document ids look like type:id, so image:42 yields 42, while an id without a
                // colon is used whole; a URI that is not a document URI throws here and leaves
                // path null.
                String documentId = DocumentsContract.getDocumentId(uri);
                token();
                Runtime.getRuntime();
                String[] idParts = documentId.split(":");
                if (idParts != null)
                {
                    String value = idParts.length > 1 ? idParts[1] : idParts[0];
                    String[] projection = new String[1];
                    token();
                    consume("",
                            "");
                    projection[0] = TextDecoder.decodePart(CameraActivity.decodeText(""));
                    token();
                    consume("",
                            "");
                    String selection = TextDecoder.decodePart(CameraActivity.decodeText(""));
                    String[] selectionArgs = {value};
                    Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    // Only the first row is read; an empty result gives null.
                    String found = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    path = found;
                }
            }
            catch (Exception ignored)
            {
            }
            // Any failure above, including a null cursor, lands in the empty catch, so this may
            // store null.
            selectedPath = path;
            // Created once and reused by later results.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);
            ProgressDialog dialog = progressDialog;
            token();
            consume("",
                    "");
            dialog.setMessage(TextDecoder.decodePart(CameraActivity.decodeText("")));
            // Non-cancelable, so the user cannot dismiss it while the job runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Queued only after selectedPath is set and the dialog is showing.
            TaskExecutor.getInstance().execute(new PostedJob(12, this));
        }
        super.onActivityResult(requestCode, resultCode, data);
        token();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        Application application = getApplication();
        // A process-wide static built from the Application context, so later instances of this
        // activity reuse it.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }
        this.previewView = (CameraPreview) findViewById(R.id.e_);
        this.cameraButton = (RelativeLayout) findViewById(R.id.dt);
        this.flashButton = (RelativeLayout) findViewById(R.id.du);
        this.statusText = (TextView) findViewById(R.id.e7);
        // All three views share ActionClickListener; the integer passed with this activity is what
        // tells the instances apart.
        this.cameraButton.setOnClickListener(new ActionClickListener(this, 0));
        this.flashButton.setOnClickListener(new ActionClickListener(this, 1));
        this.statusText.setOnClickListener(new ActionClickListener(this, 2));
        // Starting false makes the first onResume register for the surface callback.
        this.previewReady = false;
        token();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        token();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // A lit flash is flipped to false and applied, so the torch goes off and the button shows
        // its off state before the camera is released below.
        boolean flashOn = this.flashEnabled;
        if (flashOn)
        {
            this.flashEnabled = !flashOn;
            toggleFlash();
        }
        CaptureHandler handler = this.captureHandler;
        if (handler != null)
        {
            handler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null)
            {
                // Preview is stopped only if the manager reports it running, and the repeating
                // preview callback is cleared only when oneShotCallback is false.
                if (manager.previewing)
                {
                    if (!manager.oneShotCallback)
                    {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    // Detaching the handlers and zeroing the message ids keeps late preview frames
                    // and focus results from being posted during shutdown.
                    PreviewFrameCallback previewCallback = manager.previewCallback;
                    previewCallback.handler = null;
                    previewCallback.messageId = 0;
                    FocusCallback focusCallback = manager.focusCallback;
                    focusCallback.handler = null;
                    focusCallback.messageId = 0;
                    manager.previewing = false;
                }
            }
            DecodeThread decodeThread = handler.decodeThread;
            try
            {
                // Waits until the decode thread has created its handler, which the quit message
                // below is posted to.
                decodeThread.readyLatch.await();
            }
            catch (InterruptedException ignored)
            {
            }
            // Asks the decode thread to finish, then joins it so no decoding runs after the camera
            // is released; an interrupt during either wait is ignored and teardown goes on.
            Message.obtain(decodeThread.handler, R.id.dp).sendToTarget();
            try
            {
                decodeThread.join();
            }
            catch (InterruptedException ignored)
            {
            }
            // Drops pending messages of these two ids so none run after the handler is discarded.
            handler.removeMessages(R.id.d6);
            handler.removeMessages(R.id.d5);
            this.captureHandler = null;
        }
        // Runs whether or not a handler existed, for example when toggleFlash opened the camera
        // without any preview.
        if (CameraManager.camera != null)
        {
            // If the flashlight service was found, the stored method is invoked with FALSE before
            // the camera is released.
            Object service = FlashlightControl.service;
            if (service != null)
            {
                Object[] args = {Boolean.FALSE};
                FlashlightControl.invoke(FlashlightControl.setFlashMethod, service, args);
            }
            CameraManager.camera.release();
            // Nulling the static makes the next open or toggleFlash start from a fresh camera.
            CameraManager.camera = null;
        }
        token();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.dx)).getHolder();
        openCamera:
        {
            // The surface survived the pause, so the camera is opened here; surfaceCreated will
            // not fire again for it.
            if (this.previewReady)
            {
                try
                {
                    CameraManager.instance.openCamera(surfaceHolder);
                }
                catch (IOException | RuntimeException ignored)
                {
                    // A failed open skips creating the handler, leaving captureHandler null.
                    break openCamera;
                }
                if (this.captureHandler == null)
                {
                    this.captureHandler = new CaptureHandler(this, null, null);
                }
            }
            else
            {
                // Wait for the surface before opening the camera
                surfaceHolder.addCallback(this);
                // Push-buffer type was required for camera preview on early Android releases;
                // later releases set it automatically and ignore this call.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
        token();
        ((AudioManager) getSystemService(TextDecoder.decodePart(decodeText(""))))
                .getRingerMode();
        this.resumed = true;
        token();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        token();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        // previewReady is set before the attempt, so it stays true even when opening fails and no
        // handler is created.
        if (!this.previewReady)
        {
            this.previewReady = true;
            try
            {
                CameraManager.instance.openCamera(surfaceHolder);
            } catch (IOException | RuntimeException ignored)
            {
                token();
                return;
            }
            if (this.captureHandler == null)
            {
                this.captureHandler = new CaptureHandler(this, null, null);
            }
        }
        token();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared so the next onResume waits for a new surface instead of opening on one that is
        // gone.
        this.previewReady = false;
        token();
    }
}
