package app.listener;

import android.content.Intent;
import android.view.View;

import app.camera.activity.CameraActivity;

/**
 * The clicks of the QR screen: 0 pick a picture to decode, 1 the flash button, 2 the status text (leave).
 */
public final class ActionClickListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final int kind;

    public ActionClickListener(CameraActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 100);
        } else if (kind == 1) {
            activity.flashEnabled = !activity.flashEnabled;
            activity.toggleFlash();
        } else {
            activity.finish();
        }
    }
}
