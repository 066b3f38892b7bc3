package app.startup;

import android.app.Application;
import android.content.Context;

/**
 * The Application named in the manifest; keeps the app context and two app-wide flags.
 */
public final class MainApplication extends Application {
    public static Context appContext;
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
