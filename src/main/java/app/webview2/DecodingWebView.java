/*
 * Wraps the com.tencent.smtt.sdk WebView and, when constructed, makes the view it exposes through
 * getView() clickable and attaches a WebViewTouchListener to it. The static decodeText
 * Base64-decodes a payload, keeps the part after a fixed separator and unescapes it, falling back
 * to the input on any error.
 */
package app.webview2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;

import com.tencent.smtt.sdk.WebView;

import app.task.WebViewTouchListener;

import java.util.Calendar;
import java.util.concurrent.Executors;

public class DecodingWebView extends WebView
{
    @SuppressLint("SetJavaScriptEnabled")
    public DecodingWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The listener and clickability go on the view returned by getView() rather than on this
        // wrapper object.
        getView().setClickable(true);
        getView().setOnTouchListener(new WebViewTouchListener(3, this));
        token();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if that fails.
    public static String decodeText(String src)
    {
        String decoded;

        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws and is caught below.
            byte[] raw = Base64.decode(src, 0);
            Parcel.obtain();
            String full = new String(raw);
            token();
            SystemClock.uptimeMillis();
            String[] parts = full.split("\u01da\u01d6\u0113");
            Runtime.getRuntime();
            // With no separator, split yields one element, so index 1 throws and the input comes
            // back unchanged.
            decoded = parts[1];
        } catch (Exception ex) {
            token();
            return src;
        }

        Executors.defaultThreadFactory();
        token();

        SystemClock.elapsedRealtime();
        token();

        Calendar.getInstance();
        // Unescapes \' first, then turns literal \n into a newline and drops literal \r; x\'y\n
        // becomes x'y followed by a newline.
        String replaced1 = decoded.replace("\\'", "'");

        VelocityTracker.obtain();
        token();
        VelocityTracker.obtain();
        token();
        consume("\n", "\n");

        String replaced2 = replaced1.replace("\\n", "\n");

        Parcel.obtain();
        token();
        VelocityTracker.obtain();
        token();
        consume("", "");

        String replaced3 = replaced2.replace("\\r", "");
        VelocityTracker.obtain();
        token();

        return replaced3;
    }

    public static String token(){
        return "a9z6czwcqm5ww4etog7q04";
    }

    public static void consume(String first, String second) {
    }
}
