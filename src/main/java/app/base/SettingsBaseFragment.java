/*
 * Base settings fragment that keeps the attached activity and its resources and builds
 * SettingsItem rows of three kinds: a label-only row, a label-and-detail row, and an add-mode row
 * that carries R.string.mode_add_new and the add icon.
 */
package app.base;

import android.app.Activity;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import smarttool.phonecleaner.phoneoptimizer.R;

import ui.SettingsItem;

public abstract class SettingsBaseFragment extends Fragment {
	/**
	 * Both fields stay null until onAttach runs, so subclasses must not read them before the
	 * fragment is attached.
	 */
	protected Activity activity = null;
	protected Resources resources = null;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Each create method calls requireContext, so it throws IllegalStateException while the
	 * fragment is not attached.
	 */
	protected SettingsItem createLabelItem(String label) {
		SettingsItem settingsItem = new SettingsItem(requireContext());
		settingsItem.setLabel(label);
		settingsItem.setDetailVisible(8);
		return settingsItem;
	}

	protected SettingsItem createDetailItem(String label, String detail) {
		SettingsItem settingsItem = new SettingsItem(requireContext());
		settingsItem.setLabel(label);
		settingsItem.setDetail(detail);
		settingsItem.setArrowVisible(4);
		return settingsItem;
	}

	protected SettingsItem createAddModeItem() {
		SettingsItem settingsItem = new SettingsItem(requireContext());
		settingsItem.setLabel(getResources().getString(R.string.mode_add_new));
		settingsItem.setDetailVisible(8);
		settingsItem.setIcon(R.drawable.ic_add_mode);
		settingsItem.setArrowVisible(8);
		return settingsItem;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.resources = activity.getResources();
	}
}
