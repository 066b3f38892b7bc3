package app.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a list dialog's item: hands the position to the item listener, then closes a plain list.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final int kind;
    public final AlertDialogController controller;

    public ItemClickListener(DialogParams params, int kind, AlertDialogController controller) {
        this.params = params;
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        params.itemClickListener.onClick(controller.dialog, position);
        if (!params.singleChoice) {
            controller.dialog.dismiss();
        }
    }
}
