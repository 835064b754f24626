/*
 * Shows a device information screen built from several sources. These are Build constants,
 * DeviceUtils and SizeFormatter for memory and storage, display metrics for the screen,
 * /proc/cpuinfo and /sys for the CPU, camera2 for sensor sizes, and a hidden PowerProfile class
 * for battery capacity. initViews registers batteryReceiver and may show a full-screen ad.
 * initData binds every view, fills the static sections once and attaches a GLSurfaceView. The
 * GLSurfaceView's onSurfaceCreated, on the GL thread, reads the GPU vendor, renderer and version
 * and hands them to the UI thread. Battery fields change only when an ACTION_BATTERY_CHANGED_SEND
 * intent arrives; onResume broadcasts ACTION_BATTERY_NEED_UPDATE each time and onDestroy
 * unregisters the receiver.
 */
package com.alterel.supercleaner.view.activity;

import com.alterel.supercleaner.service.MasterCleanerService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.AdsManager;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import app.base.BaseToolbarActivity;

import app.model.BatteryInfo;

import app.format.SizeFormatter;

import d8.TaskLoader;

public class DeviceInfoActivity extends BaseToolbarActivity implements GLSurfaceView.Renderer {
    private final String logTag = "BatteryInfoActivity---";
    TextView modelNameView;
    TextView osVersionView;
    TextView screenSizeTextView;
    TextView storageSizeView;
    TextView memorySizeView;
    TextView manufacturerView;
    TextView brandView;
    TextView modelView;
    TextView serialView;
    TextView memoryView;
    TextView storageView;
    TextView androidVersionView;
    TextView frontCameraView;
    TextView rearCameraView;
    TextView screenSizeView;
    TextView screenResolutionView;
    TextView screenDensityView;
    TextView refreshRateView;
    TextView batteryLevelView;
    TextView batteryStatusView;
    TextView batteryTemperatureView;
    TextView batteryVoltageView;
    TextView batteryFullPowerView;
    TextView batteryCurrentPowerView;
    TextView batteryTechnologyView;
    TextView cpuProcessorView;
    TextView cpuModelView;
    TextView cpuCoreCountView;
    TextView cpuTemperatureView;
    TextView gpuManufacturerView;
    TextView gpuModelView;
    TextView gpuVersionView;
    LinearLayout gpuContainer;
    private GLSurfaceView glSurfaceView;
    /**
     * Passes each BatteryInfo extra to onBatteryInfoUpdate; any exception while reading or showing
     * it is printed and the earlier values stay on screen.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND")) {
                try {
                    BatteryInfo info = intent.getParcelableExtra("battery_info_key");
                    DeviceInfoActivity.this.onBatteryInfoUpdate(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void onSystemInfoUpdate() {
        TaskLoader loader = TaskLoader.getInstance(this);
        // The model name is set from the TaskLoader callback in updateModelName; the other summary
        // fields are set directly below.
        loader.load((result, exception) -> updateModelName(result, exception));
        // SDK_INT is the API level number, so API 30 shows as "Android 30".
        osVersionView.setText(String.format(Locale.US, "Android %d", Build.VERSION.SDK_INT));
        screenSizeTextView.setText(String.format(Locale.US, "%.1f Inch", getScreenSizeInches()));
        storageSizeView.setText(SizeFormatter.format(this, DeviceUtils.getTotalStorage()));
        memorySizeView.setText(SizeFormatter.format(this, DeviceUtils.getTotalMemory(this)));
    }

    private void onDeviceInfoUpdate() {
        manufacturerView.setText(Build.MANUFACTURER);
        brandView.setText(Build.BRAND);
        modelView.setText(Build.MODEL);
        serialView.setText(Build.SERIAL);
        memoryView.setText(SizeFormatter.format(this, DeviceUtils.getTotalMemory(this)));
        storageView.setText(SizeFormatter.format(this, DeviceUtils.getTotalStorage()));
        androidVersionView.setText(String.format(Locale.US, "Android %d", Build.VERSION.SDK_INT));
        // The camera2 API used by getCameraMegapixels exists from Lollipop on. Earlier versions
        // hide both camera rows, which casts each camera text view's parent to LinearLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onCameraInfoUpdate();
        } else {
            ((LinearLayout) frontCameraView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) rearCameraView.getParent()).setVisibility(View.GONE);
        }
    }

    private void onScreenInfoUpdate() {
        screenSizeView.setText(String.format(Locale.US, "%.1f Inch", getScreenSizeInches()));
        screenResolutionView.setText(String.format(Locale.US, "%d x %d", DeviceUtils.getScreenWidth(this), DeviceUtils.getScreenHeight(this)));
        screenDensityView.setText(String.valueOf(getScreenDensity()));
        // Refresh rate of the default display, e.g. 60.0 Hz.
        float refreshRate = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
        refreshRateView.setText(String.format(Locale.US, "%.1f Hz", refreshRate));
    }

    /**
     * Runs once from initData; the CPU temperature is written again on each battery update.
     */
    private void onCpuInfoUpdate() {
        cpuTemperatureView.setText(String.format(DeviceUtils.getAppLocale(this), "%.1f \u2103", DeviceUtils.readCpuTemperature()));
        cpuCoreCountView.setText(String.valueOf(getCpuCoreCount()));
        String[] cpuInfo = getCpuInfo();
        // Index 0 holds the first word after the first line's colon and index 1 the Hardware
        // value; either stays empty when not found.
        cpuProcessorView.setText(cpuInfo[0]);
        cpuModelView.setText(cpuInfo[1]);
    }

