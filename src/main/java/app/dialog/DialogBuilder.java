/*
 * Collects dialog settings in a DialogParams object and create() turns them into an
 * AppAlertDialog. It copies the title or custom title view, the icon, the message, the positive
 * and negative buttons and an optional list into the dialog's AlertDialogController. The params
 * field is typed Object, and what it holds depends on the constructor: DialogParams, an Item
 * array, an Object array, a ten-slot int array or Mode.NUMERIC. create() and setPositiveButton
 * work only on the DialogParams form, and getFlag and setValue only on the int-array form; any
 * other form throws ClassCastException at the cast. In the int-array form, theme serves as a bit
 * mask.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;

import co5b.fhk2.R;
import com.google.zxing.qrcode.decoder.Mode;
import app.model.Item;

public final class DialogBuilder {
    public Object params;
    public int theme;



    public DialogBuilder(Context context) {
        int resolvedTheme = AppAlertDialog.resolveTheme(context, 0);
        this.theme = resolvedTheme;
        // The wrapper context is themed with the theme resolved a second time from the first
        // result, and this is the context create() hands to AppAlertDialog and ItemAdapter.
        this.params = new DialogParams(
                new ContextThemeWrapper(context, AppAlertDialog.resolveTheme(context, resolvedTheme)));
    }









    public DialogBuilder(int theme, Item item) {
        this.theme = theme;
        this.params = new Item[]{item};
    }

    public DialogBuilder(int theme, Object[] values) {
        this.theme = theme;
        this.params = values;
    }

    public final AppAlertDialog create() {
        AppAlertDialog dialog = new AppAlertDialog(((DialogParams) this.params).context, this.theme);
        DialogParams params = (DialogParams) this.params;
        View view = params.customTitleView;
        AlertDialogController controller = dialog.alertController;
        // A custom title view takes precedence, and when one is set the title and icon in params
        // are not copied.
        if (view != null) {
            controller.customView = view;
        } else {
            CharSequence title = params.title;
            if (title != null) {
                controller.title = title;
                TextView textView = controller.titleView;
                // The view may not exist yet, so the text is also kept on the controller, and
                // setText runs only when the view is present.
                if (textView != null) {
                    textView.setText(title);
                }
            }

            Drawable icon = params.icon;
            if (icon != null) {
                controller.icon = icon;
                // Any icon resource id is cleared, so only the Drawable is recorded.
                controller.iconId = 0;
                ImageView imageView = controller.iconView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(icon);
                }
            }
        }

        CharSequence message = params.message;
        if (message != null) {
            controller.message = message;
            TextView messageView = controller.messageView;
            if (messageView != null) {
                messageView.setText(message);
            }
        }

        CharSequence positiveText = params.positiveText;
        if (positiveText != null) {
            controller.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, params.positiveListener);
        }

        CharSequence negativeText = params.negativeText;
        if (negativeText != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, params.negativeListener);
        }

        // A list is built when either items or an adapter is given, and a supplied adapter wins
        // over items. The row layout follows singleChoice: true picks singleChoiceLayoutId, false
        // picks listItemLayoutId.
        if (params.items != null || params.adapter != null) {
            ListView recycleListView = (ListView) params.inflater.inflate(controller.listLayoutId, null);
            int itemLayout = params.singleChoice ? controller.singleChoiceLayoutId : controller.listItemLayoutId;
            ListAdapter listAdapter = params.adapter;
            if (listAdapter == null) {
                listAdapter = new ItemAdapter(params.context, itemLayout, params.items);
            }
            controller.listAdapter = listAdapter;
            controller.checkedItem = params.checkedItem;
            if (params.itemClickListener != null) {
                recycleListView.setOnItemClickListener(new ItemClickListener(params, 0, controller));
            }
            if (params.singleChoice) {
                recycleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            controller.listView = recycleListView;
        }

        // Every dialog from this builder can be cancelled, including by a touch outside it, and
        // has no dismiss listener. A key listener is set only when params carry one.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(((DialogParams) this.params).cancelListener);
        dialog.setOnDismissListener(null);
        DialogInterface.OnKeyListener onKeyListener = ((DialogParams) this.params).keyListener;
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }
        return dialog;
    }

    /**
     * Bit 7 (128) of theme marks slot 7 as written by setValue, and then that slot's value is
     * returned; otherwise the result is 65535. Example: setValue(7, 40) sets theme |= 128 and slot
     * 7 to 40, so getFlag returns 40.
     */
    public final int getFlag() {
        if ((this.theme & 128) != 0) {
            return ((int[]) this.params)[7];
        }
        return 65535;
    }

    /**
     * Indexes at or past the array length, which is 10 in the DialogBuilder(6) form, are ignored.
     * A negative index passes this check and then throws at the array write.
     */
    public final void setValue(int i, int j) {
        if (i >= ((int[]) this.params).length) {
            return;
        }
        this.theme = (1 << i) | this.theme;
        ((int[]) this.params)[i] = j;
    }

    /**
     * Replaces any earlier positive text with string resource R.string.ak and stores the listener,
     * which create() later passes to setButton.
     */
    public final void setPositiveButton(DialogInterface.OnClickListener onClickListener) {
        DialogParams dialogParams = (DialogParams) this.params;
        dialogParams.positiveText = dialogParams.context.getText(R.string.ak);
        ((DialogParams) this.params).positiveListener = onClickListener;
    }

    public DialogBuilder(Item first, Item second) {
        this.theme = 62;
        this.params = new Item[]{first, second};
    }

    public DialogBuilder(int i) {
        // Only 6 selects the int-array form, with ten zeroed slots and theme left at 0; any other
        // value stores Mode.NUMERIC.
        if (i != 6) {
            this.theme = 0;
            this.params = Mode.NUMERIC;
        } else {
            this.params = new int[10];
        }
    }
}
