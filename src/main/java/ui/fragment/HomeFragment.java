/*
 * Drives the home screen. It fills the storage, RAM and CPU-temperature gauges, wires each feature
 * button to its activity, shows a native ad template and auto-advances a feature carousel.
 * Storage-based screens are gated on storage permission, and the rarely-used screen is gated on
 * usage access from Lollipop on. initViews applies the saved language and registers a battery
 * receiver, and loadData binds the views before calling updateStorage and updateCpuAndRam, which
 * need them bound. onResume broadcasts a battery-update request and refreshes, and the receiver's
 * reply stores BatteryInfo and refreshes the gauges again. onDestroyView unregisters the receiver,
 * destroys the ad and stops the carousel timer.
 */
package ui.fragment;

import com.alterel.supercleaner.service.MasterCleanerService;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.alterel.supercleaner.MainActivity;
import com.alterel.supercleaner.deepclean.DeepCleanActivity;
import com.alterel.supercleaner.deepclean.RarelyUsedAppActivity;
import com.alterel.supercleaner.duplicate.FindDuplicateFileActivity;
import com.alterel.supercleaner.junkcleaner.ui.JunkCleanActivity;
import com.alterel.supercleaner.storageanalyze.StorageAnalyzeActivity;
import com.alterel.supercleaner.ui.MyTextView;
import com.alterel.supercleaner.ui.circleprogressbar.CircularProgressView;
import com.alterel.supercleaner.view.activity.AppManagerActivity;
import com.alterel.supercleaner.view.activity.DeviceInfoActivity;
import com.google.android.ads.nativetemplates.TemplateView;

import app.base.BaseContentFragment;
import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;
import app.format.SizeFormatter;
import app.model.BatteryInfo;
import app.ui.FeatureAdapter;
import app.util.AdsManager;
import app.util.DeviceUtils;
import app.util.SafePreferences;
import smarttool.phonecleaner.phoneoptimizer.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator3;

public class HomeFragment extends BaseContentFragment {

    private ImageView mainCircleOuter;
    private ImageView mainCircleRipple;
    private Button cleanButton;

    private LinearLayout ramInfoLayout, cpuInfoLayout;
    private FrameLayout junkCleanButton;
    private RelativeLayout deviceInfoButton, duplicateFilesButton, appManagerButton, rarelyUsedButton,
            analyzeStorageButton, deepCleanButton;
    private MyTextView cpuValue, ramValue;

    private MyTextView storageValueText, storageUsedText, ramFreeText, ramTotalText;
    private MyTextView storageFreeText, storageTotalText;
    private CircularProgressView storageProgress, cpuProgress, ramProgress;

    /**
     * Null until the first battery-changed broadcast arrives, and passed as-is to the device info
     * screen.
     */
    private BatteryInfo batteryInfo;
    private ViewPager2 featurePager;


    /**
     * The outer ring's rotation is started at once with startAnimation, while the ripple below is
     * only attached to its view with setAnimation.
     */
    private void startOuterRotation(){
        RotateAnimation rotateAnimation = DeviceUtils.createRotateAnimation(this.context, 1, 4000);
        mainCircleOuter.startAnimation(rotateAnimation);
    }

    private void startRippleAnimation(){
        Animation rippleAnimation = AnimationUtils.loadAnimation(this.context, R.anim.main_circle_outer_zoom_in);
        mainCircleRipple.setAnimation(rippleAnimation);
    }

    /**
     * Builds the feature carousel in this order: adapter, margins, dot indicator, page
     * transformer, optional scroller swap and then the auto-advance timer. The indicator observes
     * the adapter, so its dots follow changes in the item count.
     */
    private void setupFeaturePager(){
        featurePager = rootView.findViewById(R.id.my_viewpager_main_feature);
        FeatureAdapter adapter = new FeatureAdapter(this.context);
        featurePager.setAdapter(adapter);
        featurePager.addItemDecoration(new MarginItemDecoration(R.dimen.pageMarginAndoffset));
        CircleIndicator3 indicator = rootView.findViewById(R.id.my_viewpager_main_feature_indicator);
        indicator.setViewPager(featurePager);
        adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        featurePager.setOffscreenPageLimit(1);
        // Both dimensions are converted to pixels and truncated separately; for example, 20.5px
        // and 16.5px give 20 + 16 = 36. ZoomPageTransformer moves each page by this amount per
        // unit of page position.
        int offset = (int) getResources().getDimension(R.dimen.pagerOffset) + (int) getResources().getDimension(R.dimen.pageMarginAndoffset);
        featurePager.setPageTransformer(new ZoomPageTransformer(offset));

        // Try to swap in a fixed-duration scroller through reflection
        try {
            // The field is looked up on ViewPager by the name given and then set on featurePager.
            // Any lookup, type or access failure falls into the catch below, and the carousel
            // keeps its own scrolling.
            Field scrollerField = ViewPager.class.getDeclaredField("l");
            scrollerField.setAccessible(true);
            AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(featurePager.getContext(), sInterpolator);

            scrollerField.set(featurePager, scroller);

        }catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e){
            // nothing to do
        }

