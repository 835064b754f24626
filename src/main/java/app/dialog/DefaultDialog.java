/*
 * Provides a titled two-button dialog with a message area, which subclasses and callers customise
 * through setters. Both buttons dismiss by default. setButtonListener replaces those handlers with
 * ones that report the click to a ButtonClickListener and then dismiss. setCustomBody swaps the
 * message text for any view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import smarttool.phonecleaner.phoneoptimizer.R;

public class DefaultDialog  extends Dialog {

    Button rightButton;
    Button leftButton;
    TextView titleView;
    TextView messageView;

    public DefaultDialog(Context context) {
        super(context,R.style.Theme_Dialog);
        setContentView(R.layout.my_dialog_default);

        titleView = (TextView)findViewById(R.id.title);
        rightButton = (Button) findViewById(R.id.right_btn);
        leftButton = (Button) findViewById(R.id.left_btn);
        messageView = (TextView) findViewById(R.id.message);

        // The default title and message come from string resources, so a dialog shown without any
        // setters still has text.
        titleView.setText(getContext().getResources().getString(R.string.dialog_title_default));
        messageView.setText(getContext().getResources().getString(R.string.dialog_message_default));

        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /**
     * A null listener leaves the current handlers in place, and a second call replaces the first
     * listener. Each handler calls the listener before dismiss, so the listener runs while the
     * dialog is still showing.
     */
    public void setButtonListener(final ButtonClickListener listener) {

        if(listener!= null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onLeftClick();
                    dismiss();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onRightClick();
                    dismiss();
                }
            });
        }
    }

    public void setLeftButtonText(String textString) {
        leftButton.setText(textString);
    }

    public void setMessageResource(int id) {
        messageView.setText(id);
    }

    public void setMessage(String messageResource) {
        messageView.setText(messageResource);
    }

    /**
     * The message is hidden and the view is appended to the body container; calling this twice
     * leaves both views in place.
     */
    public void setCustomBody(View v) {
        messageView.setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.dialog_body)).addView(v);
    }

    /**
     * Affects both buttons at once, because they share one panel.
     */
    public void setButtonPanelVisibility(int visibility) {
        findViewById(R.id.button_panel).setVisibility(visibility);
    }

    /**
     * Overridden so the text goes into the layout's own title view; super is not called, so the
     * window title is left unset.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public interface ButtonClickListener {
        void onLeftClick();
        void onRightClick();
    }
}
