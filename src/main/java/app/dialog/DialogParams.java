/*
 * Holds what a DialogBuilder collects: texts, icon, buttons with their listeners, list items or an
 * adapter, choice mode and the cancel and key listeners. create() hands these to the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What a DialogBuilder collects before create() hands it to the dialog.
 */
public final class DialogParams {
    public final Context context;
    /**
     * Made once from the context when the params are built.
     */
    public final LayoutInflater inflater;
    public View customTitleView;
    public CharSequence title;
    public Drawable icon;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    /**
     * Plain labels for a list; adapter gives the list's rows instead.
     */
    public CharSequence[] items;
    public ListAdapter adapter;
    /**
     * When true, ItemClickListener keeps the dialog open after an item is clicked; when false, a
     * click closes it.
     */
    public boolean singleChoice;
    /**
     * -1 means no item is checked at first.
     */
    public int checkedItem = -1;
    public DialogInterface.OnClickListener itemClickListener;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnKeyListener keyListener;

    public DialogParams(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}
