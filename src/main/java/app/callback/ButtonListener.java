/*
 * Handles the buttons of a dialog about a saved file. Kind 0 opens the file in another app through
 * a content URI from the FileProvider, and any other kind only closes the dialog.
 */
package app.callback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.task.ActionTask;

import java.io.File;

/**
 * Buttons of the "saved" dialog: 0 opens the saved file, 1 closes the dialog.
 */
public final class ButtonListener implements DialogInterface.OnClickListener {
    public final ActionTask task;
    public final int kind;

    public ButtonListener(ActionTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // For kind 0, the task must hold the Context in second and the File in first.
            Context context = (Context) task.second;
            // The authority must match a FileProvider declared by the app, and the file must lie
            // under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "co5b.fhk2.files", (File) task.first);
            // The type comes from the extension: for ".../report.pdf" it is "pdf", which maps to
            // "application/pdf". An unknown extension gives a null type.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            // Without this grant, the receiving app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Throws ActivityNotFoundException when no installed app can view this data and type.
            context.startActivity(intent);
        } else {
            dialog.dismiss();
        }
    }
}
