/*
 * Gives every screen a fixed start-up sequence, status bar and title bar helpers, and one shared
 * loading dialog. Subclasses supply the layout and view lookup and may override the other hooks.
 * Because the hooks run in order inside onCreate, views found in initView are ready for listeners
 * and Intent data read in initData is ready for loadData. The loading dialog is created on first
 * use and dismissed when the screen is destroyed.
 */
package com.renvovik.hui313.view.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.renvovik.hui313.R;
import com.renvovik.hui313.widget.dialog.DialogFactory;

/**
 * 所有页面的基类：onCreate 中依次调用 initBeforeContent、setContentView(getLayoutId())、initView、
 * initListeners、initData、loadData。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * setStatusBarColor 的第二个参数传此值时，状态栏与标题栏同色
     */
    private static final int STATUS_BAR_SAME_AS_TITLE = -2;

    private Dialog progressDialog;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeContent();
        setContentView(getLayoutId());
        initView();
        initListeners();
        initData();
        loadData();
    }

    /**
     * 页面布局
     */
    protected abstract int getLayoutId();

    /**
     * 设置布局之前的操作（窗口设置、加入页面栈等）
     */
    protected void initBeforeContent() {
    }

    /**
     * 查找控件
     */
    protected abstract void initView();

    /**
     * 设置监听
     */
    protected void initListeners() {
    }

    /**
     * 初始化数据（读取 Intent 参数等）
     */
    protected void initData() {
    }

    /**
     * 加载网络数据
     */
    protected void loadData() {
    }

    /**
     * 设置状态栏颜色
     *
     * @param titleBarColor  标题栏颜色
     * @param statusBarColor 状态栏颜色，传 -2 时与标题栏同色
     * @param darkIcons      状态栏字体是否为黑色
     */
    protected void setStatusBarColor(int titleBarColor, int statusBarColor, boolean darkIcons) {
        Window window = getWindow();
        // Clearing translucency and enabling system bar backgrounds is needed for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The title color is only used here, as the status bar color when the second argument is
        // -2; otherwise it has no effect.
        window.setStatusBarColor(statusBarColor == STATUS_BAR_SAME_AS_TITLE ? titleBarColor : statusBarColor);
        // The light status bar flag exists from API 23; on older versions the icon color is left
        // as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Read-modify-write keeps the other system UI flags already set on the decor view.
            int flags = decorView.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 设置标题栏：标题文字，是否显示返回按钮（点击关闭页面）
     */
    protected void setTitleBar(String title, boolean showBack) {
        TextView titleText = findViewById(R.id.txt_title);
        // Layouts without a title bar are allowed; missing views are skipped.
        if (titleText != null) {
            titleText.setText(title);
        }
        LinearLayout backLayout = findViewById(R.id.lLayout_back);
        if (backLayout != null) {
            backLayout.setVisibility(showBack ? View.VISIBLE : View.GONE);
            // An existing click listener on the back area is kept, so a subclass can set its own
            // back action before calling this.
            if (showBack && !backLayout.hasOnClickListeners()) {
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * 加载框（首次调用时创建）
     */
    public Dialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(this);
        }
        return progressDialog;
    }

    public void showProgressDialog() {
        // A dialog can't be shown on a window that is being torn down, so the call is ignored
        // then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Dialog dialog = getProgressDialog();
        // Repeated calls while it is already up do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destroy keeps the dialog's window from outliving the activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}
