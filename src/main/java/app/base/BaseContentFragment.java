/*
 * Base fragment that inflates a layout chosen by the subclass and runs setup in a fixed order.
 * onCreateView stores the context and preferences, applies the saved language and inflates
 * getLayoutId(). onViewCreated, which Android calls afterwards, then runs initViews before
 * loadData, so both can use context, prefs and rootView.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import app.util.SafePreferences;

public abstract class BaseContentFragment extends Fragment {
	protected Context context;
	public ProviderPreferences prefs;
	protected View rootView;

	public abstract int getLayoutId();

	public abstract void initViews();

	public abstract void loadData();

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		initViews();
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		this.context = requireContext();
		this.prefs = DeviceUtils.getPrefs(this.context);
		DeviceUtils.setAppLanguage(this.context, SafePreferences.getString(this.prefs, "my_battery_saver_language", "default"));
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
		return this.rootView;
	}
}
