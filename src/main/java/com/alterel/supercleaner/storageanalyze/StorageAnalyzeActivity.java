/*
 * Shows how external storage splits across file categories in a donut chart, with a size label for
 * each category. initData fills the free and total labels. scanStorage then walks the external
 * storage tree on a background thread, summing file lengths into six size fields by
 * FileCategory.categoryOf. When the walk ends without interruption, updateUi runs on the main
 * thread: it turns the sums into percentages of used storage, builds seven slices with app data as
 * the remainder, sets up the chart and fills the labels. Tapping a slice highlights the matching
 * legend row, and three buttons open the junk clean, deep clean and app manager screens.
 */
package com.alterel.supercleaner.storageanalyze;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.File;
import java.util.ArrayList;

import app.base.BaseToolbarActivity;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import app.format.SizeFormatter;

import filetype.FileCategory;

import smarttool.phonecleaner.phoneoptimizer.R;

public class StorageAnalyzeActivity extends BaseToolbarActivity implements OnChartValueSelectedListener{
	private final String logTag = "StorageAnalyzeActivity---";
	private PieChart pieChart;
	/**
	 * The six size fields are byte totals written only by the scan thread and read on the main
	 * thread after runOnUiThread; nothing resets them.
	 */
	private long videoSize;
	private long imageSize;
	private long audioSize;
	private long documentSize;
	private long apkSize;
	private long otherSize;
	private TextView videoValue;
	private TextView imageValue;
	private TextView audioValue;
	private TextView documentValue;
	private TextView apkValue;
	private TextView appDataValue;
	private TextView otherValue;
	private TextView totalUsedView;
	private PieDataSet dataSet;
	private PieData pieData;
	/**
	 * A category whose truncated percent is 0 or less gets this value so its slice stays visible.
	 * The chart uses percent values, so slices are scaled to their actual sum even when it passes
	 * 100.
	 */
	private final int minSlicePercent = 3;
	/**
	 * Entry order must match the color order in setupChart and the labels matched in
	 * onValueSelected.
	 */
	private ArrayList<PieEntry> sliceEntries;
	private MyButton cleanButton;
	private MyButton deepCleanButton;
	private MyButton appDetailsButton;
	private MyTextView usedText;
	private MyTextView totalText;
	/**
	 * Created once in scanStorage; onDestroy interrupts it if it is still running.
	 */
	private Thread scanThread;
	private LottieAnimationView loadingAnimation;

	@Override
	public int getContentLayout() {
		return R.layout.activity_storage_analyze;
	}

	@Override
	public int getTitleRes() {
		return R.string.storage_analyze;
	}

	@Override
	public void initViews() {
		DeviceUtils.recordFeatureUse(this);
	}

	@Override
	public void initData() {
		setupAds();
		usedText = findViewById(R.id.tv_storage_used);
		totalText = findViewById(R.id.tv_storage_total);
		totalUsedView = findViewById(R.id.tv_total_storage);
		videoValue = findViewById(R.id.tv_video_value);
		imageValue = findViewById(R.id.tv_image_value);
		audioValue = findViewById(R.id.tv_audio_value);
		documentValue = findViewById(R.id.tv_document_value);
		apkValue = findViewById(R.id.tv_apk_value);
		appDataValue = findViewById(R.id.tv_system_app_data_value);
		otherValue = findViewById(R.id.tv_other_value);

		// Holds the available storage figure, which fills the free label.
		long usedSize = DeviceUtils.getAvailableStorage();
		long totalSize = DeviceUtils.getTotalStorage();
		usedText.setText(String.format(
				DeviceUtils.getAppLocale(this),
				getString(R.string.junk_clean_free),
				SizeFormatter.format(this, usedSize)
		));
		totalText.setText(String.format(
				DeviceUtils.getAppLocale(this),
				getString(R.string.junk_clean_total),
				SizeFormatter.format(this, totalSize)
		));

		pieChart = findViewById(R.id.chart_storage_analyze);
		pieChart.setNoDataText("");

		// updateUi reaches the main thread through runOnUiThread only after initData returns, so
		// loadingAnimation, assigned below, is set by the time it is used.
		scanStorage();

		cleanButton = findViewById(R.id.storage_analyze_btn_clean);
		cleanButton.setOnClickListener(this::onCleanClick);
		deepCleanButton = findViewById(R.id.storage_analyze_btn_go_to_deep_clean);
		deepCleanButton.setOnClickListener(this::onDeepCleanClick);
		appDetailsButton = findViewById(R.id.storage_analyze_btn_go_to_app_details);
		appDetailsButton.setOnClickListener(this::onAppDetailsClick);
		loadingAnimation = findViewById(R.id.anim_loading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.setAppLanguage(this,
				SafePreferences.getString(prefs, "my_battery_saver_language", "default")
		);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroyNativeAd();
		}
		// Interruption makes scanDirectory stop descending and makes run skip the UI update.
		if (scanThread != null && scanThread.isAlive()) {
			scanThread.interrupt();
		}
	}

