/*
 * Shows a help screen of three collapsible questions and shortcut items that send the user to
 * system screens for auto-start, background popups and drawing over other apps. initData looks up
 * the views, shows or hides each shortcut by device checks and the current overlay grant, and
 * routes six clickable views to onClick. onClick either toggles an answer or starts a permission
 * flow. The background popup flow shows an explanation dialog whose confirm button may raise a
 * second guide dialog in an overlay window and then launches a permission editor screen for this
 * package. Visibility is set only in initData, so the overlay item stays visible after the grant
 * until the screen is built again.
 */
package com.alterel.supercleaner.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alterel.supercleaner.ui.MySettingItem;

import net.cachapa.expandablelayout.ExpandableLayout;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.util.DeviceUtils;

import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;

import app.base.BaseToolbarActivity;

public class FrequentlyQuestionActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Shortcut items; each is shown or hidden in initData and handled in onClick by its view id.
     */
    private MySettingItem autoStartItem;
    private MySettingItem displayPopupItem;
    private MySettingItem overlayPermissionItem;
    /**
     * Clickable question headers; each one toggles the answer paired with it in onClick.
     */
    private LinearLayout question1Layout;
    private LinearLayout question2Layout;
    private LinearLayout question3Layout;
    /**
     * Collapsible answer bodies, paired in order with question1 to question3.
     */
    private ExpandableLayout answer1Layout;
    private ExpandableLayout answer2Layout;
    private ExpandableLayout answer3Layout;

    @Override
    public int getContentLayout() {
        return R.layout.activity_frequently_question;
    }

    @Override
    public int getTitleRes() {
        return R.string.frequently_question;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        autoStartItem = findViewById(R.id.init_setting_grant_auto_start);
        // The auto-start item shows the device maker from Build.MANUFACTURER as its content text.
        autoStartItem.setContentText(Build.MANUFACTURER);
        displayPopupItem = findViewById(R.id.init_setting_grant_display_popup_in_background);
        overlayPermissionItem = findViewById(R.id.init_setting_grant_overlay_permission);
        question1Layout = findViewById(R.id.question1);
        question2Layout = findViewById(R.id.question2);
        question3Layout = findViewById(R.id.question3);
        answer1Layout = findViewById(R.id.expandable_answer1);
        answer2Layout = findViewById(R.id.expandable_answer2);
        answer3Layout = findViewById(R.id.expandable_answer3);

        // The auto-start shortcut appears only on brands that DeviceUtils.isAutoStartBrand()
        // accepts.
        if (DeviceUtils.isAutoStartBrand())
            autoStartItem.setVisibility(View.VISIBLE);
        else
            autoStartItem.setVisibility(View.GONE);

        // The popup shortcut and the second question share the same DeviceUtils.isMiui() check, so
        // they appear or vanish together.
        if (DeviceUtils.isMiui()) {
            displayPopupItem.setVisibility(View.VISIBLE);
            question2Layout.setVisibility(View.VISIBLE);
        }
        else {
            displayPopupItem.setVisibility(View.GONE);
            question2Layout.setVisibility(View.GONE);
        }

        // Before API 23 drawing overlays needs no runtime grant, so the item is hidden. From API
        // 23 on, it shows only while canDrawOverlays is still false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
            overlayPermissionItem.setVisibility(View.VISIBLE);
        else
            overlayPermissionItem.setVisibility(View.GONE);

        autoStartItem.setOnClickListener(this);
        displayPopupItem.setOnClickListener(this);
        overlayPermissionItem.setOnClickListener(this);
        question1Layout.setOnClickListener(this);
        question2Layout.setOnClickListener(this);
        question3Layout.setOnClickListener(this);

        // A separate button inside the layout also starts the popup permission flow, through a
        // method reference rather than onClick.
        findViewById(R.id.btn_display_popup_from_background).setOnClickListener(this::onDisplayPopupButtonClick);
        setupAds();
    }

    private void onDisplayPopupButtonClick(View v) {
        requestDisplayPopupPermission();
    }

    /**
     * Does nothing unless DeviceUtils.isMiui() is true. Otherwise it builds a cancelable
     * explanation dialog with the guide layout, and its right button leads on to the permission
     * editor.
     */
    private void requestDisplayPopupPermission() {
        if (DeviceUtils.isMiui()) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setCancelable(true);
            dialog.setTitleResId(R.string.str_grant_permission);
            dialog.setMessage(getString(R.string.str_enable_display_popup_from_background));
            View contentView = getLayoutInflater().inflate(R.layout.view_display_popup_in_background_guide, null);
            dialog.addContentView(contentView);

            dialog.setButtonCallback(new DialogButtonCallback() {
                // The left button takes no extra action.
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    // The guide dialog uses an overlay window type, so it is only shown when overlays are allowed
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(FrequentlyQuestionActivity.this)) {
                        // This second dialog is not cancelable and has a single button, so the
                        // user closes it only through that button.
                        CustomDialog dialog = new CustomDialog(FrequentlyQuestionActivity.this);
                        dialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
                        dialog.setCancelable(false);
                        dialog.setTitleResId(R.string.str_grant_permission);
                        dialog.setMessage(getString(R.string.str_enable_display_popup_from_background_guide));
                        View contentView = getLayoutInflater().inflate(R.layout.view_display_popup_in_background_guide, null);
                        dialog.addContentView(contentView);

                        dialog.setButtonMode(CustomDialog.ButtonMode.ONE_BUTTON);
                        dialog.setButtonCallback(new DialogButtonCallback() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                            }
                        });
                        dialog.show();
                    }

                    // Runs whether or not the guide dialog was shown. The extra passes this app's
                    // package name to the permission editor screen.
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    /**
     * Each question case flips its answer: an expanded answer collapses and its arrow turns down,
     * and a collapsed one expands and its arrow turns up. The arrow image is looked up by id on
     * every click.
     */
    @Override
    public void onClick(View v) {
        ExpandableLayout expandableLayout;
        ImageView imageView;

        switch (v.getId()) {
            case R.id.question1:
                expandableLayout = answer1Layout;
                imageView = findViewById(R.id.question1_img_up_down);
                if (expandableLayout.isExpanded()) {
                    imageView.setImageResource(R.drawable.junk_group_arrow_down);
                    expandableLayout.collapse();
                } else {
                    imageView.setImageResource(R.drawable.junk_group_arrow_up);
                    expandableLayout.expand();
                }
                break;
            case R.id.question2:
                expandableLayout = answer2Layout;
                imageView = findViewById(R.id.question2_img_up_down);
                if (expandableLayout.isExpanded()) {
                    imageView.setImageResource(R.drawable.junk_group_arrow_down);
                    expandableLayout.collapse();
                } else {
                    imageView.setImageResource(R.drawable.junk_group_arrow_up);
                    expandableLayout.expand();
                }
                break;
            case R.id.question3:
                expandableLayout = answer3Layout;
                imageView = findViewById(R.id.question3_img_up_down);
                if (expandableLayout.isExpanded()) {
                    imageView.setImageResource(R.drawable.junk_group_arrow_down);
                    expandableLayout.collapse();
                } else {
                    imageView.setImageResource(R.drawable.junk_group_arrow_up);
                    expandableLayout.expand();
                }
                break;
            // The three shortcut ids hand off to their permission flows; any other id is ignored.
            case R.id.init_setting_grant_auto_start:
                DeviceUtils.openAutoStartSettings(this);
                break;
            case R.id.init_setting_grant_display_popup_in_background:
                requestDisplayPopupPermission();
                break;
            case R.id.init_setting_grant_overlay_permission:
                requestOverlayPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the explanation dialog only on API 23 and up while the overlay grant is missing. In
     * every other case the click does nothing.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(this)) {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setCancelable(true);
            dialog.setTitleVisible(true);
            dialog.setTitleResId(R.string.app_lock_title);
            dialog.setMessage(getString(R.string.dialog_overlay_message));
            dialog.setButtonCallback(new DialogButtonCallback() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    // Opens the system overlay settings for this package through a package: URI.
                    // If no activity handles the intent, a long toast reports it instead of the
                    // app crashing.
                    try {
                        Intent permIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        permIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(permIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(FrequentlyQuestionActivity.this, getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.show();
        }
    }
}
