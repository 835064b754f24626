/*
 * Holds one junk-screen group. Its title and icon are fixed, its item list can be replaced, and
 * its size is a running total that only grows through addSize. The loaded and expanded flags are
 * set by callers.
 */
package model;

import java.util.ArrayList;

import junk.JunkItem;

/**
 * One of the junk screen's five groups: its title, icon, items and total size.
 */
public class JunkCategory {
    public boolean loaded;
    private final String title;
    private final int iconRes;
    private ArrayList<JunkItem> items = new ArrayList<>();
    private long size;
    private boolean expanded = true;

    public JunkCategory(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ArrayList<JunkItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<JunkItem> items) {
        // Keeps the given list itself rather than a copy, so later changes to that list show here.
        this.items = items;
    }

    public long getSize() {
        return size;
    }

    /**
     * Adds to the running total, so 100 then 250 gives 350. Nothing here resets it or derives it
     * from the items.
     */
    public void addSize(long size) {
        this.size += size;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