	private void scanStorage() {
		File rootDir = Environment.getExternalStorageDirectory();
		if (rootDir != null) {
			// The root is depth 0, and directories up to depth 10 are listed, so files as deep as
			// 11 levels below the root are counted.
			final int maxScanDepth = 10;
			Runnable r = new Runnable() {
				private void updateUi() {
					startLoadingAnimations();
					sliceEntries = new ArrayList<>();

					// Used storage is total minus available; every percent below is relative to
					// it, not to the scanned sum.
					long totalUsedSize = DeviceUtils.getTotalStorage() - DeviceUtils.getAvailableStorage();

					// Integer division truncates. For example, 1.5e9 bytes of video with 1e10 used
					// gives 1.5e11 / 1e10 = 15.
					final int videoSegmentPercent = (int) ((100 * videoSize) / totalUsedSize);
					final int imageSegmentPercent = (int) ((100 * imageSize) / totalUsedSize);
					final int audioSegmentPercent = (int) ((100 * audioSize) / totalUsedSize);
					final int documentSegmentPercent = (int) ((100 * documentSize) / totalUsedSize);
					final int apkSegmentPercent = (int) ((100 * apkSize) / totalUsedSize);
					final int otherSegmentPercent = (int) ((100 * otherSize) / totalUsedSize);
					// A percent, not bytes: the share of used storage the scan did not account
					// for. Because each of the six percents drops up to 1 point to truncation,
					// this remainder can be up to 6 points high. If the scanned sums exceed used
					// storage, it falls to zero or below and gets the minimum.
					final int appDataSize = 100 - videoSegmentPercent - imageSegmentPercent - audioSegmentPercent - documentSegmentPercent - apkSegmentPercent - otherSegmentPercent;

					sliceEntries.add(new PieEntry(videoSegmentPercent > 0 ? videoSegmentPercent : minSlicePercent, "video"));
					sliceEntries.add(new PieEntry(imageSegmentPercent > 0 ? imageSegmentPercent : minSlicePercent, "image"));
					sliceEntries.add(new PieEntry(audioSegmentPercent > 0 ? audioSegmentPercent : minSlicePercent, "audio"));
					sliceEntries.add(new PieEntry(documentSegmentPercent > 0 ? documentSegmentPercent : minSlicePercent, "document"));
					sliceEntries.add(new PieEntry(apkSegmentPercent > 0 ? apkSegmentPercent : minSlicePercent, "apk"));
					sliceEntries.add(new PieEntry(appDataSize > 0 ? appDataSize : minSlicePercent, "appdata"));
					sliceEntries.add(new PieEntry(otherSegmentPercent > 0 ? otherSegmentPercent : minSlicePercent, "other"));

					setupChart();
					updateStorageLabels();
				}

				private void scanDirectory(File file, int currentDepth) {
					// onDestroy interrupts the scan, which then stops and leaves the screen alone.
					if (file != null && file.exists() && currentDepth <= maxScanDepth && !Thread.currentThread().isInterrupted()) {
						File[] allFiles = file.listFiles();
						// listFiles returns null for an unreadable directory or an I/O error,
						// which skips that directory.
						if (allFiles == null) {
							return;
						}
						for (File currentFile : allFiles) {
							if (currentFile != null) {
								// Anything that is not a regular file is treated as a directory.
								// For a non-directory, listFiles returns null and the call returns
								// at once.
								if (currentFile.isFile()) {
									String path = currentFile.getPath();
									// 0 image, 1 audio, 2 video, 3 document, 4 apk, anything else other
									int category = FileCategory.categoryOf(path);
									switch (category) {
										case 1:
											audioSize += currentFile.length();
											break;
										case 0:
											imageSize += currentFile.length();
											break;
										case 2:
											videoSize += currentFile.length();
											break;
										case 3:
											documentSize += currentFile.length();
											break;
										case 4:
											apkSize += currentFile.length();
											break;
										default:
											otherSize += currentFile.length();
									}
								} else {
									// Checking depth here as well saves a call that would fail the
									// depth test at entry anyway.
									if (currentDepth < maxScanDepth) {
										scanDirectory(currentFile, currentDepth + 1);
									}
								}
							}
						}
					}
				}

				@Override
				public void run() {
					scanDirectory(rootDir, 0);
					if (!Thread.currentThread().isInterrupted())
						runOnUiThread(this::updateUi);
				}
			};
			// scanStorage is called only once, from initData, so a single thread is built and
			// started.
			if (scanThread == null) {
				scanThread = new Thread(r);
			}
			scanThread.start();
		}

	}

