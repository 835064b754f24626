/*
 * A text view that loads a bundled font asset chosen by an integer attribute: 0 or absent gives
 * Sans, any other value gives Digital. Asset loading is skipped in the editor preview. A helper
 * counts a number up from zero through DeviceUtils.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.StyleableIds;

import app.util.DeviceUtils;

public class MyTextView extends AppCompatTextView {
    private Context context;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        TypedArray a= null;
        if(!isInEditMode())
        {
            if(null != attrs)
            {
                a= this.context.obtainStyledAttributes(attrs, StyleableIds.MY_TEXT_VIEW);
            }
            // Sans is loaded first, so views without attributes still get it. With attributes
            // present, the chosen font is loaded a second time and replaces it.
            Typeface myTypeface= Typeface.createFromAsset(getContext().getAssets(), "fonts/Sans.ttf");
            if (null != a)
            {
                int fontAssetId= a.getInt(0, 0);
                //	0: default			 Sans.ttf
                //	otherwise: 			 Digital.ttf
                String fontAsset= fontAssetId != 0 ? "fonts/Digital.ttf" : "fonts/Sans.ttf";
                myTypeface= Typeface.createFromAsset(getContext().getAssets(), fontAsset);
                a.recycle();
            }
            //	set typeface
            setTypeface(myTypeface);
        }
    }

    /**
     * The count always starts at 0, whatever text is currently shown.
     */
    public void setTextWithAnimate(int number){
        DeviceUtils.animateTextNumber(this, 0, number);
    }
}
