/*
 * Shows a thank-you screen and prompts for a review. When the views are set up, it opens a review
 * dialog unless a stored preference says the user already gave five stars. rateUs opens the dialog
 * again on demand.
 */
package com.alterel.supercleaner.view.activity;

import android.view.View;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.SafePreferences;

import app.dialog.ReviewDialog;

import app.base.BaseToolbarActivity;

public class ThankYouActivity extends BaseToolbarActivity {
    private ReviewDialog rateDialog;

    @Override
    public int getContentLayout() {
        return R.layout.activity_thankyou;
    }

    @Override
    public void initViews() {
        setupAds();
        // A missing key reads as false, so the prompt appears until that flag is stored as true.
        if (!SafePreferences.getBoolean(prefs, "is_user_review_with_five_stars", false)) {
            ReviewDialog rateDialog = new ReviewDialog(this);
            rateDialog.mode = ReviewDialog.ReviewExitMode.MODE_NAVIGATION_MENU;
            rateDialog.show();
        }


    }


    @Override
    public void initData() {
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void rateUs(View v) {
        // The dialog is built on the first call and kept in the field, so later calls show the
        // same instance.
        if (null == rateDialog) {
                rateDialog = new ReviewDialog(this);
                rateDialog.mode = ReviewDialog.ReviewExitMode.MODE_NAVIGATION_MENU;
        }
        rateDialog.show();
    }
}
