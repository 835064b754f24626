/*
 * Asks for the saved app-lock pattern and, on a match, replaces itself with AppLockHomeFragment. A
 * wrong pattern shows a Snackbar that also offers password recovery. Both that action and the
 * forgot-password text open AppLockForgotPasswordActivity.
 */
package applock;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseContentFragment;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.applock.AppLockForgotPasswordActivity;
import com.alterel.supercleaner.ui.Lock9View;
import com.google.android.material.snackbar.Snackbar;

import smarttool.phonecleaner.phoneoptimizer.R;

public class UnlockFragment extends BaseContentFragment {

    Lock9View lockView;
    TextView forgotPasswordText;
    View layout;

    @Override
    public int getLayoutId() {
        return R.layout.view_app_lock_screen;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {
        layout = rootView.findViewById(R.id.layout);
        lockView = rootView.findViewById(R.id.lock_view);
        forgotPasswordText = rootView.findViewById(R.id.tv_forgot_password);

        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String st) {
                checkPassword(st);
            }
        });

        // Vibration is off unless the user turned on the preference.
        lockView.setEnableVibrate(SafePreferences.getBoolean(prefs, "key_app_lock_vibrate", false));

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AppLockForgotPasswordActivity.class));
            }
        });

    }

    /**
     * If no pattern has been saved, the lookup returns null and any drawn pattern counts as a
     * mismatch.
     */
    private void checkPassword(String st) {
        if (st.equals(SafePreferences.getString(prefs, "key_app_lock_password", null))) {
            DeviceUtils.appLockUnlocked = true;

            // show applist screen
            AppLockHomeFragment homeFragment = new AppLockHomeFragment();
            FragmentTransaction transaction = ((AppLockActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_content_fragment, homeFragment);
            transaction.commit();

            requireActivity();
        } else {
            Snackbar s = Snackbar.make(layout, R.string.patterns_do_not_match, Snackbar.LENGTH_SHORT).setAction(getResources().getString(R.string.forgot_password), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, AppLockForgotPasswordActivity.class));
                }
            });
            // The Snackbar's built-in action TextView is found by its id so its text can be made
            // smaller, 12sp, before the Snackbar is shown.
            s.setActionTextColor(Color.CYAN);
            TextView tv = s.getView().findViewById(R.id.snackbar_action);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            s.show();
        }
    }
}
