/*
 * Builds a themed dialog from a fixed layout and offers setters that fill in and reveal its title,
 * message, image, extra content and check toggle. The constructor inflates the layout and sets
 * both buttons to only dismiss. setButtonCallback later replaces those listeners with ones that
 * dismiss and then report which side was pressed. Optional parts keep the visibility the layout
 * gives them until their setter runs.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import smarttool.phonecleaner.phoneoptimizer.R;

public class CustomDialog extends Dialog {

    private LinearLayout contentLayout;
    private TextView messageView;
    private TextView titleView;
    private ImageView imageView;
    private Button leftButton;
    private Button rightButton;
    private ToggleButton checkBox;

    private DismissCallback dismissListener;

    public CustomDialog(Context context) {
        // The views are looked up right after the theme is applied, so every setter can rely on
        // them.
        super(context, R.style.Theme_Dialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_default_new_layout);
        titleView = (TextView) findViewById(R.id.dialog_default_new_title);
        messageView = (TextView) findViewById(R.id.dialog_default_new_message);
        imageView = (ImageView) findViewById(R.id.dialog_default_new_img);
        contentLayout = (LinearLayout) findViewById(R.id.dialog_default_new_content_view);
        checkBox = (ToggleButton) findViewById(R.id.tg_check);

        leftButton = (Button) findViewById(R.id.dialog_default_new_bt_left);
        rightButton = (Button) findViewById(R.id.dialog_default_new_bt_right);
        // These default handlers only close the dialog; a button press is reported only after
        // setButtonCallback overwrites them.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call appends another view below earlier ones rather than replacing them.
     */
    public void addContentView(View view) {
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.addView(view);
    }

    /**
     * The state is meaningful to the user only when the toggle row has been shown with
     * setCheckBoxVisible(true).
     */
    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }

    public void setImageRes(int resId) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
    }

    public void setMessageResId(int msgResId) {
        messageView.setText(msgResId);
    }

    /**
     * A null message hides the view; a later non-null message sets the text but does not show the
     * view again.
     */
    public void setMessage(String message) {
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }

    /**
     * TWO_BUTTON changes nothing, so it cannot bring back a left button hidden by an earlier
     * ONE_BUTTON call.
     */
    public void setButtonMode(ButtonMode mode) {
        // In single-button mode only the right button stays visible
        if (mode == ButtonMode.ONE_BUTTON) {
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleResId(int titleResid) {
        titleView.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(titleResid);
        }
    }

    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleVisible(boolean check) {
        titleView.setVisibility(check ? View.VISIBLE:View.GONE);
    }

    /**
     * Hides or shows the toggle's whole parent row, which the cast requires to be a LinearLayout,
     * so anything beside the toggle goes with it.
     */
    public void setCheckBoxVisible(boolean check) {
        ((LinearLayout)checkBox.getParent()).setVisibility(check ? View.VISIBLE : View.GONE);
    }

    public void setLeftButtonText(int resId) {
        leftButton.setText(resId);
    }

    /**
     * Each handler dismisses first and then calls the callback, so the callback must be non-null
     * or a press throws.
     */
    public void setButtonCallback(final DialogButtonCallback callback) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onLeftClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onRightClick();
            }
        });
    }

    public void setRightButtonText(int resId) {
        rightButton.setText(resId);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Only ONE_BUTTON changes the layout in setButtonMode.
     */
    public enum ButtonMode {
        ONE_BUTTON, TWO_BUTTON
    }
}
