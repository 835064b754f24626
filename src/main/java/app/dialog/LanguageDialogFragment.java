/*
 * Shows a single-choice list of languages from a string array, preselecting the position stored
 * under "language_local_position". Picking an entry stores that entry's text under
 * "language_local_value", dismisses the dialog and forwards the click to the listener given to
 * setOnChoiceListener. The cancel button only dismisses. onCreateDialog must run before onClick,
 * because it loads the preferences and entries that onClick reads.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;
import app.util.SafePreferences;
import app.prefs.ProviderPreferences;

public class LanguageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener choiceListener;
    private CharSequence[] languageEntries;
    private ProviderPreferences preferences;
    private Context context;

    public void setOnChoiceListener(DialogInterface.OnClickListener listener) {
        choiceListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no choice listener registered, a tap does nothing: no value is saved and the dialog
        // stays open.
        if (choiceListener != null) {
            SafePreferences.putString(preferences, "language_local_value", languageEntries[which].toString());
            dialog.dismiss();
            choiceListener.onClick(dialog, which);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        preferences = DeviceUtils.getPrefs(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DefaultAlertDialogTheme);
        builder.setTitle(getString(R.string.dialog_choose_language_title));
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
        // Falls back to index 0, the first entry, when nothing has been stored.
        int selected = SafePreferences.getInt(preferences, "language_local_position", 0);
        languageEntries = getResources().getStringArray(R.array.language_entries);
        builder.setSingleChoiceItems(languageEntries, selected, this);
        return builder.create();
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
