/*
 * Holds a title and a list of item labels, both fixed at construction. getItems returns the same
 * list that was passed in, so callers share it.
 */
package model;

import java.util.ArrayList;

/**
 * A titled group of item labels.
 */
public class Section {
    private final String title;
    private final ArrayList<String> items;

    public Section(String title, ArrayList<String> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
