/*
 * Runs one app activity inside Robolectric and captures it. It chooses the activity and builds its
 * intent with the given extras. It supplies disk and memory figures from the host, a sticky
 * battery state and a boot-completed broadcast. It then runs each service that the boot starts,
 * starts the activity and waits for posted work. Last, it draws the screen and any showing dialogs
 * into one bitmap, saves it as a PNG and prints the visible texts.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): Robolectric is the Android host. Starts the manifest's launcher
 * activity, or -Dactivity=CLASS with -Dextras=key=value,flag=true; lays it out at a phone size,
 * writes target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // An empty property means the launcher activity is resolved from the manifest.
        String name = System.getProperty("activity", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("The manifest has no launcher activity yet: name one, ./start.sh CLASS");
            }
            // If several activities match the launcher query, the first one returned is used.
            name = found.get(0).activityInfo.name;
        }
        // Items are split on commas and each at its first '=' only, so a value may itself contain
        // '='; items without '=' are skipped, including the empty string when no extras are given;
        // "true" and "false" become booleans and anything else a string, so "count=3" puts the
        // string "3".
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[1].equals("true") || kv[1].equals("false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        // The class is set last, so the intent keeps ACTION_MAIN and, for the launcher case, the
        // category and package set above.
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // The host's part: shared storage is a user's external dir, the data partition reports
        // this machine's disk, and memory this machine's RAM.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        File disk = new File("/");
        // The host's total, free and usable bytes on "/" are divided by ShadowStatFs.BLOCK_SIZE to
        // give the block counts that registerStats takes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // The com.sun subinterface supplies total and free physical memory, which become the
        // reported total and available memory.
        com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = os.getTotalMemorySize();
        memory.availMem = os.getFreeMemorySize();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The device's battery (this machine has none: a stand-in at 80 %, discharging), and the boot
        // that starts the app's service, which the host then runs.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3850).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Polls up to 30 times, 100 ms apart, about 3 s, idling the main looper each time so the
        // boot receivers run and can start a service.
        for (int i = 0; i < 30 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Takes every recorded service start in turn and runs it by creating the service, then
        // calling onStartCommand with flags 0 and start id 1.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
        }
        // visible() attaches the window, so the decor view is laid out at the configured 360x640
        // dp size before it is drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().visible().get();
        // Background work posts its results to the main thread: give it a few seconds.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            // Each pass also runs main-looper work scheduled up to 100 ms ahead, so the 30 passes
            // cover about 3 s.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's pixel size: 720x1280 at xhdpi, which is twice the dp
        // size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        System.out.println("Screen " + name + ":");
        printTexts(root);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that have been dismissed are skipped.
            if (!dialog.isShowing()) continue;
            View view = dialog.getWindow().getDecorView();
            // Each dialog is measured at exactly the screen width and at most its height, then
            // laid out from the origin.
            view.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // Each dialog first dims whatever is already drawn with black at alpha 0x80, about
            // half opacity.
            canvas.drawColor(Color.argb(0x80, 0, 0, 0));
            canvas.save();
            // Centres the dialog vertically: a 400-px dialog on a 1280-px root is drawn 440 px
            // down; save and restore undo the shift before the next dialog.
            canvas.translate(0, (root.getHeight() - view.getMeasuredHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
            System.out.println("Dialog:");
            printTexts(view);
        }
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
