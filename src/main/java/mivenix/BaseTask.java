/*
 * Subclasses supply execute. submit passes the shared runnable to wf0.a.e, and when that runnable
 * runs it records its thread on the task before calling execute.
 */
package mivenix;

import com.google.android.gms.internal.ads.nb3;
import com.google.android.gms.internal.ads.wf0;

public abstract class BaseTask {
    private final Runnable runnable = new ThreadBindingRunnable(this);
    private volatile Thread thread;

    static void setThread(BaseTask baseTask, Thread thread) {
        baseTask.thread = thread;
    }

    public abstract void execute();

    public nb3 submit() {
        return wf0.a.e(this.runnable);
    }
}
