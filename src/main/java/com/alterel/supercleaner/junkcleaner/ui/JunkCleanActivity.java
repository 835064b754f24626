/*
 * Finds junk files, shows them in a grouped list, and deletes the ones the user selects. onCreate
 * builds the views, the main-thread Handler and five categories keyed 0 to 4, then starts two
 * background scans. One scan covers app caches and fills category 0. The other is a deep scan
 * whose results are routed into categories 1 to 4 or back into 0. Workers report through Handler
 * message codes that set completion flags. The list is finalised only after both scan flags are
 * set, and the finish animation plays only after both clean flags are set. The cleaning thread
 * reads the same categories map the UI edits.
 */
package com.alterel.supercleaner.junkcleaner.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.alterel.supercleaner.ui.DustbinView;
import com.alterel.supercleaner.ui.MyButton;
import com.alterel.supercleaner.view.activity.ThankYouActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import smarttool.phonecleaner.phoneoptimizer.R;

import app.clean.JunkScanTask;
import app.clean.SystemCacheTask;
import app.dialog.ClearCacheGuideDialog;
import app.dialog.CustomDialog;
import app.dialog.DialogButtonCallback;
import app.prefs.ProviderPreferences;
import app.util.DeviceUtils;
import app.util.AdsManager;
import app.util.SafePreferences;

import activity.BaseActivity;
import adapter.JunkListAdapter;
import scan.ScanListener;
import model.JunkCategory;
import junk.JunkItem;
import header.JunkHeaderView;
import app.format.SizeFormatter;

public class JunkCleanActivity extends BaseActivity implements JunkListAdapter.Callback
{

    /**
     * Set by message 4099 when the cache scan ends, including the case where it is skipped on
     * Android 8.0+ for lack of usage access. refreshJunkList waits for this and bigFileScanDone.
     */
    private boolean junkListReady = false;
    /**
     * Set by message 4352 when cache deletion ends. playFinishAnimation waits for this and
     * deepScanDone.
     */
    private boolean cleanScanDone = false;
    /**
     * Set by message 4131 after the deep scan has routed its results into categories.
     */
    private boolean bigFileScanDone = false;
    /**
     * Set by message 4354. Together with cleanScanDone it gates playFinishAnimation.
     */
    private boolean deepScanDone = false;
    /**
     * Guards startScan in onCreate; initCategories and refreshJunkList set it back to false.
     */
    private boolean scanStarted = false;

    private DustbinView dustbinView;
    /**
     * Keys 0 to 4 are cache, APK, other, large file and download. The map is null until initViews
     * calls initCategories, so nothing may read it before that.
     */
    private HashMap<Integer, JunkCategory> categories = null;
    private ExpandableListView junkList;
    private MyButton cleanButton;
    private JunkListAdapter adapter;
    private JunkHeaderView headerView;
    private ProviderPreferences preferences;
    private int viewMode = 1;
    private ImageView finishImage;
    private TextView finishText;
    private LottieAnimationView successAnimation;
    private RelativeLayout mainContent;

