// Stand-in for the app's Play Billing helper: the billing service is not available here, so every
// purchase answers unpaid. Only a test's own call to setPurchaseSucceedsForTest may change that.
package billing;

import android.app.Activity;

public class BillingHelper {
    public interface PurchaseListener {
        void onPurchaseSuccess();

        void onPurchaseFailed();
    }

    private static boolean purchaseSucceedsForTest = false;
    private final PurchaseListener listener;

    public BillingHelper(Activity activity, PurchaseListener listener) {
        this.listener = listener;
    }

    public static void setPurchaseSucceedsForTest(boolean succeeds) {
        purchaseSucceedsForTest = succeeds;
    }

    public void launchPurchase() {
        if (purchaseSucceedsForTest) {
            listener.onPurchaseSuccess();
        } else {
            listener.onPurchaseFailed();
        }
    }
}
