package app.remote.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the service the queued tasks call, and runs the tasks one at a time, in order, off the
 * caller's thread.
 */
public class ServiceHolder {
    private final RemoteService service;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ServiceHolder(RemoteService service) {
        this.service = service;
    }

    static RemoteService getService(ServiceHolder holder) {
        return holder.service;
    }

    void submit(RemoteTask task) {
        executor.execute(task::execute);
    }
}
