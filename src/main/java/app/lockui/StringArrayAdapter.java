/*
 * Backs a selection widget with a fixed String array. The closed view shows the chosen string in
 * black beside a down-arrow drawable, and each drop-down row shows one string with larger text and
 * padding. Item ids are the positions themselves.
 */
package app.lockui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import smarttool.phonecleaner.phoneoptimizer.R;

public class StringArrayAdapter extends BaseAdapter {
    private Context context;
    private String[] items;

    public StringArrayAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, and convertView is not reused.
        TextView view = new TextView(context);
        // setTextSize with a bare float takes scaled pixels (sp).
        view.setTextSize(16.0f);
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.junk_group_arrow_down, 0);
        view.setText(items[position]);
        view.setTextColor(Color.parseColor("#000000"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(context);
        // setPadding takes raw pixels, so this spacing does not scale with screen density.
        view.setPadding(32, 32, 32, 32);
        view.setTextSize(18.0f);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(items[position]);
        view.setTextColor(Color.parseColor("#000000"));
        return view;
    }
}
