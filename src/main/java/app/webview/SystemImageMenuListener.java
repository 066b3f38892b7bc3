package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import co5b.fhk2.R;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.task.ActionTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The long-press image menu of the system web view (0 save, 1 copy the address, 2 open in another
 * browser, 3 share the address); its static methods do the same for the X5 twin (X5ImageMenuListener).
 */
public final class SystemImageMenuListener implements DialogInterface.OnClickListener, Runnable {
    public final SystemImageLongClickListener owner;
    public final WebView.HitTestResult result;

    public SystemImageMenuListener(SystemImageLongClickListener owner, WebView.HitTestResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            TaskExecutor.getInstance().execute(this);
        } else {
            useAddress(owner.activity, result.getExtra(), which);
        }
        dialog.dismiss();
    }

    // Saves the image on the worker thread
    @Override
    public void run() {
        saveImage(owner.activity, result.getExtra());
    }

    // Copies (1), opens in another browser (2) or shares (3) the image address
    public static void useAddress(Activity activity, String url, int which) {
        if (which == 1) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.image_menu_title), url));
        } else if (which == 2) {
            BrowserActivity.openInOtherBrowser(activity, url);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.image_menu_option_fourth)));
        }
    }

    // Writes the image (a data: URL's payload, or downloaded) to the app's pictures folder, then shows
    // the "saved" dialog on the UI thread; a failure is told by a toast
    public static void saveImage(Activity activity, String url) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            File file;
            if (url.startsWith("data:")) {
                file = new File(dir, fileName(url.substring(5, url.indexOf(';'))));
                AppConfig.saveToFile(url.substring(url.indexOf(',') + 1), file.getPath());
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    file = new File(dir, fileName(connection.getContentType()));
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
            activity.runOnUiThread(new ActionTask(file, 12, activity));
        } catch (Exception e) {
            activity.runOnUiThread(new ActionTask(activity.getString(R.string.image_save_failed), -1, activity));
        }
    }

    // A new file name with the extension of the MIME type, when it has a known one
    public static String fileName(String mimeType) {
        String name = "image_" + System.currentTimeMillis();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? name : name + "." + extension;
    }
}
