/*
 * Holds the state of one alert dialog: layout resource ids read once from the theme in the
 * constructor, plus the title, message, icon, list and three button slots that a builder fills in,
 * often before the views exist. Button clicks travel as Messages. setButton wraps each listener in
 * a Message from this controller's DialogMessageHandler, with the button constant as what and the
 * listener as obj, and the handler dispatches it later. The static helpers toggle scroll
 * indicators and choose between a custom panel and a default panel.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;
import androidx.core.widget.NestedScrollView;

import co5b.fhk2.R;
import app.res.Styleables;

public final class AlertDialogController {
    public ListAdapter listAdapter;
    public final int listLayoutId;
    public final int singleChoiceLayoutId;

    public Button negativeButton;

    public Drawable negativeIcon;
    public Message negativeMessage;
    public CharSequence negativeText;
    public int iconId = 0;
    public Drawable icon;

    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public View customView;

    public final AppAlertDialog dialog;
    public final Window window;
    public CharSequence title;
    public CharSequence message;
    public ListView listView;
    public final boolean showTitle;
    public Button positiveButton;

    public Drawable positiveIcon;
    public Message positiveMessage;
    public CharSequence positiveText;
    public int checkedItem = -1;
    public final int dialogPadding;

    public final int listItemLayoutId;

    public Button neutralButton;

    public Drawable neutralIcon;
    public Message neutralMessage;
    public CharSequence neutralText;

    public final DialogMessageHandler handler;

    public final Context context;
    public final int alertLayoutId;
    public final DialogButtonListener buttonHandler = new DialogButtonListener(0, this);


    public NestedScrollView scrollView;



    public AlertDialogController(Context context, AppAlertDialog dialog, Window window) {

        this.context = context;
        this.dialog = dialog;
        this.window = window;
        // The handler holds the dialog only through a weak reference, so queued button messages
        // don't keep it reachable.
        this.handler = new DialogMessageHandler(dialog);

        // There is no XML attribute set, so values come from the theme through R.attr.ae. The
        // indexes below are positions in Styleables.ALERT_DIALOG, and a missing entry gives 0, or
        // true for showTitle.
        TypedArray a = context.obtainStyledAttributes(
                null, Styleables.ALERT_DIALOG, R.attr.ae, 0);

        this.alertLayoutId = a.getResourceId(0, 0);
        a.getResourceId(2, 0);
        this.listLayoutId = a.getResourceId(4, 0);
        a.getResourceId(5, 0);
        this.singleChoiceLayoutId = a.getResourceId(7, 0);
        this.listItemLayoutId = a.getResourceId(3, 0);
        this.showTitle = a.getBoolean(6, true);

        this.dialogPadding = a.getDimensionPixelSize(1, 0);

        // Recycling hands the TypedArray back, so every read has to come before this line.
        a.recycle();

        // requestWindowFeature takes effect only before content is set, which is why it runs here
        // in the constructor.
        dialog.getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Each indicator is visible only while content can still scroll that way: -1 asks about
     * scrolling up and 1 about scrolling down. INVISIBLE rather than GONE keeps the indicator's
     * space. Null indicators are skipped, but content must not be null.
     */
    public static void updateScrollIndicators(View content, View indicatorUp, View indicatorDown) {
        if (indicatorUp != null) {
            indicatorUp.setVisibility(content.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (indicatorDown != null) {
            indicatorDown.setVisibility(content.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }





    /**
     * With no custom panel, the default is returned, and it is inflated first if it is still a
     * ViewStub. Otherwise the default is removed from its parent and the custom panel is returned,
     * inflated if it is a stub. A result that is not a ViewGroup throws ClassCastException.
     */
    public static ViewGroup resolvePanel(View customPanel, View defaultPanel) {
        if (customPanel == null) {
            if (defaultPanel instanceof ViewStub) {
                defaultPanel = ((ViewStub) defaultPanel).inflate();
            }

            return (ViewGroup) defaultPanel;
        }

        if (defaultPanel != null) {
            final ViewParent parent = defaultPanel.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(defaultPanel);
            }
        }

        if (customPanel instanceof ViewStub) {
            customPanel = ((ViewStub) customPanel).inflate();
        }

        return (ViewGroup) customPanel;
    }


    /**
     * Example: BUTTON_POSITIVE (-1) with a listener yields a Message with what -1 and obj the
     * listener, which handleMessage turns into onClick(dialog, -1). Without a listener the Message
     * stays null. The slot's icon is always cleared, and any other constant throws.
     */
    public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {

        Message msg = null;

        if (listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                this.positiveText = text;
                this.positiveMessage = msg;
                this.positiveIcon = null;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                this.negativeText = text;
                this.negativeMessage = msg;
                this.negativeIcon = null;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                this.neutralText = text;
                this.neutralMessage = msg;
                this.neutralIcon = null;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

}
