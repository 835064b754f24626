package b4;

import java.io.File;

/**
 * One copy in a duplicate group; selected copies are the ones to delete.
 */
public class FileItem {
    private File file;
    private int category;
    private boolean selected = true;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
