package model;

/**
 * A lock-screen background, by drawable name, and whether it is the chosen one.
 */
public class BackgroundItem {
    private final String name;
    private boolean selected;

    public BackgroundItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
