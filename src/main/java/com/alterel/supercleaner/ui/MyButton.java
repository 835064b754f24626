/*
 * A button that draws its text in the Sans font bundled in the app's assets.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MyButton extends AppCompatButton {
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout previews skip the asset load and keep the default font.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Sans.ttf"));
		}
	}
}
