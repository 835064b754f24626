/*
 * Resets the app lock pattern once the user gives the stored security question and answer. The
 * question layout comes first. checkAnswer runs from the done button or the keyboard's done
 * action, and swaps in the new-pattern layout once both the question and the answer match the
 * stored values. The new pattern is then drawn twice, and a matching second drawing overwrites
 * key_app_lock_password and closes the screen.
 */
package com.alterel.supercleaner.applock;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseToolbarActivity;

import app.lockui.StringArrayAdapter;

import app.util.SafePreferences;

import com.alterel.supercleaner.ui.Lock9View;
import com.google.android.material.snackbar.Snackbar;

import org.angmarch.views.NiceSpinner;

import smarttool.phonecleaner.phoneoptimizer.R;

public class AppLockForgotPasswordActivity extends BaseToolbarActivity {

    TextView doneButton;
    EditText answerEdit;

    View passwordLayout;
    View passwordAgainLayout;
    View questionLayout;

    Lock9View lockView;
    Lock9View lockViewAgain;
    NiceSpinner questionSpinner;
    /**
     * First drawing of the new pattern, kept until the confirm callback compares against it.
     */
    private String firstPattern;

    private void checkAnswer() {
        // An empty answer is rejected up front with its own message.
        if (answerEdit.getText().toString().length() == 0) {
            Snackbar.make(passwordAgainLayout, R.string.answer_is_not_empty,
                    Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Both checks use exact String.equals, so the spinner's text has to equal the stored
        // question, and the typed answer has to match character for character, case included.
        boolean isQuestionMatch =
                SafePreferences.getString(prefs, "key_app_lock_question", "")
                        .equals(questionSpinner.getSelectedItem().toString());
        boolean isAnswerMatch =
                SafePreferences.getString(prefs, "key_app_lock_answer", "")
                        .equals(answerEdit.getText().toString());

        // Either mismatch shows the same message, so the user is not told which of the two was
        // wrong.
        if (isQuestionMatch && isAnswerMatch) {
            questionLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            Snackbar.make(passwordAgainLayout, R.string.question_or_answer_do_not_match,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_app_lock_forgot_password;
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

        doneButton = (TextView) findViewById(R.id.done);
        passwordLayout = findViewById(R.id.la_password);
        passwordAgainLayout = findViewById(R.id.la_password_again);

        lockView = (Lock9View) findViewById(R.id.lock_view);
        lockViewAgain = (Lock9View) findViewById(R.id.lock_view_again);

        answerEdit = (EditText) findViewById(R.id.edt_answer);
        questionLayout = findViewById(R.id.la_question);

        questionSpinner = (NiceSpinner) findViewById(R.id.spinner_question);
        StringArrayAdapter adapter = new StringArrayAdapter(this, getResources().getStringArray(R.array.question_arrays));
        questionSpinner.setAdapter(adapter);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });

        answerEdit.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            checkAnswer();
                        }
                        // Returning false leaves the action to the editor's default handling as
                        // well, even after checkAnswer has run.
                        return false;
                    }
                });

        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {

                firstPattern = password;
                // The layout only advances when the view reported a pattern.
                if (firstPattern != null) {
                    passwordLayout.setVisibility(View.GONE);
                    passwordAgainLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        lockViewAgain.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // A mismatch keeps firstPattern and the confirm layout, so only the confirmation
                // has to be redrawn.
                if (firstPattern.equals(password)) {
                    // Overwrites the stored pattern directly; the old pattern plays no part on
                    // this path.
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
