package scan;

import java.util.ArrayList;

import junk.JunkItem;

/**
 * Hears a junk scan from its worker thread.
 */
public interface ScanListener {
    void onScanStart();

    void onItemFound(JunkItem item);

    void onScanFinished(ArrayList<JunkItem> results);
}
