/*
 * A radio button that replaces its typeface with the bundled Sans font asset, and skips loading
 * the asset inside the layout editor preview.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class MyRadioButton extends AppCompatRadioButton {
	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	private void applyFont() {
        if (!isInEditMode()){
            Typeface myTypeface= Typeface.createFromAsset(getContext().getAssets(), "fonts/Sans.ttf");
            setTypeface(myTypeface);
        }
	}
}
