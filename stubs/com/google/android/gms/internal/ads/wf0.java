// Stand-in for the ad SDK's internal background executor: a runs each submitted task on a worker
// thread.
package com.google.android.gms.internal.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class wf0 {
    public static final wf0 a = new wf0();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public nb3 e(Runnable runnable) {
        nb3 future = new nb3(runnable);
        executor.execute(future);
        return future;
    }
}
