/*
 * Forwards screen broadcasts to its ScreenStateMonitor: unlocking (user present) reports true and
 * screen off reports false. Every other action is ignored, so a screen that turns on without being
 * unlocked is never reported as true.
 */
package mivenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    final ScreenStateMonitor owner;

    ScreenStateReceiver(ScreenStateMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            ScreenStateMonitor.notifyScreenState(this.owner, true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            ScreenStateMonitor.notifyScreenState(this.owner, false);
        }
    }
}
