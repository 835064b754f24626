package app.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.m_2;

import app.cleaner.CleanerFragment;
import app.mode.ModeListActivity;

public class MainPagerAdapter extends m_2 {
    private Context context;

    public MainPagerAdapter(i_2 fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Fixed at 2, matching the two positions p maps to fragments.
     */
    @Override
    public int d() {
        return 2;
    }

    /**
     * Position 0 creates ModeListActivity and 1 creates CleanerFragment; any other position
     * returns null.
     */
    @Override
    public Fragment p(int i) {
        if (i == 0) {
            return new ModeListActivity();
        }
        if (i != 1) {
            return null;
        }
        return new CleanerFragment();
    }

    public void setContext(Context context2) {
        this.context = context2;
    }
}
