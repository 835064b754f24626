package app.lockdata;

import com.google.android.gms.tasks.Task;

public interface TaskSource {
    /**
     * Returns the TaskResult wrapped in a Task instead of returning it directly.
     */
    Task<TaskResult> fetchTask();
}
