/*
 * Adds edge-aware touch handling to DecodingWebView: each touch is first shown to an optional
 * listener, and the view keeps the gesture from its parents unless it began in the left fifth of
 * the screen. ACTION_DOWN records the starting raw X in lastTouchX, and each ACTION_MOVE compares
 * it with a threshold derived from ConfigHelper.screenWidth. canScrollHorizontally reports
 * scrollability from the horizontal offset and range. decodeText turns a Base64 payload into text
 * by keeping the part after a fixed separator and unescaping it.
 */
package app.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.webview.ConfigHelper;

import app.webview2.DecodingWebView;
import app.startup.BrowserActivity;

import java.util.Calendar;
import java.util.Collections;

public class TouchDecodingWebView extends DecodingWebView
{
    /**
     * Raw screen X of the latest ACTION_DOWN; each ACTION_MOVE compares it with the threshold.
     */
    public float lastTouchX;
    /**
     * Set through setOnTouchListenerWebview and called with every event before the view handles
     * it.
     */
    public View.OnTouchListener webTouchListener;

    public TouchDecodingWebView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        token();
    }

    public static void consume(String first, String second){
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if that fails.
    public static String decodeText(String src)
    {
        String part;

        try {
            System.currentTimeMillis();

            byte[] bytes = Base64.decode(src, Base64.DEFAULT);
            System.currentTimeMillis();

            String decoded = new String(bytes);
            token();

            Calendar.getInstance();

            String[] split = decoded.split("\u016b\u00f9\u0101");
            ViewConfiguration.getLongPressTimeout();

            // Without the separator split yields one element, so index 1 throws and the catch
            // returns the input.
            part = split[1];

        } catch (Exception e) {
            token();
            return src;
        }

        Thread.currentThread();
        token();
        consume("\\'", "\\'");
        token();
        Collections.emptySet();

        // Quotes are unescaped first, then literal \n becomes a newline and literal \r is dropped;
        // it\'s\nok\r becomes it's, a newline, then ok.
        String temp = part.replace("\\'", "'");
        token();
        token();
        consume("\n", "\n");

        temp = temp.replace("\\n", "\n");
        token();
        SystemClock.uptimeMillis();
        token();

        temp = temp.replace("\\r", "");
        Calendar.getInstance();
        token();

        return temp;
    }


    public static String token(){
        return "t1uer4j1ugclrltzo19w_0zegmnhp7parxlmafml";
    }

    /**
     * Stores the listener that dispatchTouchEvent calls; it is separate from any listener set with
     * setOnTouchListener.
     */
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
        // Claims the event stream by default so parents cannot intercept; only the MOVE case below
        // can hand it back.
        requestDisallowInterceptTouchEvent(true);

        boolean result;

        if (webTouchListener != null)
        {
            // The listener's return value is ignored, so it observes events but cannot consume
            // them.
            webTouchListener.onTouch(this, event);
        }

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                // Raw X is screen-relative, which matches the screen-width threshold regardless of
                // where the view sits.
                lastTouchX = event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Let the parent intercept only while the touch started in the left fifth
                float threshold = ConfigHelper.screenWidth * 1.0F / 5.0F;
                // With screenWidth 1080 the threshold is 216: a touch that went down at x 150 lets
                // the parent intercept, one at 600 keeps the gesture here.
                if (lastTouchX < threshold)
                {
                    requestDisallowInterceptTouchEvent(false);
                }
                else
                {
                    requestDisallowInterceptTouchEvent(true);
                }
                break;

            default:
                break;
        }

        // After the bookkeeping above, every event still reaches normal WebView handling.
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
        // Scrollable distance; zero means the content fits the view and no direction can scroll.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0)
        {
            return false;
        }
        else if (direction < 0)
        {
            // Negative direction means left, possible whenever the view is not at the start.
            return offset > 0;
        }
        else
        {
            // Right stays possible until offset reaches range - 1; with range 500, offset 499
            // already counts as the end.
            return offset < range - 1;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }
}
