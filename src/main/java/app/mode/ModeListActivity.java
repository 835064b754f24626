/*
 * Rebuilds its rows from the stored modes each time the fragment resumes: one row per mode name,
 * followed by one row for adding a mode. Every row opens NewModeActivity. The is_mode_add extra
 * tells it whether to add a mode or edit one, and an edit row also passes the mode's name under
 * key.
 */
package app.mode;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.supercleaner.mode.NewModeActivity;

import app.base.BaseContentFragment;
import smarttool.phonecleaner.phoneoptimizer.R;
import w4.ModeStore;

/**
 * The saver-mode page: the stored modes, each opening its editor, and a row to add one.
 */
public class ModeListActivity extends BaseContentFragment {
    private LinearLayout modeList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mode_list;
    }

    @Override
    public void initViews() {
        modeList = rootView.findViewById(R.id.mode_list);
    }

    @Override
    public void loadData() {
        // loadData runs on every resume, so the old rows are cleared first; without this, rows
        // would pile up.
        modeList.removeAllViews();
        for (String name : ModeStore.getAllModes().keySet()) {
            addRow(name, R.drawable.mode_on, new Intent(context, NewModeActivity.class)
                    .putExtra("is_mode_add", false).putExtra("key", name));
        }
        // The add row is placed after all the mode rows, so it always comes last.
        addRow(getString(R.string.mode_add_new), R.drawable.ic_add_mode,
                new Intent(context, NewModeActivity.class).putExtra("is_mode_add", true));
    }

    private void addRow(String name, int icon, Intent editor) {
        View row = getLayoutInflater().inflate(R.layout.item_mode, modeList, false);
        ((ImageView) row.findViewById(R.id.mode_icon)).setImageResource(icon);
        ((TextView) row.findViewById(R.id.mode_name)).setText(name);
        // Each row keeps its own Intent, built once when the row is made.
        row.setOnClickListener(v -> startActivity(editor));
        modeList.addView(row);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here shows a mode that was added or renamed in the editor as soon as the user
        // returns.
        loadData();
    }
}
