/*
 * Runs one of three small jobs chosen by kind, with target holding that job's data; any other kind
 * does nothing. Kinds 10 and 11 take an ActionTask whose first field holds the activity, inside an
 * ActivityHolder or a BrowserHolder, and whose second field is the URL to load there. Kind 12
 * reads the picture file named by the CameraActivity's selectedPath and decodes a barcode from its
 * pixels with ZXing. It then reports to the activity's presenter: 101 with the text after setting
 * the OK result, or 102 when nothing could be read.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import app.browser.BrowserHolder;
import app.camera.activity.CameraActivity;
import app.dialog.ActivityHolder;
import app.startup.BrowserActivity;
import app.task.ActionTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * Small posted jobs: 10 and 11 load an ActionTask's URL in the browser, 12 decodes the picked picture of a CameraActivity.
 */
public final class PostedJob implements Runnable {
    /**
     * Picks the branch in run(); only 10, 11 and 12 do anything.
     */
    public final int kind;
    /**
     * An ActionTask for kinds 10 and 11, a CameraActivity for kind 12; the cast in each branch
     * fails if the kind and the target don't match.
     */
    public final Object target;

    public PostedJob(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 10) {
            ActionTask task = (ActionTask) target;
            ((BrowserActivity) ((ActivityHolder) task.first).activity).loadUrl((String) task.second);
        } else if (kind == 11) {
            ActionTask task = (ActionTask) target;
            ((BrowserHolder) task.first).activity.loadUrl((String) task.second);
        } else if (kind == 12) {
            CameraActivity activity = (CameraActivity) target;
            String text = null;
            // A file that is missing or can't be decoded as a picture gives null, which leaves
            // text null and ends in message 102.
            Bitmap bitmap = BitmapFactory.decodeFile(activity.selectedPath);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One ARGB int per pixel, as RGBLuminanceSource expects; a 1000 x 800 picture
                // needs 800000 ints.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                try {
                    // When no barcode is found, ZXing throws a ReaderException; it is swallowed,
                    // so text stays null.
                    text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels)))).getText();
                } catch (ReaderException ignored) {
                }
            }
            if (text != null) {
                // The result is set before the presenter hears of it, so it is already in place if
                // message 101 leads to the screen finishing.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result", text));
                Message.obtain(activity.presenter, 101, text).sendToTarget();
            } else {
                Message.obtain(activity.presenter, 102).sendToTarget();
            }
        }
    }
}
