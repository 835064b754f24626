/*
 * Maps a file name to a category number by its lower-cased extension. It checks the extension rows
 * in order and returns the index of the first row that holds the extension, or 5 when no row does.
 */
package filetype;

import java.util.Locale;

/**
 * Sorts a file name by its extension: 0 image, 1 audio, 2 video, 3 document, 4 apk, 5 other,
 * 6 archive, 7 e-book.
 */
public final class FileCategory {
    /**
     * The row index is the category number. Row 5 is empty, so 5 comes only from the fallback
     * return.
     */
    private static final String[][] EXTENSIONS = {
            {"jpg", "jpeg", "png", "bmp", "gif", "webp"},
            {"mp3", "aac", "amr", "m4a", "ogg", "wav", "flac"},
            {"mp4", "3gp", "mkv", "webm", "avi"},
            {"doc", "docx", "pdf", "txt", "html", "xml", "xls", "xlsx", "ppt", "pptx"},
            {"apk", "xapk"},
            {},
            {"zip", "rar", "7z", "tar", "gz"},
            {"epub", "mobi"},
    };

    private FileCategory() {
    }

    public static int categoryOf(String fileName) {
        // Takes everything after the last dot. With no dot, lastIndexOf gives -1 and the whole
        // name is used, so "README" is looked up as "readme" and ends at 5. "Photo.JPG" gives
        // "jpg", category 0.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (int category = 0; category < EXTENSIONS.length; category++) {
            for (String known : EXTENSIONS[category]) {
                if (known.equals(extension)) {
                    return category;
                }
            }
        }
        return 5;
    }
}
