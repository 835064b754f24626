/*
 * Shows app lock entries in a two-section sticky-header list. Entries whose package
 * DeviceUtils.isSocialAppPackage accepts fill section 0 and the rest fill section 1, each sorted
 * by AppLockEntry's natural order. Both sections hold the same entry objects as the caller's items
 * list, and they are rebuilt from it on construction and in notifyAllSectionsDataSetChanged.
 * Clicks on a row or its lock toggle go to a LockActionListener with the entry's index in the full
 * list plus its section and local index. The fake-message toggle writes into the entry and reports
 * through onLockChanged.
 */
package app.lockui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.AppLockEntry;
import org.zakariya.stickyheaders.SectioningAdapter;
import smarttool.phonecleaner.phoneoptimizer.R;
import app.util.DeviceUtils;

public class AppLockAdapter extends SectioningAdapter {
    /**
     * Caller's list, held by reference; the section lists point at these same entry objects, so a
     * change to an entry shows in both.
     */
    List<AppLockEntry> items;
    /**
     * Contents of section 0 and section 1; only reloadItems fills them, so they stay as they are
     * until it runs again.
     */
    List<AppLockEntry> recommendedItems = new ArrayList<>();
    List<AppLockEntry> otherItems = new ArrayList<>();
    private Context context;
    private LockActionListener listener;

