/*
 * Gives the platform WebView edge-aware touch handling: the constructor makes it clickable and
 * attaches a WebViewTouchListener, and dispatchTouchEvent shows every event to an optional extra
 * listener before deciding whether parents may intercept. The decision uses lastTouchX, recorded
 * on ACTION_DOWN, against a fifth of ConfigHelper.screenWidth on each ACTION_MOVE.
 * canScrollHorizontally derives scrollability from the horizontal offset and range. decodeText
 * turns a Base64 payload into text by keeping the part after a fixed separator and unescaping it.
 */
package app.touch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.webview.ConfigHelper;

import app.startup.BrowserActivity;

import app.task.WebViewTouchListener;

import java.util.Calendar;
import java.util.concurrent.Executors;

public class TouchWebView extends WebView
{

    /**
     * Raw screen X of the latest ACTION_DOWN, compared against the threshold during moves.
     */
    public float lastTouchX;
    /**
     * Filled by setOnTouchListenerWebview; this is distinct from the WebViewTouchListener
     * installed in the constructor.
     */
    public View.OnTouchListener webTouchListener;

    public TouchWebView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        setClickable(true);
        // This listener is the view's own OnTouchListener; webTouchListener is called separately
        // from dispatchTouchEvent.
        setOnTouchListener(new WebViewTouchListener(2, this));
        token();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if that fails.
    public static String decodeText(String src)
    {
        String decoded;

        try {
            SystemClock.uptimeMillis();

            byte[] rawBytes = Base64.decode(src, Base64.DEFAULT);
            VelocityTracker.obtain();

            String fullStr = new String(rawBytes);
            token();
            consume("fc\u0115", "fc\u0115");

            String[] segments = fullStr.split("fc\u0115");
            ViewConfiguration.getPressedStateDuration();

            // Index 1 is the text after the first separator; a missing separator makes it throw
            // and the catch return the input.
            decoded = segments[1];
        } catch (Exception e) {
            token();
            return src;
        }

        token();
        consume("\\'", "\\'");
        token();

        Resources.getSystem();

        // Order matters: \' is unescaped first, then literal \n becomes a newline and literal \r
        // is removed, so a\'b\r becomes a'b.
        String r1 = decoded.replace("\\'", "'");
        token();
        consume("\\n", "\\n");
        token();

        Executors.defaultThreadFactory();

        String r2 = r1.replace("\\n", "\n");
        Calendar.getInstance();
        token();
        consume("\\r", "\\r");
        token();
        consume("", "");

        String r3 = r2.replace("\\r", "");
        VelocityTracker.obtain();
        token();

        return r3;
    }

    public static String token(){
        return "zxymoqb0gj8z2qxo7xvbzo7wyv2ib2oclgg_538xum";
    }

    public static void consume(String first, String second){
    }


    public void setOnTouchListenerWebview(View.OnTouchListener listener)
    {
        webTouchListener = listener;
        token();
    }

    public void setParent(int padding)
    {
        token();
    }

    public void setWebViewPage(BrowserActivity page)
    {
        token();
    }

    @Override
    public final void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        token();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        // Parents are blocked from intercepting by default; only the MOVE case can allow it again.
        requestDisallowInterceptTouchEvent(true);
        boolean result;

        if (webTouchListener != null)
        {
            // Return value ignored, so this listener cannot consume events.
            webTouchListener.onTouch(this, event);
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                lastTouchX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Let the parent intercept only while the touch started in the left fifth
                float threshold = ConfigHelper.screenWidth * 1.0F / 5.0F;
                // On a 720-pixel-wide screen the threshold is 144: a down at x 100 passes false
                // and lets the parent intercept, a down at x 400 passes true.
                requestDisallowInterceptTouchEvent(!(lastTouchX < threshold));
                break;

            default:
                break;
        }

        // The event always reaches normal WebView handling afterwards.
        result = super.dispatchTouchEvent(event);

        return result;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        token();
    }

    @Override
    public final boolean canScrollHorizontally(int direction)
    {
        int offset = computeHorizontalScrollOffset();
        // Scrollable distance; zero means nothing can scroll either way.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0)
        {
            return false;
        }
        else if (direction < 0)
        {
            return offset > 0;
        }
        else
        {
            // Right is possible until offset reaches range - 1; with range 300, offset 299 counts
            // as the end.
            return offset < range - 1;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