    private Handler handler;
    private boolean fromNotification;
    private int progressPercent = 100;
    /**
     * Static, so the value is shared by every instance; it becomes true only when both scans have
     * finished and is cleared again by initCategories.
     */
    public static boolean scanComplete = false;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junk_activity_junk_clean);

        // The stored language code falls back to "default" when unset and is applied after the
        // content view is already inflated.
        preferences = DeviceUtils.getPrefs(this);
        final String slCode = SafePreferences.getString(preferences, "my_battery_saver_language", "default");
        DeviceUtils.setAppLanguage(this, slCode);

        setupToolbar();

        AdsManager.getInstance(this);

        // The flag read here decides two things later: whether the full-screen ad is shown below,
        // and whether back navigation opens ThankYouActivity.
        final Bundle args = this.getIntent().getExtras();
        if (args != null)
        {
            // 获取从通知栏进入功能的标志
            this.fromNotification = args.getBoolean("request_feature_from_notification");
        }

        // initViews must run first, because startScan posts to the handler and writes to the
        // categories that initViews creates.
        initViews();
        if (!this.scanStarted)
        {
            this.scanStarted = true;
            startScan();
        }

        DeviceUtils.recordFeatureUse(this);
        if (!this.fromNotification)
        {
            AdsManager.getInstance(this).showAdsFull(this);
        }
    }

    /**
     * Checks categories 3 and 4 for selected items; the list is built only so its emptiness can be
     * tested. The click handler uses the result to decide whether to ask for confirmation before
     * cleaning.
     */
    private boolean hasSelectedBigFiles()
    {
        final ArrayList<JunkItem> list = new ArrayList<>();
        for (final JunkItem item : this.categories.get(3).getItems())
        {
            if (item.isSelected())
                list.add(item);
        }
        for (final JunkItem item : this.categories.get(4).getItems())
        {
            if (item.isSelected())
                list.add(item);
        }
        return !list.isEmpty();
    }

    /**
     * A flag of 0 gives a 360 to 0 degree (counter-clockwise) turn; any other value keeps the 0 to
     * 360 turn built first. Both pivot on the view centre and run 2000 ms linearly.
     */
    private RotateAnimation createRotateAnimation(int flag)
    {
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        if (flag == 0)
            rotateAnim = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

        // 设置动画不停顿
        rotateAnim.setDuration(2000);
        rotateAnim.setInterpolator(this, android.R.anim.linear_interpolator);
        return rotateAnim;
    }

    /**
     * Rebuilds the five empty categories and clears the list and cache-clean flags. The clean
     * button stays disabled until refreshJunkList enables it.
     */
    private void initCategories()
    {
        resetCleanState();
        this.scanStarted = false;
        // 清除列表已存在过的实例标志
        this.junkListReady = false;
        this.cleanScanDone = false;
        this.categories = new HashMap<>();

        this.cleanButton.setEnabled(false);

        // 初始化垃圾类型
        // 缓存垃圾
        final JunkCategory cacheCat = new JunkCategory(getString(R.string.cache_clean), R.drawable.rubbish_cache);
        this.categories.put(0, cacheCat);
        // 安装包
        final JunkCategory apkCat = new JunkCategory(getString(R.string.apk_clean), R.drawable.rubbish_apk);
        this.categories.put(1, apkCat);
        // 其他
        final JunkCategory otherCat = new JunkCategory(getString(R.string.more_clean), R.drawable.rubbish_more);
        this.categories.put(2, otherCat);
        // 大文件
        final JunkCategory bigFileCat = new JunkCategory(getString(R.string.large_file_clean), R.drawable.rubbish_bigfile);
        // Large-file and download groups start collapsed, unlike the first three.
        bigFileCat.setExpanded(false);
        this.categories.put(3, bigFileCat);
        // 下载
        final JunkCategory downloadCat = new JunkCategory(getString(R.string.download_clean), R.drawable.rubbish_download);
        downloadCat.setExpanded(false);
        this.categories.put(4, downloadCat);
    }

    private void resetCleanState()
    {
        scanComplete = false;
    }

    /**
     * On Lollipop and later the status bar takes the primary dark colour. The action bar title is
     * hidden and the title is written into the layout's own TextView.
     */
    private void setupToolbar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        this.setSupportActionBar(this.toolbar);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTV = findViewById(R.id.toolbar_title);
        toolbarTV.setText(this.getResources().getString(R.string.title_activity_junk_clean));

    }

    /**
     * Shown when selected large or download files are about to be deleted. The left button only
     * re-enables the clean button, which the click handler disabled; the right button goes ahead
     * with startCleaning.
     */
    private void showBigFileConfirmDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setCancelable(false);
        dialog.setTitleVisible(false);
        dialog.setMessageResId(R.string.dialog_deep_clean_big_file_confirm_title);
        dialog.setImageRes(R.drawable.ic_garbage);

        dialog.setButtonCallback(new DialogButtonCallback() {
            @Override
            public void onLeftClick() {
                cleanButton.setEnabled(true);
            }

            @Override
            public void onRightClick() {
                startCleaning();
            }
        });

        dialog.show();
    }

    /**
     * 开始扫描垃圾文件
     */
    private void startScan()
    {
        // On Android 8.0+ without usage access, the cache scan is not run at all. The dialog
        // offers the permission screen, category 0 is marked loaded with no items, and 4099 is
        // posted at once, so the list can complete once the deep scan ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !DeviceUtils.hasUsageStatsPermission(this))
        {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setCancelable(false);
            dialog.setTitleVisible(true);
            dialog.setTitleResId(R.string.title_activity_junk_clean);
            dialog.setMessage(getString(R.string.dialog_usage_access_permission_message));
            dialog.addContentView(getLayoutInflater().inflate(R.layout.view_battery_master_guide, null));
            dialog.setRightButtonText(R.string.grant_permission);

            dialog.setButtonCallback(new DialogButtonCallback() {
                @Override
                public void onLeftClick() {}

                @Override
                public void onRightClick() {
                    DeviceUtils.requestUsageAccess(JunkCleanActivity.this);
                }
            });

            dialog.show();

            // 扫描应用缓存垃圾（Android 8.0以上请求使用情况权限）
            this.categories.get(0).loaded = true;
            this.handler.sendEmptyMessage(4099);
        }
        else
        {
            // 扫描应用缓存垃圾
            new SystemCacheTask(new ScanListener()
            {
                @Override
                public void onScanStart()
                {
                    JunkCleanActivity.this.handler.obtainMessage(4097).sendToTarget();
                }

                @Override
                public void onScanFinished(ArrayList<JunkItem> results)
                {
                    // Results are appended, sorted by JunkItem's natural order, then reversed,
                    // which leaves the category in descending order.
                    final JunkCategory category = JunkCleanActivity.this.categories.get(0);
                    category.getItems().addAll(results);

                    Collections.sort(category.getItems());
                    Collections.reverse(category.getItems());

                    for (JunkItem item : results)
                    {
                        // The category total is the sum of the item sizes; getTotalSize and the
                        // header read this total.
                        category.addSize(item.getSize());
                    }

                    category.loaded = true;
                    // Message 4099 sets junkListReady; the list is finalised only if the deep scan
                    // has also reported.
                    JunkCleanActivity.this.handler.sendEmptyMessage(4099);
                }

                @Override
                public void onItemFound(JunkItem result)
                {
                    // Each found item is sent as a 4098 message so the header shows its package
                    // name while scanning.
                    final Message msg = JunkCleanActivity.this.handler.obtainMessage(4098);
                    msg.obj = result;
                    msg.sendToTarget();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The saved preference is an index into the threshold string array, defaulting to 1, the
        // same default the settings screen uses.
        String[] values = getResources().getStringArray(R.array.junk_clean_big_file_threshold);
        int threshold = SafePreferences.getInt(preferences, "key_big_file_threshold", 1);
        // The last two characters of the chosen entry are dropped and the rest is parsed as
        // megabytes, so an entry like "10MB" yields 10 × 1024 × 1024 = 10485760 bytes. A
        // non-numeric remainder throws NumberFormatException.
        int realThreshold = Integer.parseInt(values[threshold].substring(0, values[threshold].length() - 2)) * 1024 * 1024;

        // 扫描深度垃圾
        new JunkScanTask(this, new ScanListener()
        {
            @Override
            public void onScanStart()
            {
                JunkCleanActivity.this.handler.obtainMessage(4129).sendToTarget();
            }

            @Override
            public void onScanFinished(ArrayList<JunkItem> results)
            {
                // Each result is routed by its first child's path and size, in this precedence:
                // .apk/.xapk gives 1, .tmp/.temp/.log gives 2, size at or above the threshold
                // gives 3, a path containing the Downloads directory name gives 4, anything else
                // gives 0. Suffix checks are case-sensitive. Every result needs at least one
                // child, or get(0) throws.
                for (final JunkItem result : results)
                {
                    final ArrayList<JunkItem> children = result.getChildren();

                    int type = 0;

                    String path = children.get(0).getPath();
                    long size = result.getChildren().get(0).getSize();

                    if (path.endsWith(".apk") || path.endsWith(".xapk"))
                    {
                        type = 1;
                    }
                    else if (path.endsWith(".tmp") || path.endsWith(".temp") || path.endsWith(".log"))
                    {
                        type = 2;
                    }
                    else if (size >= realThreshold)
                    {
                        type = 3;
                    }
                    else if (path.contains(Environment.DIRECTORY_DOWNLOADS)) {
                        type = 4;
                    }

                    // Items appended to categories 1 to 4 are not sorted. The category total adds
                    // the parent result's own size rather than summing the children.
                    final JunkCategory category = JunkCleanActivity.this.categories.get(type);
                    category.getItems().addAll(result.getChildren());
                    category.addSize(result.getSize());
                    category.loaded = true;
                }
                // Posted once after every result is routed, so refreshJunkList sees complete
                // categories when bigFileScanDone becomes true.
                JunkCleanActivity.this.handler.sendEmptyMessage(4131);
            }

            @Override
            public void onItemFound(final JunkItem result)
            {
                // Deep-scan progress shows the item's label, unlike cache progress, which shows
                // the package name.
                final Message msg = JunkCleanActivity.this.handler.obtainMessage(4130);
                msg.obj = result;
                msg.sendToTarget();
            }
        }, realThreshold).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 播放打开删除的的文件夹动画
     */
    private void playFinishAnimation()
    {
        // 删除缓存垃圾和深度垃圾后播放
        if (this.cleanScanDone && this.deepScanDone)
        {
            // 记录最后一次清理垃圾的时间戳
            SafePreferences.putLong(preferences, "last_time_clean", System.currentTimeMillis());

            // The image turns counter-clockwise; when the turn ends, the list, button and image
            // are hidden with zoom-out animations and the background turns white.
            this.finishImage.setVisibility(View.VISIBLE);

            RotateAnimation rotateAnim = createRotateAnimation(0);
            rotateAnim.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {

                }

                public void onAnimationRepeat(Animation animation)
                {

                }

                public void onAnimationEnd(Animation animation)
                {
                    // 打开绿色图片从原来的大到小变化
                    Animation zoomOutAnim = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_zoom_out);

                    Animation zoomListOutAnim = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_zoom_out);

                    Animation zoomButtonOutAnim = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_zoom_out);

                    JunkCleanActivity.this.finishImage.setAnimation(zoomOutAnim);
                    // The dustbin is reset before the list is hidden, and the adapter is
                    // refreshed.
                    JunkCleanActivity.this.dustbinView.reset();
                    JunkCleanActivity.this.adapter.notifyDataSetChanged();
                    JunkCleanActivity.this.junkList.setVisibility(View.GONE);
                    JunkCleanActivity.this.junkList.setAnimation(zoomListOutAnim);
                    JunkCleanActivity.this.cleanButton.setVisibility(View.GONE);
                    JunkCleanActivity.this.cleanButton.setAnimation(zoomButtonOutAnim);
                    JunkCleanActivity.this.finishImage.setVisibility(View.GONE);
                    JunkCleanActivity.this.mainContent.setBackgroundColor(getResources().getColor(R.color.local_white));
                }
            });

            finishImage.startAnimation(rotateAnim);

            // The dustbin's onEnd replaces it with the finish text, which drops in from the top,
            // and shows the success animation. Its other callbacks are left empty.
            dustbinView.setVisibility(View.VISIBLE);
            dustbinView.setAnimationListener(new DustbinView.AnimationListener()
            {
                @Override
                public void onStart()
                {

                }

                @Override
                public void onShake()
                {

                }

                @Override
                public void onDrop()
                {

                }


                @Override
                public void onFinish()
                {

                }

                @Override
                public void onEnd()
                {
                    JunkCleanActivity.this.dustbinView.setVisibility(View.GONE);
                    JunkCleanActivity.this.finishText.setVisibility(View.VISIBLE);
                    Animation dropAnim = AnimationUtils.loadAnimation(JunkCleanActivity.this, R.anim.anim_top_down);
                    JunkCleanActivity.this.finishText.setAnimation(dropAnim);
                    JunkCleanActivity.this.successAnimation.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 刷新界面上垃圾文件列表
     */
    private void refreshJunkList()
    {
        // 垃圾文件扫描完成
        if (this.junkListReady && this.bigFileScanDone)
        {
            // Runs once both scan-done flags are set; whichever of 4099 and 4131 arrives second
            // does the work.
            this.scanStarted = false;
            //记录扫描完成
            scanComplete = true;

            final JunkCategory category = this.categories.get(0);
            final ArrayList<JunkItem> junkItems = category.getItems();
            // Category 0 is flattened in place: each entry is followed by its children. For
            // example [A(a1, a2), B] becomes [A, a1, a2, B], which lets the child-click handler
            // find children by position after their parent row.
            category.setItems(new ArrayList<>());

            for (final JunkItem entry : junkItems)
            {
                category.getItems().add(entry);
                if (entry.getChildren() != null)
                {
                    category.getItems().addAll(entry.getChildren());
                }
            }

            // The header shows the grand total of every category, not just the selected size.
            final String formatSize = SizeFormatter.format(this, this.getTotalSize());
            this.headerView.sizeText.setText(formatSize);
            this.headerView.headerText.setText(this.getResources().getString(R.string.junk_found) + formatSize);
            this.headerView.headerText.setGravity(Gravity.CENTER);

            this.cleanButton.setEnabled(true);

            this.progressPercent = 5;
        }

        // The adapter is notified on every call, including the first one, when only one scan has
        // finished.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 开始执行清理垃圾操作
     */
    private void startCleaning()
    {
        // Deletion runs on a plain thread and reports back only through messages to the handler.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                final ArrayList<String> listItems = new ArrayList<>();
                // Only selected cache entries that have a path are passed on; rows without a path
                // are skipped.
                for (final JunkItem entry : JunkCleanActivity.this.categories.get(0).getItems())
                {
                    if (entry.isSelected() && entry.getPath() != null)
                    {
                        listItems.add(entry.getPath());
                    }
                }

                // 执行缓存垃圾文件的清理工作
                if (listItems.size() > 0)
                {
                    SizeFormatter.cleanCacheFiles(listItems, JunkCleanActivity.this.handler);
                }
                else
                {
                    // With nothing to delete from the cache, 4352 is posted directly, so
                    // playFinishAnimation still sees its cache half as done.
                    JunkCleanActivity.this.handler.obtainMessage(4352).sendToTarget();
                }

                final ArrayList<JunkItem> junkItems = new ArrayList<>();

                // Selected items from categories 1 to 4 are gathered into one list and deleted in
                // a single call that is also handed the handler.
                for (final JunkItem entry : JunkCleanActivity.this.categories.get(1).getItems())
                {
                    if (entry.isSelected())
                    {
                        junkItems.add(entry);
                    }
                }

                for (final JunkItem entry : JunkCleanActivity.this.categories.get(2).getItems())
                {
                    if (entry.isSelected())
                    {
                        junkItems.add(entry);
                    }
                }

                for (final JunkItem entry : JunkCleanActivity.this.categories.get(3).getItems())
                {
                    if (entry.isSelected())
                    {
                        junkItems.add(entry);
                    }
                }

                for (final JunkItem entry : JunkCleanActivity.this.categories.get(4).getItems())
                {
                    if (entry.isSelected())
                    {
                        junkItems.add(entry);
                    }
                }

                // 执行深度垃圾文件的清理工作
                SizeFormatter.cleanJunkFiles(junkItems, JunkCleanActivity.this.handler);
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_monitor_main, menu);
        // Returning true makes the menu visible.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int i = item.getItemId();
        if (i == android.R.id.home)
        {
            this.finish();
            return true;
        }
        else if (i == R.id.settings)
        {
            // 打开设置页面
            this.startActivityForResult(new Intent(this, JunkCleanSettingsActivity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // When opened from a notification, Back goes to ThankYouActivity and closes this screen
        // instead of returning to the previous one.
        if (this.fromNotification)
        {
            startActivity(new Intent(JunkCleanActivity.this, ThankYouActivity.class));
            this.finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * 获取已选择的垃圾文件大小总数
     */
    private long getSelectedSize()
    {
        // Only rows that are both selected and flagged as child rows are counted, so a parent row
        // and its children are not counted twice. For example, selecting parent A (10 bytes) and
        // its child a1 (10 bytes) adds 10. Categories whose total is zero or less are skipped.
        long junkSize = 0;
        for (final JunkCategory category : this.categories.values())
        {
            if (category.getSize() <= 0 || category.getItems().size() < 0)
            {
                continue;
            }

            for (final JunkItem item : category.getItems())
            {
                if (item.isSelected() && item.isChild())
                {
                    junkSize += item.getSize();
                }
            }
        }

        return junkSize;
    }

    /**
     * 获取所有垃圾文件大小总数
     */
    private long getTotalSize()
    {
        // Adds the running totals kept by addSize, not the sizes of the current rows, so it is
        // unaffected by which rows are selected.
        long junkSize = 0;
        for (final JunkCategory category : this.categories.values())
        {
            junkSize += category.getSize();
        }

        return junkSize;
    }

    /**
     * 初始化视图对象
     */
    @SuppressLint("HandlerLeak")
    private void initViews()
    {
        this.mainContent = (RelativeLayout) findViewById(R.id.main_junk_content);
        this.finishText = (TextView) findViewById(R.id.tv_finish_clean);
        this.successAnimation = findViewById(R.id.animation_success);

        // The handler is bound to the main looper, so each view update below runs on the UI thread
        // whatever thread posted the message. Any exception inside a case is caught and printed,
        // so it does not crash the activity.
        this.handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                try {
                    switch (msg.what)
                    {
                        // 缓存文件清理完成
                        case 4352:
                        {
                            // Cache deletion has finished; the finish animation plays only if the
                            // deep clean has also reported.
                            JunkCleanActivity.this.cleanScanDone = true;
                            playFinishAnimation();
                            final Bundle data = msg.getData();
                            if (data != null)
                            {
                                data.getBoolean("hanged", false);
                            }
                        }
                        break;
                        // 更新缓存文件扫描进度
                        case 4098:
                        {
                            // msg.obj must be a JunkItem here, otherwise the cast throws and the
                            // catch below absorbs it.
                            JunkCleanActivity.this.headerView.headerText.setText(getResources().getString(R.string.junk_header_scanning) + ((JunkItem) (msg.obj)).getPackageName());
                            JunkCleanActivity.this.headerView.sizeText.setText(SizeFormatter.format(JunkCleanActivity.this, JunkCleanActivity.this.getTotalSize()));
                        }
                        break;
                        // 更新全盘文件扫描进度
                        case 4130:
                        {
                            JunkCleanActivity.this.headerView.headerText.setText(getResources().getString(R.string.junk_header_scanning) + ((JunkItem) (msg.obj)).getLabel());
                            JunkCleanActivity.this.headerView.sizeText.setText(SizeFormatter.format(JunkCleanActivity.this, JunkCleanActivity.this.getTotalSize()));
                        }
                        break;
                        // 缓存文件扫描完成
                        case 4099:
                        {
                            JunkCleanActivity.this.junkListReady = true;
                            refreshJunkList();
                        }
                        break;
                        // 全盘文件扫描完成
                        case 4131:
                        {
                            JunkCleanActivity.this.bigFileScanDone = true;
                            refreshJunkList();
                        }
                        break;
                        // 深度垃圾文件清理完成
                        case 4354:
                        {
                            // Deep-clean completion; playFinishAnimation needs cleanScanDone as
                            // well.
                            JunkCleanActivity.this.deepScanDone = true;
                            playFinishAnimation();
                        }
                        break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        this.finishImage = (ImageView) findViewById(R.id.img_finish_clean);
        this.dustbinView = (DustbinView) findViewById(R.id.dustbinView);

        this.cleanButton = (MyButton) findViewById(R.id.do_junk_clean);
        // Stays disabled until refreshJunkList confirms that both scans have finished.
        this.cleanButton.setEnabled(false);
        this.cleanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabled at once so a second tap cannot start a second clean while the dialog or
                // the cleaning thread is running.
                JunkCleanActivity.this.cleanButton.setEnabled(false);

                if (hasSelectedBigFiles()) {
                    showBigFileConfirmDialog();
                } else {
                    startCleaning();
                }
            }
        });

        // Must run before the adapter is created at the end of this method, because the adapter is
        // given this map.
        this.initCategories();

        this.junkList = (ExpandableListView) findViewById(R.id.junk_list);

        this.headerView = new JunkHeaderView(this, this.junkList);
        // The header is added before setAdapter is called; the ListView needs that order.
        this.junkList.addHeaderView(this.headerView);
        this.junkList.setGroupIndicator(null);
        this.junkList.setChildIndicator(null);
        this.junkList.setDividerHeight(0);
        this.junkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // 获取子列表选项
                final JunkItem items = (JunkItem) JunkCleanActivity.this.adapter.getChild(groupPosition, childPosition);

                // On Android 8.0+, tapping a child row in the cache group opens the guide dialog
                // for that app.
                if (groupPosition == 0 && items.isChild()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ClearCacheGuideDialog dialog = new ClearCacheGuideDialog(JunkCleanActivity.this, items);
                        dialog.show();
                    }
                }

                // 自动跟随父类设置子列表选择状态
                if (groupPosition != 1 && !items.isChild()) {
                    if (groupPosition != 5 || items.isChild() || items.getLabel() == null) {
                        final int count = JunkCleanActivity.this.adapter.getChildrenCount(groupPosition);

                        for (int i = childPosition + 1; i < count; i++) {
                            final JunkItem child = (JunkItem) JunkCleanActivity.this.adapter.getChild(groupPosition, i);
                            if (!child.isChild()) {
                                break;
                            }

                            if (!child.isSelected()) {
                                child.setSelected(true);
                            } else {
                                child.setSelected(false);
                            }
                        }

                        JunkCleanActivity.this.adapter.notifyDataSetChanged();
                    } else {
                        if (items.getLabel() != null) {
                            Toast.makeText(JunkCleanActivity.this, items.getLabel(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (items.getLabel() != null) {
                        Toast.makeText(JunkCleanActivity.this, items.getLabel(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });

        this.adapter = new JunkListAdapter(this.categories, this, this);
        this.junkList.setAdapter(this.adapter);
    }

    /**
     * Called by the adapter when a selection changes; the header then shows the selected total
     * instead of the grand total.
     */
    @Override
    public void onSelectionChanged()
    {
        if (this.headerView != null)
        {
            String formatSize = SizeFormatter.format(this, this.getSelectedSize());
            this.headerView.sizeText.setText(formatSize);
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Explicitly asks the runtime to collect garbage as the activity is destroyed.
        Runtime.getRuntime().gc();
    }

}
