/*
 * Inflates the junk_header layout into itself and exposes its status and size text views as public
 * fields for callers to fill in.
 */
package header;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * Header of the junk list: the scan status line and the size found.
 */
public class JunkHeaderView extends LinearLayout {
    public TextView headerText;
    public TextView sizeText;

    /**
     * The list view argument is not used here.
     */
    public JunkHeaderView(Context context, ExpandableListView listView) {
        super(context);
        // attachToRoot true puts the layout's views under this LinearLayout, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.junk_header, this, true);
        headerText = findViewById(R.id.junk_header_text);
        sizeText = findViewById(R.id.junk_header_size);
    }
}
