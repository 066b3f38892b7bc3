/*
 * Runs one of several unrelated actions when executed, picked by kind, with first and second as
 * operands whose types depend on that kind. The actions include tracking an analytics session,
 * attaching a popup, swapping or removing an activity tracker, invoking a reflected method,
 * dispatching registered handlers, releasing a pool entry, opening URLs, answering web permission
 * requests, and showing a file dialog. Most kinds are posted or run as plain Runnables. Kinds 8
 * and 9 re-post this same task wrapped in a PostedJob when opening a URL fails.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.activity.PostedJob;
import androidx.fragment.app.DispatchEvent;

import co5b.fhk2.R;

import app.analytics.Analytics;
import app.analytics.AnalyticsSession;
import app.browser.BrowserHolder;
import app.callback.ButtonListener;
import app.dialog.ActivityHolder;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;
import app.media.VideoState;
import app.media.VideoStateListener;
import app.permission.ActivityTracker;
import app.permission.PermissionHelper;
import app.permission.ReflectionCache;
import app.pool.EntryStore;
import app.pool.PoolEntry;
import app.pool.PoolOwner;
import app.startup.BrowserActivity;
import app.startup.TextDecoder;
import app.util.ToastUtil;
import app.web.BrowserChromeClient;
import app.web.ChromeClient;
import app.webview.HandlerRegistry;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 按 kind 分派执行的通用任务。
 */
public final class ActionTask implements Runnable {

    /**
     * Selects the branch in run(). Values 0 to 12 have their own cases, and any other value falls
     * through to the toast in default.
     */
    public final int kind;
    /**
     * Untyped operand. Each case casts first and second to its own types, so a mismatch with kind
     * surfaces as a ClassCastException only when run() executes.
     */
    public final Object first;
    public final Object second;

    public ActionTask(Object first, int kind, Object second) { this.kind = kind; this.first = first; this.second = second; }
    /**
     * Differs from the other constructor only in parameter order: (second, first, kind). Callers
     * must pick the overload that matches their argument order.
     */
    public ActionTask(Object second, Object first, int kind) { this.kind = kind; this.second = second; this.first = first; }

    /**
     * Builds a kind 6 task whose second operand is a new HandlerRegistry, from which run()
     * acquires the session to track.
     */
    public ActionTask(Analytics daoSession) { this.kind = 6; this.first = daoSession; this.second = new HandlerRegistry(10); }

    /**
     * Ignores both arguments.
     */
    public static void consume(String s, String s2) {}

    public static String emptyString() {
        return "";
    }

