package app.lockdata;

/**
 * What a TaskSource's task completes with.
 */
public final class TaskResult {
}
