package mivenix;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows whether the user is at the device: true after an unlock (USER_PRESENT), false once the
 * screen goes off. Starts as true.
 */
public final class ScreenStateMonitor {
    private volatile boolean userPresent = true;

    public ScreenStateMonitor(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new ScreenStateReceiver(this), filter);
    }

    static void notifyScreenState(ScreenStateMonitor monitor, boolean userPresent) {
        monitor.userPresent = userPresent;
    }

    public boolean isUserPresent() {
        return userPresent;
    }
}
