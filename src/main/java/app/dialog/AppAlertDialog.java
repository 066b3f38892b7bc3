/*
 * A dialog that builds its layout in code from what its AlertDialogController holds. From top to
 * bottom it shows a title, a scrolling message, an optional list, then a right-aligned row of
 * neutral, negative and positive buttons. Parts whose text is null are set to GONE. Every button
 * shares the controller's buttonHandler, and the controller keeps the made views so it can tell
 * them apart later.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;

/**
 * The app's alert dialog: shows the title, message, list and buttons its AlertDialogController holds.
 */
public final class AppAlertDialog extends AppCompatDialog {
    public final AlertDialogController alertController;

    public AppAlertDialog(Context context, int theme) {
        super(context, resolveTheme(context, theme));
        // Made after super(), so getContext() and getWindow() are already set.
        this.alertController = new AlertDialogController(getContext(), this, getWindow());
    }

    public static int resolveTheme(Context context, int resid) {
        // The top byte of a full resource id is its package, for example 0x7f for 0x7f0e0001, so
        // such an id is used as is. A value such as 0 gives 0 here and is resolved instead.
        if ((resid >>> 24) >= 1) {
            return resid;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, value, true);
        // Falls back to the alertDialogTheme attribute of the context's theme.
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialogController c = alertController;
        Context context = getContext();
        // 16 dp in pixels: at density 2.0 that is 32 px, with 16 px of padding at the bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        c.titleView = new TextView(context);
        TextViewCompat.setTextAppearance(c.titleView, androidx.appcompat.R.style.TextAppearance_AppCompat_Title);
        c.titleView.setText(c.title);
        // GONE rather than empty, so a missing title takes no space.
        c.titleView.setVisibility(c.title == null ? View.GONE : View.VISIBLE);
        root.addView(c.titleView);

        c.messageView = new TextView(context);
        c.messageView.setText(c.message);
        c.messageView.setPadding(0, pad / 2, 0, pad / 2);
        c.scrollView = new NestedScrollView(context);
        c.scrollView.addView(c.messageView);
        c.scrollView.setVisibility(c.message == null ? View.GONE : View.VISIBLE);
        root.addView(c.scrollView);

        if (c.listView != null) {
            c.listView.setAdapter(c.listAdapter);
            // -1 means nothing is checked; otherwise the row is checked and scrolled into view.
            if (c.checkedItem > -1) {
                c.listView.setItemChecked(c.checkedItem, true);
                c.listView.setSelection(c.checkedItem);
            }
            root.addView(c.listView);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // Added in this order under Gravity.END, so the positive button sits at the right edge.
        c.neutralButton = addButton(buttons, c.neutralText);
        c.negativeButton = addButton(buttons, c.negativeText);
        c.positiveButton = addButton(buttons, c.positiveText);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button addButton(LinearLayout bar, CharSequence text) {
        Button button = new Button(getContext(), null, androidx.appcompat.R.attr.buttonBarButtonStyle);
        button.setText(text);
        // A null label hides the button, but the button is still made and returned so the
        // controller can compare views against it.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(alertController.buttonHandler);
        bar.addView(button);
        return button;
    }
}