    // 解码混淆字符串，解码失败时原样返回
    public static String decode(String encoded) {
        String value;
        // Any exception from Base64 decoding, the split or the parts[1] index makes the method
        // return the input string unchanged.
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // Uses the platform default charset to turn the decoded bytes into text.
            String text = new String(bytes);
            String[] parts = text.split("");
            value = parts[1];
        } catch (Exception e) {
            return encoded;
        }
        String unescaped = value.replace("\\'", "'");
        String withBreaks = unescaped.replace("", "\n");
        return withBreaks.replace("", "");
    }

    @SuppressWarnings("unchecked")
    @Override public final void run() {
        switch (kind) {
            case 6: {
                // A null session throws IllegalStateException, so track() never receives null.
                AnalyticsSession td = ((HandlerRegistry) second).acquire();
                if (td == null) throw new IllegalStateException(TextDecoder.decrypt(decode("")));
                ((Analytics) first).track(td);
                break;
            }
            case 0: {
                PopupPresenter h = (PopupPresenter) first;
                VideoState state = h.videoState;
                if (state != null) {
                    // The video state listener is notified first, whether or not the popup ends up
                    // attached below.
                    VideoStateListener listener = state.listener;
                    if (listener != null) listener.onVideoStateChanged(state);
                }
                View container = (View) h.videoContainer;
                // A null window token means the container is not attached to a window, so no popup
                // is shown and popupHost keeps its previous value.
                if (container != null && container.getWindowToken() != null) {
                    PopupHost sh = (PopupHost) second;
                    boolean shown = false;
                    // A hidden popup is shown at offset 0,0 only if it has an anchor. An already
                    // showing one counts as shown without calling show again.
                    if (!sh.isShowing()) {
                        if (sh.anchor != null) {
                            sh.show(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    // popupHost is set only when the popup is actually visible.
                    if (shown) h.popupHost = sh;
                }
                // Cleared on every normal path through case 0, so the callback that posted this
                // task is not treated as pending any more.
                h.pendingCallback = null;
                break;
            }
            case 1:
                ((ActivityTracker) second).current = first;
                break;
            case 2:
                ((Application) second).unregisterActivityLifecycleCallbacks((ActivityTracker) first);
                break;
            case 3:
                try {
                    // Uses the three-argument reflected method when it was resolved, and otherwise
                    // falls back to the two-argument one. Both pass Boolean.FALSE as the flag.
                    Method threeArgMethod = ReflectionCache.threeArgMethod;
                    if (threeArgMethod != null) {
                        threeArgMethod.invoke(second, first, Boolean.FALSE, TextDecoder.decrypt(decode("")));
                    } else {
                        ReflectionCache.twoArgMethod.invoke(second, first, Boolean.FALSE);
                    }
                } catch (RuntimeException re) {
                    // Only a RuntimeException of exactly that class whose message starts with the
                    // decrypted prefix is rethrown. Subclasses such as NullPointerException, and
                    // non-matching messages, are dropped without logging.
                    if (re.getClass() == RuntimeException.class
                            && re.getMessage() != null
                            && re.getMessage().startsWith(TextDecoder.decrypt(decode("")))) {
                        throw re;
                    }
                } catch (Throwable e) {
                    // Errors raised inside the invoked method arrive wrapped in
                    // InvocationTargetException, so they are logged here rather than rethrown.
                    Log.e(TextDecoder.decrypt(decode("")), TextDecoder.decrypt(decode("")), e);
                }
                break;
            case 4: {
                HandlerRegistry registry = (HandlerRegistry) first;
                DispatchEvent target = (DispatchEvent) second;
                // A null target throws IllegalArgumentException before any lookup.
                if (target != null) {
                    String key = TextDecoder.decrypt(decode(""));
                    LinkedList list = (LinkedList) ((HashMap) registry.handlers).get(key);
                    if (list == null) {
                        // If the first lookup finds nothing, it is retried while holding the
                        // interned key's monitor. Interning makes every caller with an equal key
                        // lock the same object.
                        synchronized (key.intern()) {
                            list = (LinkedList) ((HashMap) registry.handlers).get(key);
                        }
                    }
                    // When no list is registered for the key, nothing is dispatched and the case
                    // ends quietly.
                    if (list != null) {
                        HandlerRegistry.dispatch(list, target);
                    }
                } else {
                    throw new IllegalArgumentException(TextDecoder.decrypt(decode("")));
                }
                break;
            }
            case 5: {
                EntryStore store = (EntryStore) first;
                PoolOwner owner = (PoolOwner) store.parent.owner;
                PoolEntry entry = (PoolEntry) second;
                // The owner releases the entry before it leaves the store's entries.
                owner.release(entry);
                // Boxing picks remove(Object), so the id is matched as a value or key. On a List,
                // an int argument would remove by position instead.
                store.entries.remove(Integer.valueOf(entry.id));
                break;
            }
            case 7:
                ((BrowserActivity) first).loadUrl((String) second);
                break;
            case 8:
            {
                ActivityHolder h = (ActivityHolder) first;
                String url = (String) second;
                BrowserActivity activity = (BrowserActivity) h.activity;
                // When openUrl returns false, this same task is posted to the UI handler inside a
                // PostedJob with code 10.
                if (!activity.openUrl(activity.context, url)) {
                    activity.uiHandler.post(new PostedJob(10, this));
                }
                break;
            }
            case 9:
            {
                BrowserHolder h = (BrowserHolder) first;
                String url = (String) second;
                BrowserActivity activity = h.activity;
                // Same fallback as kind 8 but with code 11, and the activity comes from a
                // BrowserHolder.
                if (!activity.openUrl(activity.context, url)) {
                    activity.uiHandler.post(new PostedJob(11, this));
                }
                break;
            }
            case 10: {
                ChromeClient ch = (ChromeClient) first;
                PermissionRequest request = (PermissionRequest) second;
                String[] resources = request.getResources();
                int flag = ChromeClient.flag;
                String requestResources = "";
                // Every matching resource overwrites requestResources, so the last match wins.
                // Within one resource, the third check overrides the first two.
                for (String resource : resources) {
                    if (resource.contains(TextDecoder.decrypt(decode("")))) {
                        requestResources = TextDecoder.decrypt(decode(""));
                    } else if (resource.contains(TextDecoder.decrypt(decode("")))) {
                        requestResources = TextDecoder.decrypt(decode(""));
                    }
                    if (resource.contains(TextDecoder.decrypt(decode(""))) || resource.contains(TextDecoder.decrypt(decode("")))) {
                        requestResources = TextDecoder.decrypt(decode(""));
                    }
                }
                // If no resource matched, requestResources stays empty and the request is granted
                // without any permission check.
                if (!"".equals(requestResources)) {
                    Context ctx = ch.controller.context;
                    String[] arr = {requestResources};
                    boolean bool = true;
                    // The runtime check runs only on API 23 and above with a non-null context.
                    // Otherwise bool stays true and the request is granted.
                    if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String permission : arr) {
                            if (PermissionHelper.checkPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                                bool = false;
                                break;
                            }
                        }
                        if (!bool) {
                            // ctx must be an Activity here. The system permission dialog is only
                            // started, and its result is not awaited for this request.
                            PermissionHelper.requestPermissions((Activity) ctx, arr);
                            bool = false;
                        }
                    }
                    // While the permission is missing, the user sees a toast and this web request
                    // is denied. A later request runs the check again.
                    if (!bool) {
                        ToastUtil.show(ch.controller.context, TextDecoder.decrypt(decode("")));
                        request.deny();
                        break;
                    }
                }
                // Grants exactly the resources the page asked for, not only the one that was
                // checked.
                request.grant(request.getResources());
                break;
            }
            case 11: {
                BrowserChromeClient bc = (BrowserChromeClient) first;
                // Same flow as kind 10, but for the com.tencent.smtt PermissionRequest interface
                // instead of android.webkit's.
                com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) second;
                String[] resources = request.getResources();
                String requestResources = "";
                for (String resource : resources) {
                    if (resource.contains(TextDecoder.decrypt(decode("")))) {
                        requestResources = TextDecoder.decrypt(decode(""));
                    } else if (resource.contains(TextDecoder.decrypt(decode("")))) {
                        requestResources = TextDecoder.decrypt(decode(""));
                    }
                    if (resource.contains(TextDecoder.decrypt(decode("")))
                            || resource.contains(TextDecoder.decrypt(decode("")))) {
                        requestResources = TextDecoder.decrypt(decode(""));
                    }
                }
                if (!"".equals(requestResources)) {
                    Context ctx = bc.controller.context;
                    String[] arr = {requestResources};
                    boolean bool = true;
                    if (ctx != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (String permission : arr) {
                            if (PermissionHelper.checkPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                                bool = false;
                                break;
                            }
                        }
                        if (!bool) {
                            // As in kind 10, ctx must be an Activity, and this request is denied
                            // rather than held while the permission dialog is open.
                            PermissionHelper.requestPermissions((Activity) ctx, arr);
                            bool = false;
                        }
                    }
                    if (!bool) {
                        ToastUtil.show(bc.controller.context, TextDecoder.decrypt(decode("")));
                        request.deny();
                        break;
                    }
                }
                request.grant(request.getResources());
                break;
            }
            case 12: {
                final File file = (File) first;
                final Context context = (Context) second;
                Uri uri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(TextDecoder.decrypt(decode("")), uri));
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = (DialogParams) builder.params;
                params.title = params.context.getText(R.string.b6);
                // The file argument fills the format placeholder in string ap through its
                // toString(), which is its path.
                params.message = String.format(context.getString(R.string.ap), file);
                // Both buttons get a ButtonListener bound to this task, with 1 for the negative
                // button and 0 for the positive one, so the listener can tell which was pressed.
                ButtonListener cancelListener = new ButtonListener(this, 1);
                params.negativeText = params.context.getText(R.string.ai);
                params.negativeListener = cancelListener;
                builder.setPositiveButton(new ButtonListener(this, 0));
                final Dialog dlg = builder.create();
                // Back presses and outside taps cannot dismiss the dialog, so it closes only
                // through one of its buttons.
                dlg.setCancelable(false);
                dlg.show();
                break;
            }
            default:
                // For any kind without its own case, first is the message text and second the
                // Context that shows a long toast.
                Toast.makeText((Context) second, (String) first, Toast.LENGTH_LONG).show();
                break;
        }
    }

}
