/*
 * Supplies the two pages of a FragmentPagerAdapter: position 0 creates a new ModeListActivity and
 * position 1 a new CleanerFragment. getItem builds a fresh instance each time the pager asks for
 * one.
 */
package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.cleaner.CleanerFragment;
import app.mode.ModeListActivity;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Fixed at 2, matching the two positions getItem maps to fragments.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ModeListActivity();
        }
        if (position != 1) {
            // Any position other than 0 or 1 gets null; getCount keeps the pager inside those two
            // positions.
            return null;
        }
        return new CleanerFragment();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
