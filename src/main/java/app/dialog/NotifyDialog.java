/*
 * A one-button notice: the right button is hidden and the title comes from a string resource.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import smarttool.phonecleaner.phoneoptimizer.R;

public class NotifyDialog extends DefaultDialog {

    public NotifyDialog(Context context) {
        super(context);

        setRightButtonVisibility(View.GONE);
        setTitle(R.string.dialog_notify_title);

    }
}
