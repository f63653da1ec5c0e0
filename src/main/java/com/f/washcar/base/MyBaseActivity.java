package com.f.washcar.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.f.washcar.R;
import com.f.washcar.ui.main.GetHintActivity;
import com.google.gson.Gson;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: a shared header (back button, title, right button) around the
 * screen's own layout, a loading dialog, and EventBus while the screen is alive.
 * onCreate calls the hooks in order: setContentView(), initView(), setOnclick().
 */
public abstract class MyBaseActivity extends RxAppCompatActivity {
    public TextView tv_Left;
    public TextView tv_Right;
    public Context mContext;
    public Gson gson;
    public boolean isDestroy = false;
    public int pageNumber = 1;
    private TextView tvTitle;
    private Dialog loadingDialog;

    /**
     * Each screen calls setContentView(R.layout.x) here; the layout goes into fl_base_content.
     */
    protected abstract void setContentView();

    protected abstract void initView();

    protected abstract void setOnclick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        gson = new Gson();
        super.setContentView(R.layout.activity_base);
        tv_Left = findViewById(R.id.tv_Left);
        tv_Right = findViewById(R.id.tv_Right);
        tvTitle = findViewById(R.id.tv_base_title);
        // A screen that sets its own click on tv_Left replaces this one.
        tv_Left.setOnClickListener(v -> finish());
        EventBus.getDefault().register(this);
        setContentView();
        initView();
        setOnclick();
    }

    /**
     * Inflates the screen's layout into the frame's content area, under the header.
     */
    @Override
    public void setContentView(int layoutResID) {
        FrameLayout content = findViewById(R.id.fl_base_content);
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        dismissDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every registered screen gets each event; code 10000 closes them all.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEvent event) {
        if (event != null && event.getCode() == 10000) {
            finish();
        }
    }

    public void showHeader(boolean show) {
        findViewById(R.id.rl_base_header).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTitle(boolean show) {
        tvTitle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public String getTitleText() {
        return tvTitle.getText().toString();
    }

    public void setRightText(String text) {
        tv_Right.setText(text);
    }

    public void setBottomShow(boolean show) {
        findViewById(R.id.v_base_bottom).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the back button. */
    public void setBackShow(boolean show) {
        tv_Left.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void addFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    public Bundle creatBundleString(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** The worker is outside the service area. */
    public void showHint() {
        startActivity(new Intent(this, GetHintActivity.class));
    }
}
