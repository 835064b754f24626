/*
 * Base activity for screens with a toolbar. onCreate fetches the preferences, applies the saved
 * language (falling back to "default"), sets the layout from getContentLayout and builds the
 * toolbar, then calls initViews and initData in that order. The toolbar's up arrow is routed
 * through onBackPressed, so setting showThankYou makes both back paths open ThankYouActivity and
 * finish this screen.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alterel.supercleaner.view.activity.ThankYouActivity;
import com.google.android.ads.nativetemplates.TemplateView;

import smarttool.phonecleaner.phoneoptimizer.R;

import compat.CompatActivity;
import app.prefs.ProviderPreferences;
import app.util.AdsManager;
import app.util.DeviceUtils;
import app.util.SafePreferences;

public abstract class BaseToolbarActivity extends CompatActivity {
	public TemplateView adView;
	public Context context;
	/**
	 * Read by getContentLayout during onCreate, so a subclass must set it before calling
	 * super.onCreate or override getContentLayout.
	 */
	protected int contentLayout;
	protected ProviderPreferences prefs;
	protected Toolbar toolbar;
	protected TextView titleView;
	public boolean showThankYou = false;

	/**
	 * The content layout must contain R.id.toolbar with an R.id.toolbar_title child. The title
	 * text comes from getTitleRes, and the action bar's own title is turned off so only that view
	 * shows it.
	 */
	private void setupToolbar() {
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.titleView = (TextView) this.toolbar.findViewById(R.id.toolbar_title);
		this.titleView.setText(getResources().getString(getTitleRes()));
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The status bar colour is set only on API 21 and up, and only while shouldTintStatusBar
		// returns false, which is its default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !shouldTintStatusBar()) {
			Window window = getWindow();
			// setStatusBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	public int getContentLayout() {
		return this.contentLayout;
	}

	public int getTitleRes() {
		return R.string.app_name;
	}

	public abstract void initViews();

	/**
	 * onCreate does not call this; a subclass calls it after its layout, which must include
	 * R.id.my_native_ads_template, has been set.
	 */
	public void setupAds() {
		this.adView = (TemplateView) findViewById(R.id.my_native_ads_template);
		AdsManager.getInstance(this).showNativeAd(this, this.adView, true);
	}

	public abstract void initData();

	public boolean shouldTintStatusBar() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (this.showThankYou) {
			startActivity(new Intent(this, ThankYouActivity.class));
			finish();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		overridePendingTransition(R.anim.my_anim_fade_in, R.anim.my_anim_fade_out);
		this.prefs = DeviceUtils.getPrefs(this);
		DeviceUtils.setAppLanguage(this, SafePreferences.getString(this.prefs, "my_battery_saver_language", "default"));
		setContentView(getContentLayout());
		setupToolbar();
		this.context = this;
		initViews();
		initData();
	}
}
