/*
 * Walks the user through creating an app-lock pattern in three steps: draw a pattern, draw it
 * again to confirm, then pick a security question and type an answer. Each step has its own
 * layout, and a step hides its layout and shows the next one only on success. The done button or
 * the keyboard's Done action saves the pattern, question and answer to prefs, marks the lock as
 * unlocked for this session and replaces this fragment with AppLockHomeFragment.
 */
package applock;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.base.BaseContentFragment;
import app.lockui.StringArrayAdapter;
import app.util.DeviceUtils;
import app.util.SafePreferences;

import com.alterel.supercleaner.applock.AppLockActivity;
import com.alterel.supercleaner.ui.Lock9View;
import com.google.android.material.snackbar.Snackbar;

import smarttool.phonecleaner.phoneoptimizer.R;

public class CreatePasswordFragment extends BaseContentFragment {

    Lock9View lockView;
    Lock9View lockViewAgain;

    TextView titleText;
    TextView titleText1;
    TextView titleText2;
    TextView titleAgainText;

    EditText answerEdit;
    Spinner questionSpinner;
    TextView doneButton;

    View passwordLayout;
    View passwordAgainLayout;
    View questionLayout;

    /**
     * Held between steps: password is set by the first pattern view and read when the pattern is
     * confirmed and when it is saved.
     */
    private String password;
    private String passwordAgain;


    @Override
    public int getLayoutId() {
        return R.layout.view_app_lock_create_pattern;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void loadData() {

        doneButton = rootView.findViewById(R.id.done);
        answerEdit = rootView.findViewById(R.id.edt_answer);
        passwordLayout = rootView.findViewById(R.id.la_password);
        passwordAgainLayout = rootView.findViewById(R.id.la_password_again);
        questionLayout = rootView.findViewById(R.id.la_question);
        lockView = rootView.findViewById(R.id.lock_view);
        lockViewAgain = rootView.findViewById(R.id.lock_view_again);
        questionSpinner = rootView.findViewById(R.id.spinner_question);

        titleText = rootView.findViewById(R.id.title);
        titleText1 = rootView.findViewById(R.id.title_1);
        titleText2 = rootView.findViewById(R.id.title_2);
        titleAgainText = rootView.findViewById(R.id.title_again);

        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String st) {
                password = st;
                // A null pattern leaves the user on the first step to draw again.
                if (password != null) {
                    passwordLayout.setVisibility(View.GONE);
                    passwordAgainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        lockViewAgain.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String st) {
                passwordAgain = st;
                // On a mismatch the first pattern is kept, so the user retries only the
                // confirmation against it rather than starting over.
                if (password.equals(passwordAgain)) {
                    passwordAgainLayout.setVisibility(View.GONE);
                    questionLayout.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(passwordAgainLayout, R.string.patterns_do_not_match, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        questionSpinner.setAdapter(new StringArrayAdapter(context, getResources().getStringArray(R.array.question_arrays)));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSecurityQuestion();
            }
        });

        answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveSecurityQuestion();
                }
                // Returns false so the keyboard's own Done handling still runs after the save
                // attempt.
                return false;
            }
        });
    }

    /**
     * Reached only from the question step, after the two patterns have matched, so password is
     * already set.
     */
    private void saveSecurityQuestion() {
        // An empty answer is ignored with no message, so the user stays on the question step.
        if (answerEdit.getText().toString().length() == 0) {
            return;
        }

        SafePreferences.putString(prefs, "key_app_lock_password", password);
        // The question is stored as its displayed text, not as its index in the array.
        SafePreferences.putString(prefs, "key_app_lock_question", questionSpinner.getSelectedItem().toString());
        SafePreferences.putString(prefs, "key_app_lock_answer", answerEdit.getText().toString());

        // Set before the swap so the home screen opens without asking for the pattern again.
        DeviceUtils.appLockUnlocked = true;

        // show applist screen
        AppLockHomeFragment homeFragment = new AppLockHomeFragment();
        // The cast needs this fragment to be hosted by AppLockActivity; in any other host it
        // throws.
        FragmentTransaction transaction = ((AppLockActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_content_fragment, homeFragment);
        transaction.commit();
    }

}
