/*
 * Static wrappers over the Context and Activity permission calls; every request goes out under the
 * fixed request code 1.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

/**
 * Checks and asks for runtime permissions.
 */
public final class PermissionHelper {
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
