/*
 * Runnable that writes the payload of a data URL into a file and reports the outcome with toasts.
 * Every string it needs is produced by decodeText followed by TextDecoder.decodePart: the name
 * alphabet and prefix, directories, permission names and messages. After the storage permission
 * check it uses the given file name or builds a random one from the URL's MIME type. It then
 * strips the URL up to the first comma, passes the rest to AppConfig.saveToFile, may rename the
 * file by hash, and asks MediaScanner to index it.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import co5b.fhk2.R;

import app.startup.BrowserActivity;
import app.startup.TextDecoder;

import app.permission.PermissionHelper;

import files.FileHashHelper;

import media.MediaScanner;

import app.util.ToastUtil;

import app.config.AppConfig;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * Saves the content of a data URL to a file.
 */
public final class DownloadTask implements Runnable {

    /**
     * Every value, 0 or not, reaches the same single download branch in run.
     */
    public final int mode;
    public final Context context;
    /**
     * An empty string triggers name generation. Null makes equals throw, which ends in the generic
     * error toast.
     */
    public final String fileName;
    /**
     * Expected in the form data:<mime>;...,<payload>. The MIME type lies between the first colon
     * and the first semicolon.
     */
    public final String url;

    public DownloadTask(Context context, String fileName, String url, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        marker();
    }

    /**
     * Decodes Base64 text, keeps its second segment and applies the text
     * replacements. Returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String encoded) {
        // If decoding fails, or the decoded text has too few segments, the catch returns the
        // argument unchanged.
        try {
            Locale.getDefault();
            byte[] decodedBytes = Base64.decode(encoded, 0);
            String plainText = new String(decodedBytes);
            marker();
            noop("", "");
            String[] segments = plainText.split("");
            Calendar.getInstance();
            encoded = segments[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Resources.getSystem();
        marker();
        Calendar.getInstance();
        marker();
        Locale.getDefault();
        // The replacements run in order, each on the result of the previous one, starting with
        // escaped single quotes.
        String replaced1 = encoded.replace("\\'", "'");
        Resources.getSystem();
        marker();
        noop("", "");
        marker();
        String replaced2 = replaced1.replace("", "\n");
        System.currentTimeMillis();
        marker();
        noop("", "");
        marker();
        noop("", "");
        encoded = replaced2.replace("", "");
        System.currentTimeMillis();
        marker();
        return encoded;
    }

    /**
     * Returns a constant; the call has no effect.
     */
    public static String marker() {
        return "";
    }

    public static void noop(String first, String second) {
    }

