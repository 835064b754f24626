/*
 * A settings row whose optional parts (switch, content text, detail text, icon and a "next" arrow)
 * are shown by boolean styled attributes. init reads the attributes into fields, then applies them
 * to the inflated views. The same show flags later gate setContentText and setDetailText, so a
 * part not enabled at inflation can never be shown afterwards. One colour attribute styles the
 * content, the detail and the icon tint, and another styles the title. Either colour is ignored
 * when it equals the transparent resource colour.
 */
package com.alterel.supercleaner.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.res.StyleableIds;

import smarttool.phonecleaner.phoneoptimizer.R;

public class MySettingItem extends RelativeLayout {
    private String title;
    private String content;
    private String detail;

    private MySwitchView switchBtn;
    private ImageView nextView;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private TextView detailView;
    private Drawable iconDrawable;

    private int contentColor;
    private int titleColor;

    private boolean showNext;
    private boolean showSwitch;
    private boolean showContent;
    private boolean showDetail;

    public MySettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is attached to this RelativeLayout, so the lookups below search its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.item_setting_view, this, true);
        iconView= (ImageView)this.findViewById(R.id.control_setting_item_icon);
        titleView= (TextView)this.findViewById(R.id.control_setting_item_title);
        switchBtn= (MySwitchView)this.findViewById(R.id.control_setting_item_switch_btn);
        contentView= (TextView)this.findViewById(R.id.control_setting_item_content);
        nextView= (ImageView) this.findViewById(R.id.control_setting_item_btn_next);
        detailView= (TextView) this.findViewById(R.id.control_setting_item_detail_value);

        // With null attrs, a stays null and every field keeps its Java default: flags false,
        // strings and drawable null, colours 0.
        TypedArray a= null;
        if(null != attrs){
            a= context.obtainStyledAttributes(attrs, StyleableIds.MY_SETTING_ITEM);
        }
        if (a != null){
            this.title= a.getString(6);
            this.showSwitch= a.getBoolean(3, false);
            this.showContent= a.getBoolean(4, false);
            this.showNext= a.getBoolean(1, false);
            this.showDetail= a.getBoolean(2, false);

            // Content and detail strings are read only when their part is enabled, so they stay
            // null otherwise.
            if(this.showContent)
                this.content= a.getString(8);

            if (this.showDetail)
                this.detail= a.getString(9);

            this.iconDrawable= a.getDrawable(5);

            // Index 0 is one shared colour used for content text, detail text and the icon tint.
            // Index 7 styles only the title.
            this.contentColor= a.getColor(0, getResources().getColor(R.color.transparent));
            this.titleColor= a.getColor(7, getResources().getColor(R.color.transparent));
            a.recycle();
        }
        //	init the view
        titleView.setText(this.title);
        // The transparent colour counts as "not set", so the layout's own title colour stays in
        // place.
        if(titleColor != getResources().getColor(R.color.transparent)){
            titleView.setTextColor(titleColor);
        }
        // Code here only ever makes views VISIBLE, so each part's hidden default must come from
        // the layout.
        if(this.showSwitch){
            switchBtn.setVisibility(View.VISIBLE);
        }
        if (this.showContent)
        {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(this.content);
            if(contentColor != getResources().getColor(R.color.transparent))
                contentView.setTextColor(contentColor);
        }
        if (this.showDetail)
        {
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(this.detail);
            if(contentColor != getResources().getColor(R.color.transparent))
                detailView.setTextColor(contentColor);
        }
        // The icon is tinted only when a drawable was given, and it reuses the content colour.
        if(this.iconDrawable != null)
        {
            iconView.setImageDrawable(iconDrawable);
            if(contentColor != getResources().getColor(R.color.transparent))
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(contentColor));
        }
        if (this.showNext){
            nextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A call is silently ignored unless showContent was true at inflation. Otherwise it forces the
     * view visible and replaces the text.
     */
    public void setContentText(String txt){
        if(this.showContent){
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(txt);
        }
    }

    /**
     * Same gate as setContentText, but keyed on showDetail.
     */
    public void setDetailText(String txt){
        if(this.showDetail){
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(txt);
        }
    }

    /**
     * Exposes the switch so callers can register an OnCheckedChangeListener or read its state
     * directly.
     */
    public MySwitchView getSwitchBtn() {return switchBtn;}

    /**
     * Goes through MySwitchView.setChecked, which does not notify the listener. Any exception the
     * switch throws is swallowed here.
     */
    public void setSwitchEnable(boolean enable){
        try	{
            switchBtn.setChecked(enable);
        } catch (Exception e){}
    }
}
