/*
 * Builds a centred, full-width dialog holding an animation, a message and one button, configured
 * through the nested Builder. create inflates the layout, applies whichever options were set,
 * measures the content at screen width and caps its height at 80 percent of the screen. show calls
 * create and makes the result cancelable. The button calls the optional listener with
 * BUTTON_NEUTRAL and then dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import smarttool.phonecleaner.phoneoptimizer.R;

public class DonateDialog extends Dialog {
	public DonateDialog(Context context) {
		super(context, R.style.rating_dialog_style);
	}

	public static class Builder {
		private Context context;
		private DonateDialog dialog;
		private DialogInterface.OnClickListener clickListener;
		private LottieAnimationView animationView;
		private Button upgradeButton;
		private TextView contentView;
		private CharSequence buttonText;
		private CharSequence message;
		/**
		 * -999 marks that no animation resource was chosen, so create keeps the layout's own
		 * animation.
		 */
		private int animationRes = -999;
		public Builder(Context context) {
			this.context = context;
		}

		private void onUpgradeClicked(View v) {
			if(clickListener != null) {
				clickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
			}

			// Dismisses whichever dialog create built last, since show overwrites this field with
			// a fresh dialog on each call.
			dialog.dismiss();
		}

		public DonateDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.dialog_donate, null);
			dialog = new DonateDialog(context);

			animationView = (LottieAnimationView) view.findViewById(R.id.dialog_donate_upgrade_image);
			upgradeButton = (Button) view.findViewById(R.id.dialog_donate_upgrade_button);
			contentView = (TextView) view.findViewById(R.id.dialog_donate_upgrade_content);

			if(animationRes != -999) {
				animationView.setAnimation(animationRes);
			}
			if(message != null) {
				contentView.setText(message);
			}

			if(buttonText != null) {
				upgradeButton.setText(buttonText);
			}

			upgradeButton.setOnClickListener(this::onUpgradeClicked);

			// Width is fixed at the screen width and height is left unspecified, so
			// getMeasuredHeight gives the content's natural height.
			view.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int contentMeasuredHeight = view.getMeasuredHeight();

			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			// For example, on a 2000-pixel-tall screen maxHeight is 1600: content measuring 1800
			// is capped at 1600, while content measuring 1200 stays WRAP_CONTENT.
			int maxHeight = (int) (displayMetrics.heightPixels * 0.8);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Cap the dialog at 80% of the screen height
			if (contentMeasuredHeight >= maxHeight) {
				layoutParams.height = maxHeight;
			}
			dialog.setContentView(view, layoutParams);

			Window dialogWindow = dialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialogWindow.setGravity(Gravity.CENTER);
			}

			return dialog;
		}

		public Builder setButton(CharSequence text,
								 DialogInterface.OnClickListener listener) {
			buttonText = text;
			clickListener = listener;
			return this;
		}

		public Builder setContent(CharSequence text) {
			this.message = text;
			return this;
		}

		/**
		 * Each call builds a new dialog, so setter changes made after an earlier show apply to the
		 * next one.
		 */
		public DonateDialog show() {
			dialog = create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			return dialog;
		}
	}
}
