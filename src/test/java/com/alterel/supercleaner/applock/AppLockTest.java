/*
 * Covers the app lock screens under Robolectric: creating, unlocking, editing and recovering the
 * pattern, choosing which apps to lock, picking a background, the settings screen and the lock
 * screen shown over a guarded app. Patterns are entered by draw(), which turns a digit string into
 * one touch gesture over a 3 by 3 pad, and outcomes are read from ProviderPreferences,
 * AppLockDatabase, snackbars, toasts, dialogs and started intents. freshState() resets the static
 * unlock flag and the database singleton and runs AsyncTask work inline, so each test starts
 * locked and sees database writes at once.
 */
package com.alterel.supercleaner.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.supercleaner.ui.MySettingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.data.AppLockDatabase;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ProviderPreferences prefs = DeviceUtils.getPrefs(context);

    @Before
    public void freshState() {
        // The flag is static and outlives a test, so a test that unlocked would otherwise let the
        // next one skip the pattern.
        DeviceUtils.appLockUnlocked = false;
        // Dropping the cached singleton makes the next getInstance build a new database for this
        // test.
        ReflectionHelpers.setStaticField(AppLockDatabase.class, "instance", null);
        // Running AsyncTask work on the calling thread makes background results visible as soon as
        // the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Draws the pattern's digits across the pad with one touch. */
    private static void draw(View pad, String digits) {
        // Pending layout runs first so the pad has its final width and height before positions are
        // computed.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < digits.length(); i++) {
            int node = digits.charAt(i) - '0';
            // Column (n-1)%3 and row (n-1)/3 land on the centre of a third of the pad, at 1/6, 3/6
            // or 5/6 of its size; node 5 gives column 1 and row 1, the pad's centre, and node 9
            // gives 5/6 of both width and height.
            float x = pad.getWidth() * ((node - 1) % 3 * 2 + 1) / 6f;
            float y = pad.getHeight() * ((node - 1) / 3 * 2 + 1) / 6f;
            // Only the first node starts the gesture and the rest extend it; a single ACTION_UP
            // after the last node ends it, so the whole string counts as one pattern.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            if (i == digits.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs main-thread work posted by the finished pattern, such as a snackbar or the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A raw down and up inside the view go through its touch handling rather than only its
        // click listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private AppLockActivity appLock() {
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static String started(Activity activity) {
        // Fails with a NullPointerException if nothing was launched, so callers use it only where
        // a launch is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void createStoresPatternQuestionAndAnswer() {
        AppLockActivity activity = appLock();
        // A different confirmation must be refused with a snackbar; the matching one moves on to
        // the security question.
        draw(activity.findViewById(R.id.lock_view), "1235");
        draw(activity.findViewById(R.id.lock_view_again), "159");
        assertEquals("Patterns don't match", snackbar(activity));
        draw(activity.findViewById(R.id.lock_view_again), "1235");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.la_question).getVisibility());
        activity.findViewById(R.id.done).performClick();
        // Done with an empty answer must not store the pattern yet.
        assertNull(prefs.getString("key_app_lock_password", null));

        ((EditText) activity.findViewById(R.id.edt_answer)).setText("Rex");
        // With an answer given, the pattern, the default question and the answer are all stored
        // and the app list appears.
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1235", prefs.getString("key_app_lock_password", null));
        assertEquals("What is the name of your first pet?", prefs.getString("key_app_lock_question", null));
        assertEquals("Rex", prefs.getString("key_app_lock_answer", null));
        assertNotNull(activity.findViewById(R.id.rv_app_lock));
    }

    @Test
    public void unlockShowsTheListOrOffersForgot() {
        prefs.putString("key_app_lock_password", "1235");
        AppLockActivity activity = appLock();
        // Before unlocking, the settings menu item only toasts and launches nothing.
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals("Patterns don't match", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        draw(activity.findViewById(R.id.lock_view), "1236");
        assertEquals("Patterns don't match", snackbar(activity));
        // The snackbar's action after a wrong pattern opens the forgot password screen.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(AppLockForgotPasswordActivity.class.getName(), started(activity));

        draw(activity.findViewById(R.id.lock_view), "1235");
        assertNotNull(activity.findViewById(R.id.rv_app_lock));
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(AppLockSettingActivity.class.getName(), started(activity));
    }

    @Test
    public void withoutUsageAccessAFixedDialogAsksForIt() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        AppLockActivity activity = appLock();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed by cancelling, so its button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void launcherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The package is installed with a label and then registered as a launcher activity, so it
        // appears both as an installed app and in a launcher query.
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    private static View row(RecyclerView list, int position) {
        // Laying the list out at 720 by 1280 makes it bind holders; without layout the lookup
        // below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void lockedAppsListInSectionsAndStoresLocksAndFakeMessages() {
        launcherApp("com.example.notes", "Notes");
        launcherApp("com.whatsapp", "WhatsApp");
        prefs.putString("key_app_lock_password", "1235");
        AppLockActivity activity = appLock();
        draw(activity.findViewById(R.id.lock_view), "1235");
        RecyclerView list = activity.findViewById(R.id.rv_app_lock);
        // The test checks the first four of the five items: two headers, each followed by one app.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Recommended to lock", ((TextView) row(list, 0)).getText().toString());
        assertEquals("WhatsApp", ((TextView) row(list, 1).findViewById(R.id.tv_application_name)).getText().toString());
        assertEquals("Other", ((TextView) row(list, 2)).getText().toString());
        assertEquals("Notes", ((TextView) row(list, 3).findViewById(R.id.tv_application_name)).getText().toString());

        // Tapping the app row locks it in the database.
        row(list, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppLockDatabase database = AppLockDatabase.getInstance(context);
        assertTrue(database.isLocked("com.example.notes"));
        View fake = row(list, 3).findViewById(R.id.toggle_fake_message);
        assertEquals(View.VISIBLE, fake.getVisibility());
        // Turning on the fake message stores it and shows a tip dialog; ticking its box and
        // pressing the positive button stores false for showing the tip again.
        fake.performClick();
        assertTrue(database.isFakeMessageEnabled("com.example.notes"));
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tg_check).performClick();
        tip.findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertFalse(prefs.getBoolean("key_is_should_show_fake_message_tip", true));

        // The row's lock toggle removes the lock again.
        row(list, 3).findViewById(R.id.toggle_lock).performClick();
        assertFalse(database.isLocked("com.example.notes"));
    }

    @Test
    public void popupRowShowsOnMiuiOnly() {
        prefs.putString("key_app_lock_password", "1235");
        // With the build's manufacturer set this way, the popup-in-background permission row is
        // expected to show while the usage access row's container is hidden.
        ShadowBuild.setManufacturer("Xiaomi");
        AppLockActivity activity = appLock();
        draw(activity.findViewById(R.id.lock_view), "1235");
        View popup = activity.findViewById(R.id.item_permission_display_popup_in_background);
        assertEquals(View.VISIBLE, ((View) popup.getParent()).getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.item_permission_usage_access).getParent()).getVisibility());
    }

    @Test
    public void settingsStoreSwitchesAndTimeoutAndOpenTheirScreens() {
        AppLockSettingActivity activity = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        // The switch is touched rather than clicked so its touch handling runs; turning the
        // service off stores false and sends the stop broadcast as the first one recorded.
        tap(((MySettingItem) activity.findViewById(R.id.enable_app_lock_service)).getSwitchBtn());
        assertFalse(prefs.getBoolean("key_app_lock_service", true));
        assertEquals("smarttool.phonecleaner.phoneoptimizer.stop_app_lock_service",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        tap(((MySettingItem) activity.findViewById(R.id.item_vibrate)).getSwitchBtn());
        assertTrue(prefs.getBoolean("key_app_lock_vibrate", false));

        // Checking a radio in the timeout dialog stores its value at once, 15 for rd_15.
        activity.findViewById(R.id.item_re_lock_timeout).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group)).check(R.id.rd_15);
        assertEquals(15, prefs.getInt("key_app_lock_timeout", 1));

        activity.findViewById(R.id.item_edit_password).performClick();
        assertEquals(AppLockEditPasswordActivity.class.getName(), started(activity));
        activity.findViewById(R.id.item_edit_background).performClick();
        assertEquals(AppLockChooseBackgroundActivity.class.getName(), started(activity));
        activity.findViewById(R.id.item_guide_fake_message).performClick();
        // The fake message guide opens a dialog rather than a screen.
        assertEquals("Fake message", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_default_new_title)).getText().toString());
    }

    @Test
    public void editChecksTheOldPatternThenStoresTheNewOne() {
        prefs.putString("key_app_lock_password", "1235");
        AppLockEditPasswordActivity activity = Robolectric.buildActivity(AppLockEditPasswordActivity.class).setup().get();
        // The old pattern must match the stored 1235 before the new one, drawn twice, replaces it;
        // the screen then finishes.
        draw(activity.findViewById(R.id.lock_view_old), "1235");
        draw(activity.findViewById(R.id.lock_view), "789");
        draw(activity.findViewById(R.id.lock_view_again), "789");
        assertEquals("789", prefs.getString("key_app_lock_password", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forgotNeedsTheQuestionAndAnswerThenANewPattern() {
        prefs.putString("key_app_lock_password", "1235");
        prefs.putString("key_app_lock_question", "In which city were you born?");
        prefs.putString("key_app_lock_answer", "Oslo");
        AppLockForgotPasswordActivity activity = Robolectric.buildActivity(AppLockForgotPasswordActivity.class).setup().get();
        // An empty answer is refused, and the right answer under the spinner's initial question
        // still fails, since question and answer are checked together.
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter an answer", snackbar(activity));
        ((EditText) activity.findViewById(R.id.edt_answer)).setText("Oslo");
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Question or answer doesn't match", snackbar(activity));

        activity.findViewById(R.id.spinner_question).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a container whose first child is the
        // list.
        ListView options = popup instanceof ListView ? (ListView) popup : (ListView) ((ViewGroup) popup).getChildAt(0);
        // The test expects the second option to be the stored question, after which done moves on
        // to the pattern step.
        options.performItemClick(null, 1, 1);
        activity.findViewById(R.id.done).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.la_password).getVisibility());
        draw(activity.findViewById(R.id.lock_view), "456");
        draw(activity.findViewById(R.id.lock_view_again), "456");
        assertEquals("456", prefs.getString("key_app_lock_password", null));
    }

    @Test
    public void backgroundDoneStoresThePickedOne() {
        AppLockChooseBackgroundActivity activity = Robolectric.buildActivity(AppLockChooseBackgroundActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.list_image_theme);
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.img_theme_check).getVisibility());
        row(grid, 2).performClick();
        // Picking another background opens a trial panel and stores nothing until its done button
        // is pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_lock_theme_trial).getVisibility());
        activity.findViewById(R.id.bt_done_trial).performClick();
        // The test expects the third item to be stored under this name, with the check mark moving
        // to it from the first item.
        assertEquals("bg_lock_screen_1", prefs.getString("key_app_lock_theme", null));
        assertEquals(View.VISIBLE, row(grid, 2).findViewById(R.id.img_theme_check).getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.img_theme_check).getVisibility());
    }

    private LockScreenActivity lockScreen(boolean fake) {
        // The package extra names the guarded app, and the flag decides whether a fake "has
        // stopped" message is shown first.
        Intent intent = new Intent(context, LockScreenActivity.class).putExtra("package_app_to_lock", "com.example.notes")
                .putExtra("is_fake_message_enable", fake);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    @Test
    public void lockScreenLetsTheRightPatternThrough() {
        prefs.putString("key_app_lock_password", "1235");
        LockScreenActivity activity = lockScreen(false);
        // A pattern shorter than the stored one is refused on screen and the activity stays open.
        draw(activity.findViewById(R.id.lock_view), "123");
        assertFalse(activity.isFinishing());
        assertEquals("Patterns don't match", ((TextView) activity.findViewById(R.id.lock_message)).getText().toString());
        draw(activity.findViewById(R.id.lock_view), "1235");
        // The right pattern sends a broadcast naming the guarded package and finishes the screen;
        // it is the first broadcast recorded in this test.
        Intent passed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("smarttool.phonecleaner.phoneoptimizer.applock.applicationpassedtest", passed.getAction());
        assertEquals("com.example.notes", passed.getStringExtra("package_app_to_lock"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenBackAndFakeMessageOkGoHome() {
        LockScreenActivity activity = lockScreen(false);
        // Back is expected to launch the home screen.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        activity = lockScreen(true);
        assertEquals("com.example.notes has stopped", ((TextView) activity.findViewById(R.id.fake_message_text)).getText().toString());
        // A long press on OK dismisses the fake message to reveal the lock, while a plain click on
        // a fresh screen goes home.
        activity.findViewById(R.id.fake_message_ok).performLongClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fake_message_layout).getVisibility());
        activity = lockScreen(true);
        activity.findViewById(R.id.fake_message_ok).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
