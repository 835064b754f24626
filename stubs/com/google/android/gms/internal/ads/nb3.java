// Stand-in for the ad SDK's internal listenable future: the pending result of a submitted task.
package com.google.android.gms.internal.ads;

import java.util.concurrent.FutureTask;

public class nb3 extends FutureTask<Object> {
    public nb3(Runnable runnable) {
        super(runnable, null);
    }
}
