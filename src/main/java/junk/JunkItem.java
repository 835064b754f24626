/*
 * Holds one junk-list row: label, size, path, package name and icon. A group row carries its rows
 * in the children list, and the child flag tells group from child. Items order by size.
 */
package junk;

import java.util.ArrayList;

/**
 * One row of the junk list: a file, an app's cache, or a group row holding such children.
 */
public class JunkItem implements Comparable<JunkItem> {
    public boolean apk;
    private String label;
    private long size;
    private String path;
    private String packageName;
    private int iconRes;
    /**
     * Starts as an empty list, and setChildren never stores null, so getChildren never returns
     * null.
     */
    private ArrayList<JunkItem> children = new ArrayList<>();
    /**
     * With the no-argument constructor an item starts selected and as a child row.
     */
    private boolean selected = true;
    private boolean child = true;
    private boolean expanded;

    public JunkItem() {
    }

    public JunkItem(String label, long size, String path, boolean selected, boolean child) {
        this.label = label;
        this.size = size;
        this.path = path;
        this.selected = selected;
        this.child = child;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Returns the live list, so adding to it changes this item's children.
     */
    public ArrayList<JunkItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<JunkItem> children) {
        this.children = children == null ? new ArrayList<>() : children;
    }

    /**
     * Stored inverted, so setGroup(true) makes isChild return false.
     */
    public void setGroup(boolean group) {
        this.child = !group;
    }

    public boolean isChild() {
        return child;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(JunkItem other) {
        // Orders by ascending size, so items of 10 and 20 sort with 10 first. Equal sizes compare
        // as 0 even when the items differ.
        return Long.compare(size, other.size);
    }
}
