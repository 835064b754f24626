package app.model;

/**
 * An app on, or picked for, the ignore list.
 */
public class IgnoreItem {
    private final String packageName;
    private boolean checked;

    public IgnoreItem(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
