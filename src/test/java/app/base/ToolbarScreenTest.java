/*
 * Robolectric tests of ThankYouActivity. They check its toolbar title and back arrow, the up
 * navigation that starts a new ThankYouActivity and finishes the current one when showThankYou is
 * set, and the review dialog shown on launch only until the five-star review flag is stored.
 */
package app.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alterel.supercleaner.view.activity.ThankYouActivity;

import app.util.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class ToolbarScreenTest {
    @Test
    public void showsTitleAndBackArrowAndBackOpensThankYou() {
        ThankYouActivity activity = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        assertEquals("Phone Cleaner", activity.titleView.getText().toString());
        assertNotNull(activity.toolbar.getNavigationIcon());

        // Sets the flag before navigating up, so the test expects a new ThankYouActivity start and
        // the current one finishing.
        activity.showThankYou = true;
        activity.onSupportNavigateUp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThankYouActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thankYouAsksForAReviewUntilOneIsStored() {
        Robolectric.buildActivity(ThankYouActivity.class).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.isShowing());

        // Clears the dialog from the first launch, so getLatestDialog reports only what the second
        // launch shows.
        ShadowDialog.reset();
        // Stores the flag the activity checks; with it set, the second launch must show no dialog.
        DeviceUtils.getPrefs(RuntimeEnvironment.getApplication()).putBoolean("is_user_review_with_five_stars", true);
        Robolectric.buildActivity(ThankYouActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
