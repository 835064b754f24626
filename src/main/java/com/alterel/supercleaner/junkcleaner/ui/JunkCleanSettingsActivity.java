/*
 * Settings screen for the big-file scan, built on BaseToolbarActivity's layout and title hooks;
 * all binding is done in initData. One item stores the threshold choice as an index into a string
 * array, which JunkCleanActivity reads back when it scans. The other stores six per-type ignore
 * flags as booleans. Each choice is written to preferences the moment it is tapped.
 */
package com.alterel.supercleaner.junkcleaner.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alterel.supercleaner.ui.MySettingItem;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.base.BaseToolbarActivity;
import app.util.SafePreferences;

public class JunkCleanSettingsActivity extends BaseToolbarActivity
{
	/**
	 * Holds whichever dialog was shown last; the threshold listener dismisses it through this
	 * field.
	 */
	AlertDialog dialog;

	private MySettingItem thresholdItem;
	private MySettingItem extensionItem;

	@Override
	public int getContentLayout()
	{
		return R.layout.activity_junk_clean_settings;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.nav_settings;
	}

	@Override
	public void initViews()
	{
	}

	@Override
	public void initData()
	{
		// 大文件扫描阈值
		this.thresholdItem = (MySettingItem) findViewById(R.id.junk_clean_big_file_threshold);
		// The default index of 1 matches the default JunkCleanActivity uses, so both screens agree
		// before anything is saved.
		this.thresholdItem.setDetailText(this.getResources().getStringArray(R.array.junk_clean_big_file_threshold)[SafePreferences.getInt(this.prefs, "key_big_file_threshold", 1)]);
		this.thresholdItem.setOnClickListener(this::showThresholdDialog);

		// 大文件扫描忽略文件扩展名
		this.extensionItem = (MySettingItem) findViewById(R.id.junk_clean_big_file_extension);
		this.extensionItem.setOnClickListener(this::showIgnoreTypeDialog);
	}

	private void showThresholdDialog(View v)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog.Builder mBuilder = builder.setTitle(R.string.junk_clean_setting_big_file_threshold).setSingleChoiceItems(R.array.junk_clean_big_file_threshold, SafePreferences.getInt(this.prefs, "key_big_file_threshold", 1), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 设置选中的项
				SafePreferences.putInt(JunkCleanSettingsActivity.this.prefs, "key_big_file_threshold", which);

				JunkCleanSettingsActivity.this.thresholdItem.setDetailText(JunkCleanSettingsActivity.this.getResources().getStringArray(R.array.junk_clean_big_file_threshold)[which]);
				JunkCleanSettingsActivity.this.dialog.dismiss();
			}
		});

		this.dialog = mBuilder.create();
		this.dialog.show();
	}

	private void showIgnoreTypeDialog(View v)
	{
		// The order here must match both the string array's item order and the indices in
		// getIgnorePreferenceKey, or a checkbox would show or write the wrong flag.
		final boolean[] checked = new boolean[]{SafePreferences.getBoolean(this.prefs, "key_big_file_ignore_image", false), SafePreferences.getBoolean(this.prefs, "key_big_file_ignore_video", false), SafePreferences.getBoolean(this.prefs, "key_big_file_ignore_music", false), SafePreferences.getBoolean(this.prefs, "key_big_file_ignore_document", false), SafePreferences.getBoolean(this.prefs, "key_big_file_ignore_ebook", false), SafePreferences.getBoolean(this.prefs, "key_big_file_ignore_archive", false)};
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog.Builder mBuilder = builder.setTitle(R.string.junk_clean_setting_big_file_ignore_type).setMultiChoiceItems(R.array.junk_clean_big_file_ignore_type, checked, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				// Each tick or untick is saved at once, so dismissing the dialog keeps the changes
				// made so far.
				SafePreferences.putBoolean(JunkCleanSettingsActivity.this.prefs, JunkCleanSettingsActivity.this.getIgnorePreferenceKey(which), isChecked);
			}
		});

		this.dialog = mBuilder.create();
		this.dialog.show();
	}

	/**
	 * Maps a checkbox index 0 to 5 to its preference key. Any other index falls back to the image
	 * key.
	 */
	private String getIgnorePreferenceKey(int which)
	{
		switch (which)
		{
			case 0:
				return "key_big_file_ignore_image";
			case 1:
				return "key_big_file_ignore_video";
			case 2:
				return "key_big_file_ignore_music";
			case 3:
				return "key_big_file_ignore_document";
			case 4:
				return "key_big_file_ignore_ebook";
			case 5:
				return "key_big_file_ignore_archive";
		}

		return "key_big_file_ignore_image";
	}
}
