/*
 * Exercises ActionTask, a job chosen by an integer kind code and run on one or two objects, under
 * Robolectric with X5 off. Each case builds a BrowserActivity, runs one task and drains the main
 * looper so posted UI work has run before the checks. Kind 12 covers the saved-file notice. Kinds
 * 7 to 9 cover loading a URL in the browser or handing it to another app. Kinds 0 to 5 cover
 * popups, activity tracking, reflective map calls, handler dispatch and pool release. The
 * one-argument constructor covers session ids. Static AppConfig flags are set before each activity
 * is built.
 */
package app.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.DispatchEvent;
import app.analytics.Analytics;
import app.browser.BrowserHolder;
import app.config.AppConfig;
import app.dialog.ActivityHolder;
import app.dialog.AlertDialogController;
import app.dialog.AppAlertDialog;
import app.media.VideoState;
import app.permission.ActivityTracker;
import app.permission.ReflectionCache;
import app.pool.EntryStore;
import app.pool.PoolEntry;
import app.pool.PoolOwner;
import app.startup.BrowserActivity;
import app.webview.HandlerRegistry;
import co5b.fhk2.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActionTaskTest {

    /**
     * Sets the two static flags first, then takes the activity through create, start and resume
     * with setup().
     */
    static BrowserActivity start() {
        AppConfig.useX5 = false;
        AppConfig.skipInitialLoad = true;
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /**
     * The task runs on the test thread; idling the main looper afterwards lets anything it posted,
     * such as showing a dialog, finish before the caller asserts.
     */
    static void run(Object first, int kind, Object second) {
        new ActionTask(first, kind, second).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast to WebView holds only while useX5 is false, which start() ensures.
     */
    static String loaded(BrowserActivity a) {
        return shadowOf((WebView) a.activeWebView).getLastLoadedUrl();
    }

    @Test
    public void savedFileBroadcastsAndShowsTheSavedDialog() {
        BrowserActivity a = start();
        File file = new File(a.getFilesDir(), "pic.png");
        // Kind 12 takes the saved file first and the activity second.
        run(file, 12, a);
        Intent scan = shadowOf((Application) a.getApplicationContext()).getBroadcastIntents().get(0);
        assertEquals("", scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
        AppAlertDialog dialog = (AppAlertDialog) ShadowDialog.getLatestDialog();
        AlertDialogController c = dialog.alertController;
        assertEquals(a.getText(R.string.b6), c.titleView.getText().toString());
        assertEquals(String.format(a.getString(R.string.ap), file), c.messageView.getText().toString());
        assertEquals(a.getText(R.string.ak), c.positiveButton.getText().toString());
        assertEquals(a.getText(R.string.ai), c.negativeButton.getText().toString());
        // The dialog cannot be cancelled, so only its two buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The negative button only dismisses the dialog; no activity is started.
        c.negativeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A second run shows a fresh dialog. Its positive button opens a VIEW intent whose content
        // URI is the provider authority plus the absolute path, with the MIME type taken from the
        // extension, so pic.png gives image/png.
        run(file, 12, a);
        ((AppAlertDialog) ShadowDialog.getLatestDialog()).alertController.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://co5b.fhk2.files/root" + file.getAbsolutePath(), view.getData().toString());
        assertEquals("image/png", view.getType());
    }

    @Test
    public void urlsLoadInTheBrowserUnlessAnotherAppTakesThem() {
        BrowserActivity a = start();
        // With no other app able to take https links, kinds 7, 8 and 9 all load the URL in the
        // active web view, whichever holder wraps the activity.
        run(a, 7, "https://a.test/7");
        assertEquals("https://a.test/7", loaded(a));
        run(new ActivityHolder(a), 8, "https://a.test/8");
        assertEquals("https://a.test/8", loaded(a));
        run(new BrowserHolder(a), 9, "https://a.test/9");
        assertEquals("https://a.test/9", loaded(a));

        // Registers an outside activity with a VIEW, DEFAULT, https filter, so intent resolution
        // now finds a handler besides the browser.
        ComponentName other = new ComponentName("other.app", "other.app.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(other, filter);
        // Once another app matches, kinds 8 and 9 start that app with the URL as intent data.
        run(new ActivityHolder(a), 8, "https://b.test/8");
        assertEquals("https://b.test/8", shadowOf(a).getNextStartedActivity().getDataString());
        run(new BrowserHolder(a), 9, "https://b.test/9");
        assertEquals("https://b.test/9", shadowOf(a).getNextStartedActivity().getDataString());
        // The web view still shows the earlier URL, so the handed-off link was never loaded in the
        // page.
        assertEquals("https://a.test/9", loaded(a));
    }

    @Test
    public void popupTrackerReflectionHandlersPoolAndSessionJobs() throws Exception {
        BrowserActivity a = start();
        // One-slot array so the VideoState callback lambda can record the state it was given.
        VideoState[] heard = new VideoState[1];
        VideoState state = new VideoState(s -> heard[0] = s);
        PopupHost host = new PopupHost(new PopupWindow(new TextView(a), 50, 50), a.addressInput);
        PopupPresenter shown = new PopupPresenter(state, a.addressInput);
        shown.pendingCallback = "pending";
        // Kind 0 with a presenter on the attached address field shows the popup, passes its state
        // to the callback, stores the host and clears pendingCallback.
        run(shown, 0, host);
        assertSame(state, heard[0]);
        assertTrue(host.popup.isShowing());
        assertSame(host, shown.popupHost);
        assertNull(shown.pendingCallback);
        PopupHost idle = new PopupHost(new PopupWindow(new TextView(a), 50, 50), a.addressInput);
        // A bare View that is not in any window, with no state: the popup stays hidden and no host
        // is stored.
        PopupPresenter detached = new PopupPresenter(null, new View(a));
        run(detached, 0, idle);
        assertFalse(idle.popup.isShowing());
        assertNull(detached.popupHost);

        ActivityTracker tracker = new ActivityTracker();
        // Kind 1 stores the activity as the tracker's current one.
        run(a, 1, tracker);
        assertSame(a, tracker.current);
        // Once registered for lifecycle callbacks, the tracker follows each newly created
        // activity.
        a.getApplication().registerActivityLifecycleCallbacks(tracker);
        BrowserActivity second = start();
        assertSame(second, tracker.current);
        // Kind 2 unregisters the tracker, so a later activity leaves current pointing at the
        // second one.
        run(tracker, 2, a.getApplication());
        start();
        assertSame(second, tracker.current);

        HashMap<Object, Object> map = new HashMap<>();
        // With no three-argument method cached, kind 3 falls back to the two-argument one, here
        // Map.put, which stores Boolean.FALSE under the key.
        ReflectionCache.threeArgMethod = null;
        ReflectionCache.twoArgMethod = Map.class.getMethod("put", Object.class, Object.class);
        run("k", 3, map);
        assertEquals(Boolean.FALSE, map.get("k"));
        // Once a three-argument method is cached it is used instead, replacing the stored FALSE
        // with the value checked below.
        ReflectionCache.threeArgMethod = Map.class.getMethod("replace", Object.class, Object.class, Object.class);
        run("k", 3, map);
        assertEquals("", map.get("k"));
        ShadowLog.clear();
        // On an unmodifiable map the reflective call throws; the wrapped InvocationTargetException
        // is logged at ERROR level and not rethrown.
        run("k", 3, Collections.unmodifiableMap(map));
        ShadowLog.LogItem log = ShadowLog.getLogs().get(0);
        assertEquals(Log.ERROR, log.type);
        assertTrue(log.throwable instanceof InvocationTargetException);

        HandlerRegistry cache = new HandlerRegistry(2);
        List<Object> handed = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> handed.add(m.obj));
        ((HashMap<String, LinkedList<Handler>>) cache.handlers).put("", new LinkedList<>(List.of(handler, handler)));
        DispatchEvent target = new DispatchEvent();
        run(cache, 4, target);
        assertEquals(List.of(target, target), handed);
        // A null target makes kind 4 throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> run(cache, 4, null));

        PoolOwner owner = new PoolOwner();
        // The inner store holds the owner; the outer store maps id 3 to the entry. Kind 5 removes
        // the entry from the map and hands it to the owner's free list.
        EntryStore store = new EntryStore(new EntryStore(null, owner), null);
        PoolEntry entry = new PoolEntry(3);
        store.entries.put(3, entry);
        run(store, 5, entry);
        assertEquals(List.of(entry), owner.free);
        assertTrue(store.entries.isEmpty());

        Analytics analytics = Analytics.getInstance();
        int before = analytics.sessions.size();
        // Each run of this one-argument task adds one session. The ten new ids are all different,
        // and an eleventh run throws IllegalStateException.
        ActionTask sessions = new ActionTask(analytics);
        for (int i = 0; i < 10; i++) {
            sessions.run();
        }
        assertEquals(10, new HashSet<>(analytics.sessions.subList(before, before + 10)).size());
        assertThrows(IllegalStateException.class, sessions::run);
    }
}