    @Override
    public void run() {
        marker();
        noop("", "");
        // symbol is the alphabet for random name characters. In the generation branch it needs at
        // least 36 characters, otherwise charAt throws and the error toast is shown.
        String symbol = TextDecoder.decodePart(decodeText(""));
        marker();
        Collections.emptySet();
        String fileNameHead = TextDecoder.decodePart(decodeText(""));
        int mode = this.mode;
        marker();
        noop("", "");
        String defaultDir = TextDecoder.decodePart(decodeText(""));
        marker();
        Looper.getMainLooper();
        String oom = TextDecoder.decodePart(decodeText(""));
        marker();
        String parentPath = TextDecoder.decodePart(decodeText(""));
        marker();
        SystemClock.elapsedRealtime();
        marker();
        noop(";", ";");
        // Data URL to save
        String downloadURL = this.url;
        marker();
        noop(".", ".");
        marker();
        Looper.getMainLooper();
        String dataURLCorrupted = TextDecoder.decodePart(decodeText(""));
        marker();
        Locale.getDefault();
        String requestedPermission = TextDecoder.decodePart(decodeText(""));
        marker();
        noop("", "");
        // Target file name; when empty, one is generated from the MIME type
        String ttl = this.fileName;
        marker();
        Thread.currentThread();
        String errorMessage = TextDecoder.decodePart(decodeText(""));
        Context context = this.context;
        marker();
        noop("", "");
        String checkedPermission = TextDecoder.decodePart(decodeText(""));
        marker();
        System.currentTimeMillis();
        marker();
        Locale.getDefault();
        String suffixToReplace = TextDecoder.decodePart(decodeText(""));

        switch (mode) {
            case 0:
            default:
                download:
                {
                    try {
                        // On API levels above 21, both permissions are requested when
                        // checkedPermission is not yet granted. The request is asynchronous, so
                        // the download continues only if checkStoragePermission already reports
                        // access; otherwise run ends with no toast.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions((Activity) context, new String[]{requestedPermission,
                                    checkedPermission});
                        }
                        if (((BrowserActivity) context).checkStoragePermission()) {
                            String fn = ttl;
                            if (fn.equals("")) {
                                // Build a random file name with the extension of the MIME type
                                String mimeType = downloadURL
                                        .substring(0, downloadURL.indexOf(";"))
                                        .substring(downloadURL.indexOf(":") + 1);
                                // For data:image/png;base64,AAAA, the text before the first
                                // semicolon is data:image/png, and cutting after the first colon
                                // leaves image/png, which maps to png. An unknown type gives null
                                // and the corrupted-URL toast. A URL with no semicolon makes
                                // substring throw and ends in the error toast.
                                String ext = MimeTypeMap.getSingleton()
                                        .getExtensionFromMimeType(mimeType);
                                if (ext == null) {
                                    ToastUtil.show(context, dataURLCorrupted);
                                    break download;
                                }
                                Random rng = new Random();
                                StringBuilder result = new StringBuilder(4);
                                // Each of the four characters comes from nextInt(36), so only the
                                // first 36 characters of symbol are used. The name is
                                // fileNameHead, four random characters, a dot and the extension.
                                for (int k = 0; k < 4; ++k) {
                                    result.append(symbol.charAt(rng.nextInt(36)));
                                }
                                fn = fileNameHead + result + "." + ext;
                            }
                            // A name without a dot is treated as a corrupted request and nothing
                            // is written.
                            if (fn.contains(".")) {
                                if (downloadURL.contains(",")) {
                                    // Everything up to and including the first comma is dropped,
                                    // so data:image/png;base64,AAAA leaves AAAA. OutOfMemoryError
                                    // is an Error, not an Exception, so it needs its own catch to
                                    // show the out-of-memory toast. A URL with no comma is passed
                                    // on whole.
                                    try {
                                        downloadURL = downloadURL.substring(downloadURL.indexOf(",") + 1);
                                    } catch (OutOfMemoryError e) {
                                        ToastUtil.show(context, oom);
                                        break download;
                                    }
                                }
                                // The directory is created together with any missing ancestors
                                // before the file is written.
                                File parent = new File(parentPath);
                                if (!parent.exists()) {
                                    parent.mkdirs();
                                }
                                // Keep only the last name part so the file stays in the target directory
                                String filePath = defaultDir + new File(fn).getName();
                                AppConfig.saveToFile(downloadURL, filePath);
                                // When the path ends with suffixToReplace, that suffix is cut off
                                // and replaced by a dot plus FileHashHelper.hash of the written
                                // file, and the file is renamed to match. Later steps use the new
                                // path.
                                if (filePath.endsWith(suffixToReplace)) {
                                    new FileHashHelper(context);
                                    String newFilePath = filePath.substring(0, filePath.length() - suffixToReplace.length()) + "."
                                            + FileHashHelper.hash(new File(filePath));
                                    new File(filePath).renameTo(new File(newFilePath));
                                    filePath = newFilePath;
                                }
                                // String ar is formatted with the final path, so the toast shows
                                // the renamed path when a rename happened.
                                ToastUtil.show(context,
                                        String.format(context.getString(R.string.ar), filePath));
                                MediaScanner.scanFile(context, new File(filePath));
                            } else {
                                ToastUtil.show(context, dataURLCorrupted);
                            }
                        }
                    } catch (Exception e) {
                        // Any Exception in the branch ends here with the generic error toast. That
                        // includes a ClassCastException when the context is not a BrowserActivity.
                        ToastUtil.show(context, errorMessage);
                    }
                }
                marker();
                break;
        }
    }
}