	private void setupChart() {
		dataSet = new PieDataSet(sliceEntries, "");
		dataSet.setDrawIcons(false);
		dataSet.setSliceSpace(2f);
		pieData = new PieData(dataSet);
		// Colors follow the slice order: video, image, audio, document, apk, app data, other.
		dataSet.setColors(getResources().getColor(R.color.storage_video),
				getResources().getColor(R.color.storage_image),
				getResources().getColor(R.color.storage_audio),
				getResources().getColor(R.color.storage_document),
				getResources().getColor(R.color.storage_apk),
				getResources().getColor(R.color.storage_app_data),
				getResources().getColor(R.color.storage_other)
		);
		// Passing null clears any highlight from an earlier selection.
		pieChart.highlightValues(null);
		pieChart.setUsePercentValues(true);
		pieChart.getDescription().setEnabled(false);
		pieChart.setExtraOffsets(0, 0, 0, 0);
		pieChart.setDragDecelerationFrictionCoef(0.95f);
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(getResources().getColor(R.color.localWhite));
		pieChart.setHoleRadius(70f);
		pieChart.setTransparentCircleRadius(70f);
		pieChart.setDrawCenterText(false);
		pieChart.setDrawEntryLabels(false);
		pieChart.setRotationAngle(0);
		pieChart.setRotationEnabled(false);
		pieChart.setHighlightPerTapEnabled(true);
		pieChart.setOnChartValueSelectedListener(this);
		Legend legend = pieChart.getLegend();
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		legend.setOrientation(Legend.LegendOrientation.VERTICAL);
		legend.setDrawInside(false);
		legend.setEnabled(false);

		// Data is attached 300 ms later on the main looper, then animated along Y over 800 ms.
		new Handler(Looper.getMainLooper()).postDelayed(() -> applyChartData(), 300);
	}

	private void applyChartData() {
		pieChart.setData(pieData);
		pieChart.animateY(800);
	}

	private void onCleanClick(View v) {
		startActivity(new Intent(this, JunkCleanActivity.class));
	}

	private void onDeepCleanClick(View v) {
		startActivity(new Intent(this, DeepCleanActivity.class));
	}

	private void onAppDetailsClick(View v) {
		startActivity(new Intent(this, AppManagerActivity.class));
	}

	@Override
	public void onNothingSelected() {
		clearLegendBackgrounds();
	}

