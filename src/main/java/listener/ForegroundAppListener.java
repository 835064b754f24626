package listener;

/**
 * Told which app is in the foreground.
 */
public interface ForegroundAppListener {
    void onForegroundPackage(String packageName);
}
