/*
 * Robolectric tests for ReviewDialog, CustomDialog and LanguageDialogFragment on a plain host
 * activity. Each test drives a dialog through its views by resource id. It then checks the started
 * intents, whether the dialog is still showing, the callbacks fired and the stored preferences.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceUtils;
import smarttool.phonecleaner.phoneoptimizer.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shows a review dialog, sets the rating when stars is above 0, presses submit, and returns
     * the dialog for visibility checks.
     */
    private ReviewDialog rate(float stars) {
        ReviewDialog dialog = new ReviewDialog(activity);
        dialog.show();
        // Passing 0 leaves the rating bar untouched, which tests a submit with no rating.
        if (stars > 0) {
            ((SimpleRatingBar) dialog.findViewById(R.id.dialog_review_img_rate)).setRating(stars);
        }
        dialog.findViewById(R.id.dialog_review_bt_review).performClick();
        return dialog;
    }

    @Test
    public void reviewSendsGoodRatingsToTheStoreAndOthersToMail() {
        // Four stars go to the store: a market intent, a dismissed dialog and the stored review
        // flag.
        ReviewDialog dialog = rate(4);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=smarttool.phonecleaner.phoneoptimizer", market.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(DeviceUtils.getPrefs(activity).getBoolean("is_user_review_with_five_stars", false));

        // Three stars expect a chooser wrapping a mailto intent. getNextStartedActivity removes
        // what it returns, so the earlier market intent is already gone.
        rate(3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void reviewSubmitBeforeRatingStartsNothing() {
        // With no rating nothing is started and the dialog stays open.
        ReviewDialog dialog = rate(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    /**
     * Each button dismisses the dialog and calls its own callback. The dialog is shown again
     * between clicks because the left click closed it, and the calls must arrive as left then
     * right.
     */
    @Test
    public void customDialogButtonsDismissAndCallBack() {
        List<String> clicks = new ArrayList<>();
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setButtonCallback(new DialogButtonCallback() {
            public void onRightClick() { clicks.add("right"); }
            public void onLeftClick() { clicks.add("left"); }
        });
        dialog.show();
        dialog.findViewById(R.id.dialog_default_new_bt_left).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.dialog_default_new_bt_right).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("left", "right"), clicks);
    }

    @Test
    public void languageChoiceIsStoredAndReported() {
        int[] chosen = {-1};
        LanguageDialogFragment fragment = new LanguageDialogFragment();
        fragment.setOnChoiceListener((d, which) -> chosen[0] = which);
        fragment.show(activity.getFragmentManager(), "language");
        // Runs the pending show transaction now, so getDialog returns the dialog.
        activity.getFragmentManager().executePendingTransactions();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) fragment.getDialog();
        // Clicks the third entry, index 2.
        shadowOf(dialog.getListView()).performItemClick(2);
        // Runs queued main-thread work so the listener call and preference write happen before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(2, chosen[0]);
        String[] entries = activity.getResources().getStringArray(R.array.language_entries);
        // The stored value is the entry text at the clicked index.
        assertEquals(entries[2], DeviceUtils.getPrefs(activity).getString("language_local_value", null));
        assertFalse(dialog.isShowing());
    }
}
