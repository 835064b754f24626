/*
 * Inflates item_setting_view into itself and keeps its icon, title, detail and arrow views. The
 * setters pass text, images and visibility through to them. The detail and arrow views start
 * visible.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import smarttool.phonecleaner.phoneoptimizer.R;

/**
 * A settings row built in code: icon, label, detail text and arrow (the item_setting_view layout).
 */
public class SettingsItem extends RelativeLayout {
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView detailView;
    private final ImageView arrowView;

    public SettingsItem(Context context) {
        super(context);
        // Must run before the findViewById calls, which look only at the views this inflate
        // attaches.
        LayoutInflater.from(context).inflate(R.layout.item_setting_view, this, true);
        iconView = findViewById(R.id.control_setting_item_icon);
        labelView = findViewById(R.id.control_setting_item_title);
        detailView = findViewById(R.id.control_setting_item_detail_value);
        arrowView = findViewById(R.id.control_setting_item_btn_next);
        // Forced visible whatever the layout sets; callers hide them with setDetailVisible and
        // setArrowVisible.
        detailView.setVisibility(VISIBLE);
        arrowView.setVisibility(VISIBLE);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setDetail(String detail) {
        detailView.setText(detail);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, not a boolean.
     */
    public void setDetailVisible(int visibility) {
        detailView.setVisibility(visibility);
    }

    public void setArrowVisible(int visibility) {
        arrowView.setVisibility(visibility);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }
}