        // The Handler binds to the calling thread's Looper. Timer tasks run on the Timer's own
        // thread, so posting Update here moves each page change back onto the thread that owns the
        // views.
        final Handler handler = new Handler();

        final Runnable Update = () -> scrollToNextPage(adapter);

        autoScrollTimer = new Timer();
        // The first advance comes after 1500 ms and then one every 5000 ms, the same numbers as
        // scrollPageDelay and scrollPageInterval.
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 1500L, 5000L);
    }

    /**
     * Kept in a field so onDestroyView can cancel it. It is set back to null there, so a later
     * setupFeaturePager starts a new one.
     */
    private Timer autoScrollTimer;
    final long scrollPageDelay = 1500;
    final long scrollPageInterval = 5000;

    /**
     * Wraps around at the end; with 4 pages, the current item 3 equals 4 - 1, so it jumps to 0,
     * and otherwise it moves to current + 1. Both moves are animated.
     */
    private void scrollToNextPage(FeatureAdapter adapter) {
        if (featurePager.getCurrentItem() == adapter.getItemCount() - 1) {
            featurePager.setCurrentItem(0,true);
        } else {
            featurePager.setCurrentItem(featurePager.getCurrentItem()+1,true);
        }
    }



    private void onRamInfoClick(View view){
        startActivity(new Intent(this.context, DeviceInfoActivity.class));
    }

    /**
     * Analyze, deep clean, junk clean and duplicate search all follow this pattern. Without
     * storage permission, they show the explanation dialog instead of launching, and the user must
     * tap again after granting it.
     */
    private void onAnalyzeStorageClick(View view){
        if (!DeviceUtils.hasStoragePermission(context)){
            showStoragePermissionDialog();
        }else{
            Intent intent = new Intent(this.context, StorageAnalyzeActivity.class);
            startActivity(intent);
        }
    }
    private void onRarelyUsedClick(View view){
        // Usage access is only checked on Lollipop and later; below that, the activity opens
        // directly, although loadData also hides this button there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (!DeviceUtils.hasUsageStatsPermission(context)){
                showUsageAccessDialog();
            }else{
                Intent intent = new Intent(this.context, RarelyUsedAppActivity.class);
                startActivity(intent);
            }
        }else{
            Intent intent = new Intent(this.context, RarelyUsedAppActivity.class);
            startActivity(intent);
        }
    }
    private void onDeepCleanClick(View view){
        if (!DeviceUtils.hasStoragePermission(context)){
            showStoragePermissionDialog();
        }else{
            Intent intent = new Intent(this.context, DeepCleanActivity.class);
            startActivity(intent);
        }
    }

    private void onJunkCleanClick(View view){
        if (!DeviceUtils.hasStoragePermission(context)){
            showStoragePermissionDialog();
        }else{
            Intent intent = new Intent(this.context, JunkCleanActivity.class);
            startActivity(intent);
        }
    }

    private void onCpuInfoClick(View view){
        startActivity(new Intent(this.context, DeviceInfoActivity.class));
    }

    /**
     * Same gate and target as onJunkCleanClick, so the big clean button and this tile lead to the
     * same screen.
     */
    private void onJunkCleanButtonClick(View view){
        if (!DeviceUtils.hasStoragePermission(context)){
            showStoragePermissionDialog();
        }else{
            Intent intent = new Intent(this.context, JunkCleanActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Carries the last BatteryInfo the receiver stored, which may still be null if no battery
     * broadcast has arrived yet.
     */
    private void onBatteryInfoClick(View view){
        Intent intent = new Intent(this.context, DeviceInfoActivity.class);
        intent.putExtra("batteryInfo", batteryInfo);
        startActivity(intent);
    }

    private void onDuplicateFilesClick(View view){
        if (!DeviceUtils.hasStoragePermission(context)){
            showStoragePermissionDialog();
        }else{
            Intent intent = new Intent(this.context, FindDuplicateFileActivity.class);
            startActivity(intent);
        }
    }

    private void onAppManagerClick(View view){
        Intent intent = new Intent(this.context, AppManagerActivity.class);
        startActivity(intent);
    }

    private TemplateView adTemplate;
    /**
     * The template is looked up in the hosting activity's layout, not in rootView. When the
     * fragment has no activity, adTemplate stays null, and hideAd and onDestroyView skip it.
     */
    private void loadAdTemplate() {
        if (getActivity()!=null) {
            adTemplate = getActivity().findViewById(R.id.my_native_ads_template);
            AdsManager.getInstance(context).showNativeAd(getActivity(), adTemplate, true);
        }
    }

    public HomeFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_main;
    }

    @Override
    public void initViews() {
        // Applied before any view is bound, with "default" used when the preference is missing.
        DeviceUtils.setAppLanguage(this.context, SafePreferences.getString(this.prefs, "my_battery_saver_language", "default"));
        registerBatteryReceiver();
    }

    @Override
    public void loadData() {
        loadAdTemplate();
        storageFreeText = rootView.findViewById(R.id.tv_total_storage_used);
        storageTotalText = rootView.findViewById(R.id.tv_storage_total_device);

        ramInfoLayout = rootView.findViewById(R.id.main_info_ram);
        ramInfoLayout.setOnClickListener(this::onRamInfoClick);
        analyzeStorageButton = rootView.findViewById(R.id.btn_analyze_storage);
        analyzeStorageButton.setOnClickListener(this::onAnalyzeStorageClick);

        rarelyUsedButton = rootView.findViewById(R.id.btn_show_rarely_used_app);
        rarelyUsedButton.setOnClickListener(this::onRarelyUsedClick);

        deepCleanButton = rootView.findViewById(R.id.btn_deep_clean);
        deepCleanButton.setOnClickListener(this::onDeepCleanClick);

        mainCircleOuter = rootView.findViewById(R.id.main_circle_outer);
        startOuterRotation();

        mainCircleRipple = rootView.findViewById(R.id.main_circle_outer_ripple);
        startRippleAnimation();

        cleanButton = rootView.findViewById(R.id.home_btn_clean);
        cleanButton.setOnClickListener(this::onJunkCleanClick);

        cpuInfoLayout = rootView.findViewById(R.id.main_info_cpu);
        cpuInfoLayout.setOnClickListener(this::onCpuInfoClick);

        junkCleanButton = rootView.findViewById(R.id.btn_junk_clean);
        junkCleanButton.setOnClickListener(this::onJunkCleanButtonClick);

        storageUsedText = rootView.findViewById(R.id.tv_storage_used);
        storageValueText = rootView.findViewById(R.id.storage_progress_value);
        storageProgress = rootView.findViewById(R.id.storage_progress);
        // updateStorage writes to storageFreeText and storageTotalText, bound at the top, and to
        // these three, so all five must be found before this call.
        updateStorage();

        cpuProgress = rootView.findViewById(R.id.main_info_cpu_progress);
        ramProgress = rootView.findViewById(R.id.main_info_ram_progress);
        cpuValue = rootView.findViewById(R.id.main_info_cpu_value);
        ramValue = rootView.findViewById(R.id.main_info_ram_value);
        ramFreeText = rootView.findViewById(R.id.tv_ram_free);
        ramTotalText = rootView.findViewById(R.id.tv_ram_total);
        // updateCpuAndRam needs all six views bound above.
        updateCpuAndRam();

        deviceInfoButton = rootView.findViewById(R.id.btn_show_device_info);
        deviceInfoButton.setOnClickListener(this::onBatteryInfoClick);

        duplicateFilesButton = rootView.findViewById(R.id.btn_find_duplicate_files);
        duplicateFilesButton.setOnClickListener(this::onDuplicateFilesClick);

        appManagerButton = rootView.findViewById(R.id.btn_app_manager);
        appManagerButton.setOnClickListener(this::onAppManagerClick);

        // Hidden below Lollipop, where onRarelyUsedClick would skip the usage-access check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            rarelyUsedButton.setVisibility(View.GONE);
        }

        // Runs last, so the carousel timer starts only after every other view is bound.
        setupFeaturePager();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a fresh battery broadcast, whose reply reaches batteryReceiver and triggers
        // refreshBatteryViews. refreshViews redraws straight away with the current readings.
        Intent intent = new Intent();
        intent.setAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        this.context.sendBroadcast(intent);
        refreshViews();
    }

    BroadcastReceiver batteryReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent!=null && intent.getAction()!=null) {
                // A failure while reading the extra or refreshing is printed and skipped.
                // ACTION_POWER_DISCONNECTED is registered but matches neither branch, and the
                // optimized-battery branch does nothing.
                if (intent.getAction().equals("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                    try {
                        batteryInfo = intent.getParcelableExtra("battery_info_key");
                        refreshBatteryViews();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if (intent.getAction().equalsIgnoreCase("smarttool.phonecleaner.phoneoptimizer.action_optimized_battery")){

                }
            }
        }
    };

    /**
     * Called from initViews, before loadData binds the gauge views. onDestroyView unregisters the
     * receiver with context.unregisterReceiver.
     */
    void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.action_optimized_battery");
        MasterCleanerService.registerAppReceiver(this.context, batteryReceiver, filter);
    }

    private void refreshBatteryViews(){
        updateStorage();
        updateCpuAndRam();
    }

    private void refreshViews(){
        // A non-null junkCleanButton serves as the sign that loadData has already bound the
        // storage views.
        if (junkCleanButton!=null) {
            updateStorage();
        }
        updateCpuAndRam();
    }

    /**
     * Public so the hosting screen can hide the ad; it does nothing before loadAdTemplate has
     * found the template.
     */
    public void hideAd(){
        if (adTemplate!=null){
            adTemplate.setVisibility(View.GONE);
        }

    }

    private void showStoragePermissionDialog(){
        CustomDialog storageDialog = new CustomDialog(this.context);
        // Cancelable, and the left button does nothing, so dismissing the dialog leaves permission
        // unchanged.
        storageDialog.setCancelable(true);
        storageDialog.setTitleVisible(true);
        storageDialog.setTitleResId(R.string.app_name);
        storageDialog.setMessage(getString(R.string.str_junk_clean_read_storage_permission_detail));
        storageDialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // On Android 11 and later, it opens this package's all-files-access settings page
                // and falls back to the general all-files list if that intent can't be started.
                // Earlier versions request WRITE_EXTERNAL_STORAGE through the hosting activity
                // with request code 9999, so the result goes to that activity's permission
                // callback.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        Uri uri = Uri.parse("package:smarttool.phonecleaner.phoneoptimizer");
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivity(intent);
                    }
                } else {
                    ActivityCompat.requestPermissions((MainActivity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9999);
                }
            }
        });

        storageDialog.show();

    }

    /**
     * Not cancelable, with no title and a guide layout added beneath the message. Only the grant
     * button does anything, and it hands off to DeviceUtils.requestUsageAccess.
     */
    private void showUsageAccessDialog(){
        CustomDialog dialog = new CustomDialog(this.context);
        dialog.setCancelable(false);
        dialog.setTitleVisible(false);
        dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
        View contentView = getLayoutInflater().inflate(R.layout.view_battery_master_guide, null);
        dialog.addContentView(contentView);
        dialog.setRightButtonText(R.string.grant_permission);
        dialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                DeviceUtils.requestUsageAccess(context);
            }
        });
        dialog.show();
    }

    private void updateCpuAndRam(){
        float temperature = DeviceUtils.readCpuTemperature();
        // Capped at 100 so both the text and the ring stay within range; for example, a reading of
        // 105.3 is shown as 100.0.
        if (temperature>100){
            temperature=100;
        }
        String temperatureString;
        int tempUnit = SafePreferences.getInt(this.prefs, "temperature_unit", 1);
        // Unit 1, the default, formats Celsius; any other value converts to Fahrenheit. The ring
        // below always uses the truncated Celsius value, so 47.8 becomes 47.
        if (tempUnit ==1){
            temperatureString = String.format(DeviceUtils.getAppLocale(context), "%.1f \u2103", temperature);

        }else{
            temperatureString = String.format(DeviceUtils.getAppLocale(context), "%.1f \u00b0F", DeviceUtils.celsiusToFahrenheit(temperature));
           }

        cpuValue.setText(temperatureString +"\n CPU");
        cpuProgress.setCurrentProgress((int) temperature);

        long totalMem = DeviceUtils.getTotalMemory(this.context);
        long availableMem = DeviceUtils.getAvailableMemory(this.context);
        long usedMem = totalMem - availableMem;

        // The multiplication happens before the division in long arithmetic; with a total of
        // 4,000,000,000 and 1,000,000,000 available, used is 3,000,000,000 and the result is
        // 300,000,000,000 / 4,000,000,000 = 75.
        int percentRam = (int) (usedMem * 100 /totalMem);

        ramValue.setText(percentRam +"%\n RAM");

        ramProgress.setCurrentProgress(percentRam);

        ramFreeText.setText(String.format(DeviceUtils.getAppLocale(context), getString(R.string.junk_clean_free), SizeFormatter.format(context, availableMem)));
        ramTotalText.setText(SizeFormatter.format(context, totalMem));
    }

    private void updateStorage(){

        long availableStorage = DeviceUtils.getAvailableStorage();
        long totalStorage = DeviceUtils.getTotalStorage();
        long usedStorage = totalStorage - availableStorage;

        storageUsedText.setText(SizeFormatter.format(context, usedStorage) + " " + getResources().getString(R.string.used));
        // The cast to double keeps fractions; with 64e9 total and 16e9 available, used is 48e9,
        // giving 75.0. The text below rounds this with %.0f, and the ring gets it against a
        // maximum of 100.
        double usedStoragePercent = ((double) usedStorage) /totalStorage *100;

        storageProgress.setProgress(usedStoragePercent, 100);

        storageValueText.setText(String.format(DeviceUtils.getAppLocale(context), "%.0f",usedStoragePercent));

        storageFreeText.setText(String.format(DeviceUtils.getAppLocale(context), getString(R.string.junk_clean_free), SizeFormatter.format(context, availableStorage)));
        storageTotalText.setText(String.format(DeviceUtils.getAppLocale(context), getString(R.string.junk_clean_total), SizeFormatter.format(context, totalStorage)));
    }

    @Override
    public void onDestroyView() {
        // Releases what this view set up: the receiver from initViews, the native ad and the
        // carousel timer. Cancelling the timer stops posts to a pager whose view is gone.
        super.onDestroyView();
        this.context.unregisterReceiver(batteryReceiver);
        if (adTemplate!=null){
            adTemplate.destroyNativeAd();
        }
        if (autoScrollTimer!=null) {
            autoScrollTimer.cancel();
            autoScrollTimer.purge();
            autoScrollTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Position 0 is the centred page and ±1 are its neighbours. With offset 36, position 1 gives
     * translationX -36 and scaleY 0.75, and position -0.5 gives translationX 18 and scaleY 0.875.
     * Neighbours are pulled inward and shrunk vertically.
     */
    static class ZoomPageTransformer implements ViewPager2.PageTransformer {

        int offset;

        public ZoomPageTransformer(int thisOffset) {
            this.offset = thisOffset;
        }

        @Override
        public void transformPage(View view, float position) {
            view.setTranslationX(-offset * position);
            view.setScaleY(1 - 0.25f * Math.abs(position));
        }
    }

    /**
     * An inner class because it reads the fragment's context; the dimension is converted to pixels
     * and truncated, then applied to both sides of every page.
     */
    class MarginItemDecoration extends RecyclerView.ItemDecoration {
        int margin;

        public MarginItemDecoration(int rId) {
            this.margin = (int) context.getResources().getDimension(rId);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = margin;
            outRect.right = margin;
        }
    }

    /**
     * Both startScroll overloads substitute the fixed duration field, so any duration a caller
     * asks for is replaced with 300 ms and every page move takes the same time.
     */
    static class FixedSpeedScroller extends Scroller {

        private int duration = 300;//Here you can modify the time

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
