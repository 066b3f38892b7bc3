/*
 * A TextView subclass whose constructor just passes its arguments to TextView; its own logic is
 * the static decodeText helper, which needs no instance.
 */
package app.webview2;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;
import android.widget.TextView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public class EncodedTextView extends TextView
{
    public EncodedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        token();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes
    // quotes and line breaks; returns the input unchanged if that fails.
    public static String decodeText(String input)
    {
        String data;

        try {
            Runtime.getRuntime();

            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, and the
            // catch returns the input.
            byte[] raw = Base64.decode(input, 0);
            Runtime.getRuntime();

            String total = new String(raw);
            token();

            Thread.yield();

            String[] split1 = total.split("\u00f9\u01da\u0113");
            SystemClock.elapsedRealtime();

            // Index 1 is the text between the first separator and any second one; with no
            // separator this throws and the input is returned.
            data = split1[1];
        }
        catch (Exception e)
        {
            token();
            return input;
        }

        Collections.emptySet();
        token();
        consume("\\'", "\\'");
        token();
        consume("'", "'");

        // Escaped quotes are restored first, then literal \n becomes a newline and literal \r is
        // removed; a\'b\r becomes a'b.
        String step1 = data.replace("\\'", "'");
        VelocityTracker.obtain();
        token();

        Locale.getDefault();
        token();

        Executors.defaultThreadFactory();

        String step2 = step1.replace("\\n", "\n");
        Thread.yield();
        token();

        Thread.yield();
        token();
        consume("", "");

        String step3 = step2.replace("\\r", "");
        VelocityTracker.obtain();
        token();

        return step3;
    }

    public static void consume(String first, String second)
    {
    }

    public static String token()
    {
        return "s0mv2i0900_ihsze7a4729qilsscz3zbut22y";
    }
}
