package b4;

import java.util.ArrayList;

/**
 * A group of files holding the same content, with its title.
 */
public class FileGroup {
    private String title;
    private ArrayList<FileItem> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
    }
}
