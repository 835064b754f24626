/*
 * A feature row that inflates its own layout and fills an icon, a name, a content text and an
 * action button from styled XML attributes, all at construction time. A colour attribute that
 * differs from the app's transparent colour tints both the icon container background and the name.
 * A second colour tints only the icon. setOnItemClick is the only later hook, and it wires one
 * listener to both the row and its button.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.ImageViewCompat;

import app.res.StyleableIds;

import smarttool.phonecleaner.phoneoptimizer.R;

public class MyFeatureItem extends LinearLayout {

    /**
     * Kept so init can reach the inflater service and the styled attributes after the constructor
     * hands off.
     */
    private Context context;
    private FrameLayout iconContainer;
    private ImageView icon;
    private MyTextView nameText;
    private MyTextView contentText;
    private MyButton actionButton;

    public MyFeatureItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.item_feature, this, true);
        iconContainer= (FrameLayout)this.findViewById(R.id.feature_icon_container);
        icon= (ImageView)this.findViewById(R.id.feature_icon);
        nameText= (MyTextView)this.findViewById(R.id.tv_feature_name);
        contentText= (MyTextView)this.findViewById(R.id.tv_feature_content);
        actionButton= (MyButton)this.findViewById(R.id.btn_action);

        // A null attrs, as when the view is built in code, leaves every child as the inflated
        // layout defines it.
        if(null != attrs)
        {
            TypedArray a= this.context.obtainStyledAttributes(attrs, StyleableIds.MY_FEATURE_ITEM);
            if (null != a){
                // The transparent resource colour works as an "unset" marker, so a colour
                // attribute equal to it is ignored, exactly as if it were missing.
                int mColor= a.getColor(4, getResources().getColor(R.color.transparent));
                //	try set color of icon background and name
                if(mColor != getResources().getColor(R.color.transparent))
                {
                    // The container's background must be a GradientDrawable, or this cast throws.
                    GradientDrawable backGround= (GradientDrawable)iconContainer.getBackground();
                    if(backGround != null)
                    {
                        // mutate() gives this view its own drawable state, so setColor does not
                        // recolour other views that inflated the same background.
                        backGround.mutate();
                        backGround.setColor(mColor);
                    }
                    nameText.setTextColor(mColor);
                }
                icon.setImageDrawable(a.getDrawable(2));
                // Attribute 3 is independent of attribute 4: it tints only the icon image through
                // a single-colour ColorStateList.
                mColor= a.getColor(3, getResources().getColor(R.color.transparent));
                if(mColor != getResources().getColor(R.color.transparent))
                {
                    ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(mColor));
                }

                //	try set text
                nameText.setText(a.getString(5));
                // A missing string attribute yields null, and setText(null) shows empty text.
                contentText.setText(a.getString(1));
                actionButton.setText(a.getString(0));

                // Must come after the last read, because the TypedArray cannot be used once
                // recycled.
                a.recycle();
            }

        }
    }

    /**
     * A tap on the button reaches the listener with the button as its view, not this row, so
     * listeners that check the view will see two different sources.
     */
    public void setOnItemClick(OnClickListener onClickListener)
    {
        this.setOnClickListener(onClickListener);
        actionButton.setOnClickListener(onClickListener);
    }

}
