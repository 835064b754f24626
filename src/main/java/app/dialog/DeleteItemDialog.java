/*
 * Reuses DefaultDialog with delete wording. The left button reads as the delete action, so once a
 * listener is set, onLeftClick is the confirmation and onRightClick the other choice.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;

import smarttool.phonecleaner.phoneoptimizer.R;

public class DeleteItemDialog extends DefaultDialog {

    public DeleteItemDialog(Context context) {
        super(context);

        Resources resources = context.getResources();

        setTitle(resources.getString(R.string.dialog_delete_item_title));
        setLeftButtonText(resources.getString(R.string.dialog_delete));
        setMessage(resources.getString(R.string.dialog_delete_item_message));
    }


}
