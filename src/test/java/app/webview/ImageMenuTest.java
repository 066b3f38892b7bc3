/*
 * Drives the long-press image menu on both the system and the X5 web views. press sets a hit-test
 * result, fires the long-click listener the activity installed and returns the menu's shadow only
 * while a menu is showing. check builds the activity, confirms that link-only and unknown hits
 * open no menu, then uses each of the four items in turn: copy the URL, open it, share it and save
 * it to a file. Saving runs on TaskExecutor, so the test waits for that queue and then drains the
 * main looper before reading the result dialog.
 */
package app.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.config.AppConfig;
import app.dialog.AppAlertDialog;
import app.startup.BrowserActivity;
import co5b.fhk2.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {
    static final String URL = "data:image/png;base64,AAEC";
    BrowserActivity a;
    WebView inner;

    // The long-click listener the activity installed (for X5 on its inner system view)
    ShadowAlertDialog press(int type) {
        // The hit result carries the data URL as its extra, so every menu action works on that
        // URL.
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(type, URL));
        // View keeps its long-click listener in the private mListenerInfo holder, so reflection is
        // the way to fetch it.
        View.OnLongClickListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(inner, "mListenerInfo"), "mOnLongClickListener");
        // The listener consumes the press only for IMAGE_TYPE (5) and SRC_IMAGE_ANCHOR_TYPE (8).
        assertEquals(type == 5 || type == 8, listener.onLongClick(inner));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog exists or the latest one has closed, so a menu left over
        // from an earlier press does not count.
        return menu == null || !menu.isShowing() ? null : shadowOf(menu);
    }

    void check(boolean x5) throws Exception {
        AppConfig.useX5 = x5;
        AppConfig.pullToRefresh = false;
        // Long press must be allowed for the listener to be installed.
        AppConfig.enabled = AppConfig.allowLongPress = true;
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // For X5 the listener sits on the system view returned by getView().
        inner = x5 ? (WebView) a.x5WebView.getView() : a.systemWebView;
        assertNull(press(WebView.HitTestResult.SRC_ANCHOR_TYPE));

        ShadowAlertDialog menu = press(WebView.HitTestResult.IMAGE_TYPE);
        assertEquals(4, menu.getItems().length);
        assertEquals(a.getString(R.string.image_menu_option_first), menu.getItems()[0].toString());
        menu.clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Type 0 is UNKNOWN_TYPE, so no menu opens, and the copy menu has already closed.
        assertNull(press(0));

        press(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE).clickOnItem(2);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(URL, open.getDataString());

        press(WebView.HitTestResult.IMAGE_TYPE).clickOnItem(3);
        // Share goes through a chooser whose EXTRA_INTENT wraps an ACTION_SEND with the URL as
        // text.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));

        press(WebView.HitTestResult.IMAGE_TYPE).clickOnItem(0);
        // Queues a task behind the save and waits for it, then drains the looper so the saved-file
        // dialog is showing.
        CountDownLatch saved = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(saved::countDown);
        saved.await();
        shadowOf(getMainLooper()).idle();
        String message = ((AppAlertDialog) ShadowDialog.getLatestDialog()).alertController.messageView.getText().toString();
        String format = a.getString(R.string.ap);
        // The end index drops the format text after %s. For format "A %s B" (length 6, %s at 2)
        // and message "A /x.png B" (length 10), the end is 10 - 6 + 2 + 2 = 8, giving "/x.png".
        File file = new File(message.substring(format.indexOf("%s"), message.length() - format.length() + format.indexOf("%s") + 2));
        assertTrue(file.getName().endsWith(".png"));
        assertArrayEquals(new byte[]{0, 1, 2}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void systemImageMenu() throws Exception {
        check(false);
    }

    @Test
    public void x5ImageMenu() throws Exception {
        check(true);
    }
}
