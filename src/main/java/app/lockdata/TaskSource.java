package app.lockdata;

public interface TaskSource {
    /**
     * Returns the TaskResult wrapped in h7.h_2 instead of returning it directly.
     */
    h7.h_2<TaskResult> fetchTask();
}
