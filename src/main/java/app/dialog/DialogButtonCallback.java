/*
 * Reports which of the two CustomDialog buttons was pressed.
 */
package app.dialog;

public interface DialogButtonCallback {
    void onRightClick();
    void onLeftClick();
}
