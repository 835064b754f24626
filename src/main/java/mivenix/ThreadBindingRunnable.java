/*
 * Runs a BaseTask's execute on the current thread after recording that thread on the task.
 */
package mivenix;

final class ThreadBindingRunnable implements Runnable {
    final BaseTask owner;

    ThreadBindingRunnable(BaseTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {
        BaseTask.setThread(this.owner, Thread.currentThread());
        this.owner.execute();
    }
}
