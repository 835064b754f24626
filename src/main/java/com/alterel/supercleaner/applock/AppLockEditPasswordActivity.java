/*
 * Changes the app lock pattern in three steps, each on its own layout: draw the current pattern,
 * draw a new one, then draw the new one again. The Lock9View callbacks move the user from one
 * layout to the next. Only a matching confirmation overwrites key_app_lock_password and closes the
 * screen.
 */
package com.alterel.supercleaner.applock;

import android.view.View;

import app.base.BaseToolbarActivity;

import app.util.SafePreferences;

import com.alterel.supercleaner.ui.Lock9View;
import com.google.android.material.snackbar.Snackbar;

import smarttool.phonecleaner.phoneoptimizer.R;

public class AppLockEditPasswordActivity extends BaseToolbarActivity {

    View oldPasswordLayout;
    View passwordLayout;
    View passwordAgainLayout;

    Lock9View lockView;
    Lock9View lockViewAgain;
    Lock9View lockViewOld;
    private String firstPassword;

    @Override
    public int getContentLayout() {
        return R.layout.activity_app_lock_edit_password;
    }

    @Override
    public int getTitleRes() {
        return R.string.app_lock_title;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

        oldPasswordLayout = findViewById(R.id.la_old_password);
        passwordLayout = findViewById(R.id.la_password);
        passwordAgainLayout = findViewById(R.id.la_password_again);

        lockView = (Lock9View) findViewById(R.id.lock_view);
        lockViewAgain = (Lock9View) findViewById(R.id.lock_view_again);
        lockViewOld = (Lock9View) findViewById(R.id.lock_view_old);
        // Lock9View reports the drawn pattern as a string through onFinish, and that string is
        // what gets compared and stored.
        lockViewOld.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String pass) {
                String password = SafePreferences.getString(prefs, "key_app_lock_password", null);
                // A wrong pattern, or no stored pattern at all, keeps the user on this step and
                // shows a snackbar.
                if (pass.equals(password)) {
                    oldPasswordLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(oldPasswordLayout, R.string.patterns_do_not_match,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // Kept in a field because the confirm step's callback runs later and compares
                // against it.
                firstPassword = password;
                passwordLayout.setVisibility(View.GONE);
                passwordAgainLayout.setVisibility(View.VISIBLE);
            }
        });

        lockViewAgain.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // On a mismatch firstPassword is kept and the confirm layout stays up, so the user
                // only redraws the confirmation instead of starting over.
                if (firstPassword.equals(password)) {
                    SafePreferences.putString(prefs, "key_app_lock_password", password);
                    finish();
                } else {
                    Snackbar.make(passwordAgainLayout, R.string.patterns_do_not_match,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }
}
