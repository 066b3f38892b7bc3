/*
 * A thread with its own looper that decodes camera preview frames with ZXing. run() makes the
 * handler and opens readyLatch, so CaptureHandler can send frames only after that. Each "decode"
 * message carries a frame's bytes with its width and height. The thread replies to CaptureHandler
 * with d6 and the text, or with d5 when no code was found. A "dp" message quits the looper and
 * ends the thread.
 */
package app.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import co5b.fhk2.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The decode thread: decodes each preview frame it is sent and tells the capture handler d6 (text) or d5.
 */
public final class DecodeThread extends Thread implements Handler.Callback {
    /**
     * Counted down once, when handler exists; CaptureHandler.requestFrame() waits on it.
     */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Stays null until run() sets it on this thread.
     */
    public Handler handler;
    public final CaptureHandler captureHandler;
    public final MultiFormatReader reader = new MultiFormatReader();

    public DecodeThread(CaptureHandler captureHandler, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        this.captureHandler = captureHandler;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null collection or charset adds no hint, and the reader then uses its defaults.
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this);
        // Counted down only after handler is assigned, so a thread released by the latch sees it
        // set.
        readyLatch.countDown();
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == R.id.decode) {
            decode((byte[]) msg.obj, msg.arg1, msg.arg2);
        } else if (msg.what == R.id.dp) {
            // Stops the loop; run() then returns and the thread ends.
            Looper.myLooper().quit();
        }
        return true;
    }

    public void decode(byte[] data, int width, int height) {
        // Reads the first width*height bytes as luminance over the whole frame, with no crop and
        // no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            // decodeWithState reuses the hints set in the constructor instead of setting them
            // again for every frame.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ignored) {
        } finally {
            // Clears the reader's state after every attempt, whether it succeeded or failed, so
            // one frame does not affect the next.
            reader.reset();
        }
        if (result != null) {
            Message.obtain(captureHandler, R.id.d6, result.getText()).sendToTarget();
        } else {
            // d5 is how CaptureHandler learns to ask for another frame.
            Message.obtain(captureHandler, R.id.d5).sendToTarget();
        }
    }
}
