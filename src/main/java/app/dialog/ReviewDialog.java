/*
 * Asks the user to rate the app with stars and routes the result. Four stars or more opens the
 * store listing and records that in preferences; fewer stars opens an email chooser for feedback.
 * Until a rating is made, the review button only shakes the stars. The quit button dismisses and,
 * in MODE_BACK, also finishes the hosting Activity.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import app.prefs.ProviderPreferences;

import app.util.DeviceUtils;
import app.util.SafePreferences;

import smarttool.phonecleaner.phoneoptimizer.R;

public class ReviewDialog extends Dialog {
    private Button reviewButton;
    private TextView quitButton;
    private SimpleRatingBar ratingBar;

    private Context context;

    /**
     * Set by the caller. Left null, it behaves like MODE_NAVIGATION_MENU, since only MODE_BACK
     * finishes the Activity.
     */
    public ReviewExitMode mode;
    /**
     * Set by any rating change, whether or not it came from the user, and never reset.
     */
    private boolean rated;

    private ProviderPreferences prefs;

    public enum ReviewExitMode {
        MODE_BACK,
        MODE_NAVIGATION_MENU
    }
    public ReviewDialog(Context context) {
        super(context,R.style.Theme_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_review);
        initViews();
    }

    private void initViews() {
        prefs = DeviceUtils.getPrefs(context);

        ratingBar = findViewById(R.id.dialog_review_img_rate);
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                ReviewDialog.this.rated = true;
                // Uses the same threshold as the click handler: a rating of 4.0 shows the submit
                // label, and 3.5 shows the feedback label.
                if(rating >= 4.0f) {
                    reviewButton.setText(R.string.dialog_review_button_right_submit);
                }
                else {
                    reviewButton.setText(R.string.setting_feedback);
                }
            }
        });
        reviewButton = findViewById(R.id.dialog_review_bt_review);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               // Clicking before any rating just shakes the bar, and the dialog stays open.
               if(!rated) {
                   shakeRatingBar();
               }
               else {
                   if (ratingBar.getRating() >= 4.0f) {
                       Intent i = new Intent(Intent.ACTION_VIEW);
                       i.setData(Uri.parse("market://details?id=smarttool.phonecleaner.phoneoptimizer"));
                       // Any failure to open the store is only printed; the dialog is still
                       // dismissed and the flag is still stored.
                       try {
                           context.startActivity(i);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                       dismiss();
                       // The flag is written for any rating of at least 4.0.
                       SafePreferences.putBoolean(prefs, "is_user_review_with_five_stars", true);
                   }
                   else {
                       Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                               "mailto", "feedback@mail.example", null));
                       intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.setting_email_subject));
                       try {
                           // The chooser lists mail apps for the mailto URI. With none installed,
                           // a toast says so, and the dialog closes either way.
                           context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.setting_send_mail)));
                       } catch (ActivityNotFoundException e) {
                           Toast.makeText(context, context.getResources().getString(R.string.setting_no_mail_client_installed), Toast.LENGTH_SHORT).show();
                       }
                       dismiss();
                   }
               }

            }
        });
        quitButton = findViewById(R.id.dialog_review_bt_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // The cast requires the context to be an Activity whenever mode is MODE_BACK.
                if(mode == ReviewExitMode.MODE_BACK){
                    ((Activity)context).finish();
                }
            }
        });
    }

    /** Shakes the rating bar horizontally to prompt the user to rate first. */
    private void shakeRatingBar() {

        // The offsets shrink from 25 to 15 to 6 pixels and end at 0, so over 1500 ms the bar
        // swings and settles back in place.
        ObjectAnimator.ofFloat(ratingBar, "translationX", 0, 25, -25, 25, -25,15,-15,6,-6,0).setDuration(1500).start();
    }
}
