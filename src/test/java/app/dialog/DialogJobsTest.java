/*
 * Robolectric tests that fill a DialogBuilder's DialogParams, show the built AppAlertDialog and
 * inspect its AlertDialogController. Every listener feeds the shared clicks list with the which
 * value it receives: a button index for buttons and the item position for list items. One test
 * checks the numeric flag kept by the int-constructed builder.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import app.startup.BrowserActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
    final List<Integer> clicks = new ArrayList<>();
    /**
     * Records the which value from every listener in call order, so one list shows both which
     * listener ran and with what.
     */
    final DialogInterface.OnClickListener record = (d, which) -> clicks.add(which);

    DialogBuilder builder() {
        // useX5 is set first because the builder needs a fully set-up BrowserActivity as its
        // context.
        AppConfig.useX5 = false;
        return new DialogBuilder(Robolectric.buildActivity(BrowserActivity.class).setup().get());
    }

    AlertDialogController show(DialogBuilder b) {
        AppAlertDialog d = b.create();
        d.show();
        // The controller holds the views the tests inspect and click.
        return d.alertController;
    }

    @Test
    public void buttonsDialogShowsAndEachButtonCallsItsListenerThenDismisses() {
        DialogBuilder b = builder();
        DialogParams p = (DialogParams) b.params;
        p.title = "Title";
        p.message = "Message";
        p.positiveText = "Yes";
        p.positiveListener = record;
        p.negativeText = "No";
        p.negativeListener = record;
        AlertDialogController c = show(b);
        assertEquals("Title", c.titleView.getText().toString());
        assertEquals("Message", c.messageView.getText().toString());
        assertTrue(c.titleView.isShown() && c.messageView.isShown());
        assertTrue(c.positiveButton.isShown() && c.negativeButton.isShown());
        assertEquals("Yes", c.positiveButton.getText().toString());
        assertEquals(View.GONE, c.neutralButton.getVisibility());
        assertNull(c.listView);
        c.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // -1 is DialogInterface.BUTTON_POSITIVE; the later -2 is BUTTON_NEGATIVE. Each click also
        // dismisses the dialog.
        assertEquals(Arrays.asList(-1), clicks);
        assertFalse(c.dialog.isShowing());

        // The same builder and params are reused to show a fresh dialog.
        c = show(b);
        c.negativeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(-1, -2), clicks);
        assertFalse(c.dialog.isShowing());
    }

    @Test
    public void itemsDialogShowsTheListAndAnItemClickReachesItsListener() {
        DialogBuilder b = builder();
        DialogParams p = (DialogParams) b.params;
        p.items = new CharSequence[]{"first", "second"};
        p.itemClickListener = record;
        AlertDialogController c = show(b);
        assertTrue(c.listView.isShown());
        assertEquals(View.GONE, c.titleView.getVisibility());
        assertEquals(View.GONE, c.positiveButton.getVisibility());
        assertEquals(2, c.listView.getAdapter().getCount());
        // getView builds the row at position 1, the second item, which is then clicked at position
        // 1.
        TextView item = (TextView) c.listView.getAdapter().getView(1, null, c.listView);
        assertEquals("second", item.getText().toString());
        c.listView.performItemClick(item, 1, 1);
        assertEquals(Arrays.asList(1), clicks);
        assertFalse(c.dialog.isShowing());

        // In single-choice mode checkedItem 0 starts checked, and a click reports its position but
        // leaves the dialog open.
        p.singleChoice = true;
        p.checkedItem = 0;
        c = show(b);
        assertTrue(c.listView.isItemChecked(0));
        c.listView.performItemClick(item, 1, 1);
        assertEquals(Arrays.asList(1, 1), clicks);
        assertTrue(c.dialog.isShowing());
    }

    @Test
    public void settingsBuilderKeepsFlagSevenAndDefaultsOtherwise() {
        // With the int constructor the flag defaults to 65535. Only setValue with key 7 changes
        // it: (3, 5) and (10, 9) leave 65535, and (7, 42) gives 42.
        DialogBuilder b = new DialogBuilder(6);
        assertEquals(65535, b.getFlag());
        b.setValue(3, 5);
        assertEquals(65535, b.getFlag());
        b.setValue(10, 9);
        assertEquals(65535, b.getFlag());
        b.setValue(7, 42);
        assertEquals(42, b.getFlag());
    }
}
