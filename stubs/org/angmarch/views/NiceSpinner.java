package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for NiceSpinner (not served): shows the selected entry, the first by default; a tap
 * lists the adapter's drop-down views (the adapter is a SpinnerAdapter too) and a pick selects one.
 */
public class NiceSpinner extends AppCompatTextView {
    private ListAdapter adapter;
    private int selectedIndex;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDropDown());
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        select(0);
    }

    public Object getSelectedItem() {
        return adapter.getItem(selectedIndex);
    }

    private void select(int index) {
        selectedIndex = index;
        setText(String.valueOf(adapter.getItem(index)));
    }

    private void showDropDown() {
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows come from the adapter's drop-down views, so this stub needs the adapter to
                // also be a SpinnerAdapter. It lists every entry, the selected one included,
                // whereas the library leaves the selected entry out.
                return ((SpinnerAdapter) adapter).getDropDownView(position, convertView, parent);
            }
        });
        popup.setAnchorView(this);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            select(position);
            popup.dismiss();
        });
        popup.show();
    }
}