	/**
	 * Each value view's parent is cast to LinearLayout; resource 0 removes that row's background.
	 */
	private void clearLegendBackgrounds() {
		((LinearLayout) videoValue.getParent()).setBackgroundResource(0);
		((LinearLayout) imageValue.getParent()).setBackgroundResource(0);
		((LinearLayout) audioValue.getParent()).setBackgroundResource(0);
		((LinearLayout) documentValue.getParent()).setBackgroundResource(0);
		((LinearLayout) apkValue.getParent()).setBackgroundResource(0);
		((LinearLayout) appDataValue.getParent()).setBackgroundResource(0);
		((LinearLayout) otherValue.getParent()).setBackgroundResource(0);
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		clearLegendBackgrounds();
		PieEntry pe = (PieEntry) e;
		String label = pe.getLabel();
		TextView valueToHighlight;
		// Labels must match those given to the PieEntry objects in updateUi; an unknown label
		// leaves every row cleared.
		switch (label) {
			case "video":
				valueToHighlight = videoValue;
				break;
			case "image":
				valueToHighlight = imageValue;
				break;
			case "audio":
				valueToHighlight = audioValue;
				break;
			case "document":
				valueToHighlight = documentValue;
				break;
			case "apk":
				valueToHighlight = apkValue;
				break;
			case "appdata":
				valueToHighlight = appDataValue;
				break;
			case "other":
				valueToHighlight = otherValue;
				break;
			default:
				return;
		}
		((LinearLayout) valueToHighlight.getParent()).setBackgroundResource(R.drawable.bg_section_selected);
	}

	/**
	 * The app data size is used storage minus the six scanned sums. For example, 10 GB used with 7
	 * GB scanned shows 3 GB, and it goes negative if the scan finds more than used.
	 */
	private void updateStorageLabels() {
		long totalStorageUsedSize = DeviceUtils.getTotalStorage() - DeviceUtils.getAvailableStorage();
		totalUsedView.setText(SizeFormatter.format(this, totalStorageUsedSize));
		findViewById(R.id.tv_total_storage_used).setVisibility(View.VISIBLE);
		videoValue.setText(SizeFormatter.format(this, videoSize));
		imageValue.setText(SizeFormatter.format(this, imageSize));
		audioValue.setText(SizeFormatter.format(this, audioSize));
		documentValue.setText(SizeFormatter.format(this, documentSize));
		apkValue.setText(SizeFormatter.format(this, apkSize));
		otherValue.setText(SizeFormatter.format(this, otherSize));
		long appStorageSize = totalStorageUsedSize - videoSize - imageSize - audioSize - documentSize - apkSize - otherSize;
		appDataValue.setText(SizeFormatter.format(this, appStorageSize));
	}

	/**
	 * Runs at the start of updateUi: it replaces the Lottie view's own animation with a zoom-out
	 * and stops the shimmer placeholder on each category row.
	 */
	private void startLoadingAnimations() {
		Animation myFadeOutAnimation = AnimationUtils.loadAnimation(StorageAnalyzeActivity.this, R.anim.anim_object_zoom_out);
		loadingAnimation.cancelAnimation();
		loadingAnimation.startAnimation(myFadeOutAnimation);
		((ShimmerLayout) findViewById(R.id.shimmer_video)).stopShimmerAnimation();
		((ShimmerLayout) findViewById(R.id.shimmer_image)).stopShimmerAnimation();
		((ShimmerLayout) findViewById(R.id.shimmer_audio)).stopShimmerAnimation();
		((ShimmerLayout) findViewById(R.id.shimmer_document)).stopShimmerAnimation();
		((ShimmerLayout) findViewById(R.id.shimmer_apks)).stopShimmerAnimation();
		((ShimmerLayout) findViewById(R.id.shimmer_app_and_data)).stopShimmerAnimation();
		((ShimmerLayout) findViewById(R.id.shimmer_other)).stopShimmerAnimation();
	}
}