    private void onCameraInfoUpdate() {
        try {
            // Index 0 is the larger sensor and index 1 the smaller, so the front row shows the
            // smaller value; only that value goes through DeviceUtils.round before formatting.
            float[] megapixels = getCameraMegapixels();
            frontCameraView.setText(String.format(Locale.US, "%.1f MP", DeviceUtils.round(megapixels[1], 1)));
            rearCameraView.setText(String.format(Locale.US, "%.1f MP", megapixels[0]));
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ((LinearLayout) frontCameraView.getParent()).setVisibility(View.GONE);
            ((LinearLayout) rearCameraView.getParent()).setVisibility(View.GONE);
        }
    }

    private void onBatteryInfoUpdate(BatteryInfo info) {
        int temperature = info.temperature;
        int voltage = info.voltage;
        String technology = info.technology;
        // The health code, not the charge status, selects this text.
        String status = getBatteryStatusText(info.health);
        batteryStatusView.setText(status);
        // The unit preference defaults to 1; the two returned parts are joined with no separator.
        String[] temperatureParts = DeviceUtils.getTemperatureText(temperature, SafePreferences.getInt(this.prefs, "temperature_unit", 1));
        String temperatureText = temperatureParts[0] + temperatureParts[1];
        batteryTemperatureView.setText(temperatureText);
        // Voltage is divided by 1000 and cut to four characters, not rounded: 4199 gives "4.199"
        // and shows "4.19 V", while 3800 gives "3.8" and shows "3.8 V".
        String voltageText = Float.toString((float) voltage / 1000);
        String text = voltageText.substring(0, Math.min(4, voltageText.length())) + " V";
        batteryVoltageView.setText(text);
        int fullPower = getBatteryCapacity();
        // Integer arithmetic truncates, e.g. level 57 with 4000 mAh gives 228000 / 100 = 2280.
        int currentPower = info.level * fullPower / 100;
        batteryFullPowerView.setText(fullPower + " mAH");
        batteryCurrentPowerView.setText(currentPower + " mAH");
        batteryTechnologyView.setText(technology);
        batteryLevelView.setText(info.level + "%");
        // The CPU temperature is re-read on every battery broadcast, so it tracks along with the
        // battery fields.
        String cpuTemp = String.format(DeviceUtils.getAppLocale(this), "%.1f \u2103", DeviceUtils.readCpuTemperature());
        cpuTemperatureView.setText(cpuTemp);
    }