    public static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_header);
        }
    }

    /**
     * Views of one app row from item_app_locked; the private rootLayout is still reachable by the
     * adapter because this class is nested in it.
     */
    public static class AppItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public TextView nameText;
        public ImageView iconView;
        public ToggleButton lockToggle;
        public ToggleButton fakeMessageToggle;
        private View rootLayout;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.la_item);
            nameText = itemView.findViewById(R.id.tv_application_name);
            iconView = itemView.findViewById(R.id.img_icon_app);
            lockToggle = itemView.findViewById(R.id.toggle_lock);
            fakeMessageToggle = itemView.findViewById(R.id.toggle_fake_message);
        }
    }

    /**
     * The list is kept, not copied, so later changes to it show up only after notifyAllSectionsDataSetChanged rebuilds the
     * sections.
     */
    public AppLockAdapter(Context extCt, List<AppLockEntry> items) {
        this.context = extCt;
        this.items = items;
        reloadItems();
    }

    /**
     * INVISIBLE rather than GONE keeps the toggle's layout space, so the row's layout does not
     * shift when the lock state changes.
     */
    private void setViewVisibility(boolean visible, View view) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    // Splits the items into the recommended and the other section, each sorted
    private void reloadItems() {
        // Clearing first keeps a repeat call from adding entries twice.
        recommendedItems.clear();
        otherItems.clear();
        for (AppLockEntry item: items) {
            List<AppLockEntry> listToAdd = DeviceUtils.isSocialAppPackage(item.getPackageName()) ? recommendedItems : otherItems;
            listToAdd.add(item);
        }
        // The order is whatever AppLockEntry's compareTo defines, which Collections.sort requires
        // it to have.
        Collections.sort(recommendedItems);
        Collections.sort(otherItems);
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Any index other than 0 or 1 has no items.
        switch (sectionIndex) {
            case 0:
                return recommendedItems.size();
            case 1:
                return otherItems.size();
        }
        return 0;
    }

    @Override
    public int getNumberOfSections() {
        // Always two sections, whether or not they have entries, and doesSectionHaveHeader gives
        // each a header.
        return 2;
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        // Rebuilding before super notifies means the base class reads the new section sizes.
        reloadItems();
        super.notifyAllSectionsDataSetChanged();
    }

    // Flips the lock state of the section item and of the same entry in the full list
    @Override
    public void notifySectionItemChanged(int sectionIndex, int itemIndex) {
        switch (sectionIndex) {
            case 0: {
                AppLockEntry item = recommendedItems.get(itemIndex);
                item.setLocked(!item.isLocked());
                // indexOf matches by AppLockEntry.equals; with no match it returns -1, and get
                // then throws IndexOutOfBoundsException.
                AppLockEntry sharedItem = items.get(items.indexOf(item));
                sharedItem.setLocked(!sharedItem.isLocked());
                super.notifySectionItemChanged(sectionIndex, itemIndex);
                break;
            }
            case 1: {
                AppLockEntry item = otherItems.get(itemIndex);
                item.setLocked(!item.isLocked());
                AppLockEntry sharedItem = items.get(items.indexOf(item));
                sharedItem.setLocked(!sharedItem.isLocked());
                super.notifySectionItemChanged(sectionIndex, itemIndex);
                break;
            }
            default: {
                // Other sections only pass the notification on.
                super.notifySectionItemChanged(sectionIndex, itemIndex);
            }
        }

    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder vh, int sectionIndex, int headerIndex) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) vh;
        // Sections other than 0 and 1 keep whatever title the recycled holder already had.
        switch (sectionIndex) {
            case 0: {
                viewHolder.titleText.setText(context.getResources().getString(R.string.recommend_to_lock));
                break;
            }
            case 1:  {
                viewHolder.titleText.setText(context.getResources().getString(R.string.app_lock_other));
                break;
            }
        }
    }


    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder vh, final int sectionIndex, final int itemIndex, int itemType) {
        AppItemViewHolder viewHolder = (AppItemViewHolder) vh;
        switch (sectionIndex) {
            case 0: {
                // The entry is final so the three click listeners below can use it; setting them
                // on every bind replaces the listeners left on a recycled holder.
                final AppLockEntry entry = recommendedItems.get(itemIndex);
                viewHolder.nameText.setText(entry.getAppName());
                viewHolder.iconView.setImageDrawable(DeviceUtils.getAppIcon(entry.getPackageName(), context));
                viewHolder.lockToggle.setChecked(entry.isLocked());
                setViewVisibility(entry.isLocked(), viewHolder.fakeMessageToggle);
                viewHolder.fakeMessageToggle.setChecked(entry.isFakeMessageEnabled());
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes -1 as the full-list index if the entry is no longer in items;
                        // sectionIndex and itemIndex are the values from this bind.
                        if(listener != null)
                            listener.onToggleClicked(viewHolder.lockToggle, items.indexOf(entry), sectionIndex, itemIndex);
                        // Read after the listener runs, so the fake-message toggle shows only if
                        // the listener left the entry locked.
                        setViewVisibility(entry.isLocked(), viewHolder.fakeMessageToggle);
                    }
                });
                viewHolder.lockToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo the button's own toggle before the listener is told
                        if (viewHolder.lockToggle.isChecked()) {
                            // Example: a click turns an unchecked toggle checked and this sets it
                            // back to unchecked, so any visible change is left to the listener
                            // that receives the toggle.
                            viewHolder.lockToggle.setChecked(false);
                        } else {
                            viewHolder.lockToggle.setChecked(true);
                        }
                        if (listener != null)
                            listener.onToggleClicked(viewHolder.lockToggle, items.indexOf(entry), sectionIndex, itemIndex);
                        setViewVisibility(entry.isLocked(), viewHolder.fakeMessageToggle);
                    }
                });
                viewHolder.fakeMessageToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // By the time onClick runs the ToggleButton has already flipped, so
                        // isChecked gives the new state.
                        entry.setFakeMessageEnabled(viewHolder.fakeMessageToggle.isChecked());
                        // Requires a listener to have been set before the toggle is clicked.
                        listener.onLockChanged(entry.getPackageName(), entry.isFakeMessageEnabled());
                    }
                });
                break;
            }
            case 1: {
                // Section 1 binds the same way, reading from otherItems.
                final AppLockEntry entry = otherItems.get(itemIndex);
                viewHolder.nameText.setText(entry.getAppName());
                viewHolder.iconView.setImageDrawable(DeviceUtils.getAppIcon(entry.getPackageName(), context));
                viewHolder.lockToggle.setChecked(entry.isLocked());
                setViewVisibility(entry.isLocked(), viewHolder.fakeMessageToggle);
                viewHolder.fakeMessageToggle.setChecked(entry.isFakeMessageEnabled());
                viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                            listener.onToggleClicked(viewHolder.lockToggle, items.indexOf(entry), sectionIndex, itemIndex);
                        setViewVisibility(entry.isLocked(), viewHolder.fakeMessageToggle);
                    }
                });
                viewHolder.lockToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo the button's own toggle before the listener is told
                        if (viewHolder.lockToggle.isChecked()) {
                            viewHolder.lockToggle.setChecked(false);
                        } else {
                            viewHolder.lockToggle.setChecked(true);
                        }
                        if (listener != null)
                            listener.onToggleClicked(viewHolder.lockToggle, items.indexOf(entry), sectionIndex, itemIndex);
                        setViewVisibility(entry.isLocked(), viewHolder.fakeMessageToggle);
                    }
                });
                viewHolder.fakeMessageToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        entry.setFakeMessageEnabled(viewHolder.fakeMessageToggle.isChecked());
                        listener.onLockChanged(entry.getPackageName(), entry.isFakeMessageEnabled());
                    }
                });
                break;
            }
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is a bare View spanning the full width, with no content of its own.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        // Inflating with the parent but not attaching gives the view the parent's layout params,
        // and the list attaches it itself.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public AppItemViewHolder onCreateItemViewHolder(ViewGroup parent, int cellType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_locked, parent, false);
        return new AppItemViewHolder(view);
    }

    public void setListener(LockActionListener listener) {
        this.listener = listener;
    }

    /**
     * onToggleClicked receives the toggle, the entry's index in items (-1 if absent), the section
     * index and the index within that section.
     */
    public interface LockActionListener {
        void onToggleClicked(ToggleButton alpha, int itemIndex, int sectionIndex, int localIndex);
        /**
         * The adapter calls this from the fake-message toggle and passes the entry's fake-message
         * state as the boolean.
         */
        void onLockChanged(String packageName, boolean locked);
    }
}
