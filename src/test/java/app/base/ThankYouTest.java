package app.base;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alterel.supercleaner.view.activity.ThankYouActivity;

@RunWith(RobolectricTestRunner.class)
public class ThankYouTest {
    @Test
    public void starts() {
        ThankYouActivity a = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        assertEquals("Phone Cleaner", a.titleView.getText().toString());
    }
}