    private String getBatteryStatusText(int status) {
        int resId;
        // Any health value without its own case maps to the unknown text.
        switch (status) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                resId = R.string.device_battery_info_status_cold;
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                resId = R.string.device_battery_info_status_dead;
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                resId = R.string.device_battery_info_status_good;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                resId = R.string.device_battery_info_status_overheat;
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                resId = R.string.device_battery_info_status_over_voltage;
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                resId = R.string.device_battery_info_status_unspecified_failure;
                break;
            default:
                resId = R.string.device_battery_info_status_unknown;
                break;
        }
        return getString(resId);
    }

    /**
     * Divides the pixel width and height by the display's x and y dpi and takes the diagonal in
     * inches.
     */
    private double getScreenSizeInches() {
        int width, height;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
            width = point.x;
            height = point.y;
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        double widthInches = width / (double) displayMetrics.xdpi;
        double heightInches = height / (double) displayMetrics.ydpi;
        // E.g. 1080 x 2340 at 400 dpi both ways gives 2.7 and 5.85 inches, and sqrt(7.29 +
        // 34.2225) ≈ 6.44, shown as "6.4 Inch".
        return DeviceUtils.round(Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0)), 1);
    }

    /**
     * Ignores the exception argument and shows result.modelName; describe() is called on the
     * result before the text is set.
     */
    private void updateModelName(TaskLoader.TaskResult result, Exception exception) {
        String modelCode = result.modelCode;
        String modelName = result.modelName;
        result.describe();
        modelNameView.setText(modelName);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_device_info;
    }

    @Override
    public int getTitleRes() {
        return R.string.nav_device_info;
    }

    @Override
    public void initViews() {
        // Registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_CHANGED_SEND");
        MasterCleanerService.registerAppReceiver(this, this.batteryReceiver, filter);
        DeviceUtils.recordFeatureUse(this);
        // The usage counter defaults to 1, so the full-screen ad is requested only once the stored
        // count exceeds 1.
        int totalTimeUseApp = SafePreferences.getInt(this.prefs, "total_time_use_app", 1);
        if (totalTimeUseApp > 1) {
            AdsManager adsManager = AdsManager.getInstance(this);
            adsManager.showAdsFull(this);
        }
    }

    @Override
    public void initData() {
        modelNameView = findViewById(R.id.tv_device_model);
        osVersionView = findViewById(R.id.tv_device_android_version);
        screenSizeTextView = findViewById(R.id.tv_screen_size);
        storageSizeView = findViewById(R.id.tv_storage_size);
        memorySizeView = findViewById(R.id.tv_memory_size);
        manufacturerView = findViewById(R.id.device_info_manufacturer);
        brandView = findViewById(R.id.device_info_brand);
        modelView = findViewById(R.id.device_info_model);
        serialView = findViewById(R.id.device_info_serial);
        memoryView = findViewById(R.id.device_info_memory);
        storageView = findViewById(R.id.device_info_storage);
        androidVersionView = findViewById(R.id.device_info_android_version);
        frontCameraView = findViewById(R.id.device_info_front_camera);
        rearCameraView = findViewById(R.id.device_info_rear_camera);
        screenSizeView = findViewById(R.id.device_info_screen_size);
        screenResolutionView = findViewById(R.id.device_info_screen_resolution);
        screenDensityView = findViewById(R.id.device_info_screen_density);
        refreshRateView = findViewById(R.id.device_info_screen_refresh_rate);
        batteryLevelView = findViewById(R.id.device_battery_info_field_detail_current_level);
        batteryStatusView = findViewById(R.id.device_battery_info_field_detail_status);
        batteryTemperatureView = findViewById(R.id.device_battery_info_field_detail_temperature);
        batteryVoltageView = findViewById(R.id.device_battery_info_field_detail_voltage);
        batteryFullPowerView = findViewById(R.id.device_battery_info_field_detail_full_power);
        batteryCurrentPowerView = findViewById(R.id.device_battery_info_field_detail_current_power);
        batteryTechnologyView = findViewById(R.id.device_battery_info_field_detail_technology);
        cpuProcessorView = findViewById(R.id.device_info_cpu_processor);
        cpuModelView = findViewById(R.id.device_info_cpu_model);
        cpuCoreCountView = findViewById(R.id.device_info_cpu_number_core);
        cpuTemperatureView = findViewById(R.id.device_info_cpu_temperature);
        gpuManufacturerView = findViewById(R.id.device_info_gpu_manufacturer);
        gpuModelView = findViewById(R.id.device_info_gpu_model);
        gpuVersionView = findViewById(R.id.device_info_gpu_version);
        gpuContainer = findViewById(R.id.gpu_surface_view);
        // A temporary GL surface is needed to read the GPU strings in onSurfaceCreated.
        glSurfaceView = new GLSurfaceView(this);
        // The renderer is set before the view joins the hierarchy; once its surface exists,
        // onSurfaceCreated runs on the GL thread.
        glSurfaceView.setRenderer(this);
        gpuContainer.addView(glSurfaceView);
        // These sections are filled once; the battery section waits for batteryReceiver.
        onSystemInfoUpdate();
        onDeviceInfoUpdate();
        onScreenInfoUpdate();
        onCpuInfoUpdate();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language, or "default" when none is saved.
        String language = SafePreferences.getString(this.prefs, "my_battery_saver_language", "default");
        DeviceUtils.setAppLanguage(this, language);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initViews.
        unregisterReceiver(this.batteryReceiver);
        if (adView != null) {
            adView.destroyNativeAd();
        }
    }

    /**
     * Nothing is drawn; the surface only provides a GL context for onSurfaceCreated.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent();
        intent.setAction("smarttool.phonecleaner.phoneoptimizer.ACTION_BATTERY_NEED_UPDATE");
        sendBroadcast(intent);
    }

    /**
     * Nothing to do on resize.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // glGetString needs the current GL context, so the strings are read here on the GL thread.
        // The views are then updated through runOnUiThread, which also hides the surface.
        String vendor = gl.glGetString(GL10.GL_VENDOR);
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        String version = gl.glGetString(GL10.GL_VERSION);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                glSurfaceView.setVisibility(View.GONE);
                gpuManufacturerView.setText(vendor);
                gpuModelView.setText(renderer);
                gpuVersionView.setText(version);
            }
        });
    }

    /**
     * E.g. 4000 x 3000 pixels gives 12.0; the product is formed in int before the division.
     */
    public float toMegapixels(int width, int height) {
        return (width * height) / 1000000.0f;
    }

    // Reads the design capacity through the hidden PowerProfile class; falls back to 2000 mAh.
    public int getBatteryCapacity() {
        // Two separate tries: if the constructor fails, powerProfile stays null, the invoke below
        // throws too, and the 2000 default is returned.
        Object powerProfile = null;
        int capacity = 2000;
        try {
            Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getAveragePower returns a boxed Double that is unboxed and truncated, e.g. 4000.0
            // becomes 4000.
            capacity = (int) (double) (Double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return capacity;
    }

    // Returns the larger sensor first, the smaller second.
    public float[] getCameraMegapixels() throws CameraAccessException {
        float frontMegapixels;
        float rearMegapixels;
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        // Only the first two ids are read; index 0 goes into the rear variables and index 1 into
        // the front ones until the swap below.
        String[] cameraIds = manager.getCameraIdList();
        CameraCharacteristics rearCharacteristics = manager.getCameraCharacteristics(cameraIds[0]);
        int width = rearCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth();
        int height = rearCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight();
        rearMegapixels = toMegapixels(width, height);
        CameraCharacteristics frontCharacteristics = manager.getCameraCharacteristics(cameraIds[1]);
        width = frontCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getWidth();
        height = frontCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE).getHeight();
        frontMegapixels = toMegapixels(width, height);
        // Orders by size regardless of facing: ids giving 8 and 12 MP are returned as {12, 8}.
        if (rearMegapixels < frontMegapixels) {
            float temp = frontMegapixels;
            frontMegapixels = rearMegapixels;
            rearMegapixels = temp;
        }
        return new float[]{rearMegapixels, frontMegapixels};
    }

    public String[] getCpuInfo() {
        // Both entries start empty, so the caller gets strings to display even when the file
        // cannot be read.
        String[] cpuInfo = {"", ""};
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fileReader);
            // Splits the first line at the colon and following whitespace and keeps the first word
            // of the value, e.g. "Processor : AArch64 Processor rev 4" gives "AArch64".
            String[] headerParts = br.readLine().split(":\\s+", 2);
            if (headerParts.length >= 2) {
                cpuInfo[0] = headerParts[1].split(" ")[0];
            }
            String line;
            while ((line = br.readLine()) != null) {
                // Takes the value of the first line containing "Hardware" and stops reading.
                if (line.contains("Hardware")) {
                    String[] hardwareParts = line.split(":\\s+", 2);
                    cpuInfo[1] = hardwareParts[1];
                    break;
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuInfo;
    }

    public float getScreenDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Scale factor relative to 160 dpi, e.g. 2.75 on a 440 dpi screen.
        return displayMetrics.density;
    }

    public int getCpuCoreCount() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            FileFilter cpuFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String path = pathname.getName();
                    // Pattern.matches needs the whole name to match, so only cpu0 to cpu9 are
                    // counted, and names like cpufreq or cpu10 are not.
                    if (Pattern.matches("cpu[0-9]", path)) {
                        return true;
                    }
                    return false;
                }
            };
            File[] files = dir.listFiles(cpuFilter);
            return files.length;
        } catch (Exception e) {
            // If listing fails, e.g. listFiles returns null and the length access throws, the
            // runtime's processor count is used instead.
            return Runtime.getRuntime().availableProcessors();
        }
    }
}
