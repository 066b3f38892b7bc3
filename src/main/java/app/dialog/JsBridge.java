package app.dialog;

import android.app.Activity;

/**
 * The Activity that the camera screen is built on.
 */
public class JsBridge extends Activity {
}
