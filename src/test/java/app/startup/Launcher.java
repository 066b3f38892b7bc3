/*
 * The app is started inside Robolectric as chosen by the "mode" and "page" system properties, and
 * the result is printed. A non-empty page replaces the start page. Mode "camera" builds
 * CameraActivity, tries to resume it and prints its view tree. Any other mode resolves the
 * package's launcher activity, sets it up and prints which web view is active, the loaded URL, the
 * address text and whether the offline notice shows.
 */
package app.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.camera.activity.CameraActivity;
import app.config.AppConfig;
import app.touch.TouchDecodingWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way Android does, inside Robolectric, and prints what the screen shows.
 * Run by build/start.sh, not by the test command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Any mode other than "x5" or "camera" runs the system WebView.
        String mode = System.getProperty("mode", "system");
        String page = System.getProperty("page", "");
        if (!page.isEmpty()) {
            AppConfig.startPage = page;
        }
        // This must be set before the activity is built, because the choice of web view is made
        // during setup.
        AppConfig.useX5 = mode.equals("x5");
        if (mode.equals("camera")) {
            ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).create().start();
            try {
                // CameraActivity's resume throws under Robolectric, so the error is printed and
                // the views are still dumped.
                camera.resume();
            } catch (RuntimeException e) {
                System.out.println("onResume: " + e);
            }
            printViews(camera.get().getWindow().getDecorView(), "");
            return;
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that answers MAIN with LAUNCHER for this package is used; if there is
        // none, get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // Setup uses the launcher intent, as Android would, and the activity is then cast to
        // BrowserActivity.
        BrowserActivity browser = (BrowserActivity) Robolectric.buildActivity(type, main).setup().get();
        // Posted work runs before printing, so the printed state is settled.
        shadowOf(Looper.getMainLooper()).idle();
        boolean x5 = browser.activeWebView instanceof TouchDecodingWebView;
        // An X5 view is unwrapped to its WebView so the shadow can report the last loaded URL.
        WebView shown = x5 ? (WebView) ((TouchDecodingWebView) browser.activeWebView).getView() : (WebView) browser.activeWebView;
        System.out.println("launcher activity: " + launcher.activityInfo.name);
        System.out.println("active web view:   " + (x5 ? "X5 (TouchDecodingWebView)" : "system (TouchWebView)"));
        System.out.println("loaded URL:        " + shadowOf(shown).getLastLoadedUrl());
        System.out.println("address field:     " + browser.addressInput.getText());
        System.out.println("offline shown:     " + (browser.offlineContainer.getVisibility() == View.VISIBLE));
    }

    private static void printViews(View view, String indent) {
        // Views without an id print only their class; other views also show their resource entry
        // name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id);
        // The tree is walked depth-first, indented by two spaces per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
