package app.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The items of a list dialog, each shown in android.R.id.text1 of the item layout.
 */
public final class ItemAdapter extends ArrayAdapter<CharSequence> {

    public ItemAdapter(Context context, int layout, CharSequence[] items) {
        super(context, layout, android.R.id.text1, items);
    }
}
