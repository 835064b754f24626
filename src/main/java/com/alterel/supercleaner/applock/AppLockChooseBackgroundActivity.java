/*
 * Lets the user pick the app lock background from a fixed list of drawable names shown in a
 * two-column grid. Tapping a tile hides the grid and previews that drawable in a trial layout. The
 * trial layout's done button saves the name under key_app_lock_theme, moves the selected mark to
 * that tile and fades the preview out, which brings the grid back. initViews builds the list and
 * marks the stored choice, and initData needs that list already built when it creates the adapter.
 * While the preview is visible, both back and the close button fade it out instead of leaving the
 * screen.
 */
package com.alterel.supercleaner.applock;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.base.BaseToolbarActivity;

import app.lockui.AppThemeAdapter;

import model.BackgroundItem;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;
import app.util.SafePreferences;

public class AppLockChooseBackgroundActivity extends BaseToolbarActivity {

    private LinearLayout themeTrialLayout;
    private RecyclerView recyclerView;
    private ArrayList<BackgroundItem> backgrounds;
    /**
     * Name of the drawable being previewed; stays null until a tile is tapped.
     */
    private String selectedBackground;
    private AppThemeAdapter adapter;

    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * The grid is hidden with GONE and only comes back when fadeOut finishes, so the preview and
     * the grid are not shown at the same time.
     */
    private void selectBackground(String background) {
        recyclerView.setVisibility(View.GONE);
        selectedBackground = background;
        themeTrialLayout.setVisibility(View.VISIBLE);
        // The name is turned into a drawable resource id at preview time, so each list entry has
        // to match a drawable name.
        themeTrialLayout.setBackgroundResource(DeviceUtils.getDrawableId(AppLockChooseBackgroundActivity.this,
                selectedBackground));
        fadeIn(themeTrialLayout);

    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_app_lock_choose_background;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_app_lock_background;
    }

    @Override
    public void initViews() {
        backgrounds = new ArrayList<>();
        backgrounds.add(new BackgroundItem("default_background"));
        backgrounds.add(new BackgroundItem("ic_bg_main"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_1"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_2"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_3"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_4"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_5"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_6"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_7"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_8"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_9"));
        backgrounds.add(new BackgroundItem("bg_lock_screen_10"));

        // Each name is compared with the stored theme, which defaults to default_background, so on
        // first use the first tile is the one marked.
        for (BackgroundItem item : backgrounds) {
            if (item.getName()
                    .equals(
                            SafePreferences.getString(prefs, "key_app_lock_theme",
                                    "default_background"))) {

                item.setSelected(true);
            }
        }
    }

    @Override
    public void initData() {

        themeTrialLayout = (LinearLayout) findViewById(R.id.app_lock_theme_trial);
        themeTrialLayout.findViewById(R.id.bt_done_trial)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only a non-empty name is stored. The selection marks are then
                                // recomputed so that just the tile whose name equals
                                // selectedBackground is marked, and the adapter redraws the grid.
                                if (!TextUtils.isEmpty(selectedBackground)) {
                                    SafePreferences.putString(prefs, "key_app_lock_theme",
                                            selectedBackground);
                                }

                                for (BackgroundItem item : backgrounds) {
                                    item.setSelected(
                                            item.getName()
                                                    .equals(selectedBackground));
                                }

                                adapter.notifyDataSetChanged();
                                fadeOut(themeTrialLayout);
                            }
                        });

        themeTrialLayout.findViewById(R.id.img_close).setOnClickListener(view -> {
            // Goes through onBackPressed, which fades the preview out because the preview is
            // visible whenever this button can be tapped.
            onCloseClick(view);
        });

        recyclerView = (RecyclerView) findViewById(R.id.list_image_theme);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView = (RecyclerView) findViewById(R.id.list_image_theme);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AppThemeAdapter(backgrounds, this);
        // The adapter hands back the tapped tile's name, which drives the preview.
        adapter.setListener(item -> {
            selectBackground(item);
        });
        recyclerView.setAdapter(adapter);

    }

    public void fadeIn(final View v) {

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_image_fade_in);
        // Fill-after keeps the view at the animation's final state once the animation ends.
        animation.setFillAfter(true);

        v.startAnimation(animation);
    }

    public void fadeOut(final View v) {

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_image_fade_out);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation anim) {
                // The preview is hidden and the grid restored only when the animation ends, so the
                // fade-out plays in full first.
                v.setVisibility(View.INVISIBLE);

                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationStart(Animation anim) {
            }
        });
        v.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // While the preview is up, back closes only the preview; otherwise the activity handles
        // back as usual.
        if (themeTrialLayout.getVisibility() == View.VISIBLE) {
            fadeOut(themeTrialLayout);
        } else {
            super.onBackPressed();
        }
    }
}
