/*
 * Holds the name, path, date string and size of a found file, none of which can change, plus an
 * index that can be set later. compareTo puts larger files first. For example, an entry of size 5
 * compared with one of size 9 gives Long.compare(9, 5) = 1, so the 9 sorts ahead. equals is not
 * overridden, so entries match only by identity.
 */
package app.model;

/**
 * One file found by the deep clean, with its category code as index; ordered larger first.
 */
public class FileEntry implements Comparable<FileEntry> {
    private final String name;
    private final String path;
    private final String date;
    private final long size;
    private int index;

    public FileEntry(String name, String path, String date, long size) {
        this.name = name;
        this.path = path;
        this.date = date;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }

    public long getSize() {
        return size;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int compareTo(FileEntry other) {
        return Long.compare(other.size, size);
    }
}
