package app.cleaner;

import android.content.Intent;

import com.alterel.supercleaner.view.activity.BatterySettingActivity;

import app.base.BaseContentFragment;
import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * The smart page: what smart charging does, and a button to its settings.
 */
public class CleanerFragment extends BaseContentFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_cleaner;
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.btn_smart_charging).setOnClickListener(
                v -> startActivity(new Intent(context, BatterySettingActivity.class)));
    }

    @Override
    public void loadData() {
    }
}
