package app.dialog;

/**
 * Told when a CustomDialog gets its dismiss listener.
 */
public interface DismissCallback {
    void onDismiss();
}
