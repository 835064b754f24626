/*
 * An image view that stops copying its parent's drawable state, so a pressed or selected parent
 * does not change its look. It also holds a drawable resource id in a package-visible field.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import smarttool.phonecleaner.phoneoptimizer.R;

public class RorateImageView extends AppCompatImageView {
    int placeholderRes = R.drawable.settings_app_screen_light_10;
    public RorateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDuplicateParentStateEnabled(false);
    }
}
