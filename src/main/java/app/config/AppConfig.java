package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app-wide settings, one static field each, with the defaults the app starts with.
 */
public final class AppConfig {
    public static String startPage = "https://www.example.com/";
    public static String pixelId = "";
    public static boolean retryLocked;
    public static boolean useX5;
    public static boolean pullToRefresh;
    public static boolean skipInitialLoad;
    public static boolean enabled = true;
    public static boolean allowLongPress = true;
    public static String userAgent = "";
    public static String internalHosts = "";
    public static String pageScript = "";
    public static boolean skipBaseScript;
    public static boolean extraScriptEnabled;
    public static boolean disableVideo;
    public static String orientationSetting = "";
    public static boolean defaultFullscreen;
    public static boolean showMenuPopup;
    public static SharedPreferences preferences;
    public static boolean cacheEnabled = true;

    // Makes sure the settings store is loaded before a menu reads it
    public static void prepare(Activity activity) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    // Writes the Base64 payload of a data URL to the file
    public static void saveToFile(String base64, String path) throws IOException {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
