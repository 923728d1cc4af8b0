/*
 * Base activity that fixes the order of its startup and forwards lifecycle events to a
 * PageDelegate. onCreate is final: it registers the activity with PageManager, may lock the
 * orientation, runs the subclass's onBaseCreate, restores fields from the launching Intent's
 * extras, and then starts the delegate and calls its afterCreate. Later lifecycle callbacks reach
 * the delegate after the framework call, and postAction sends requests through it. The activity is
 * passed to the delegate as its ICallback, and callback forwards to the subclass's afterCreate.
 */
package com.nd.hy.android.hermes.frame.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.commons.util.device.AndroidUtil;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.PageManager;

import java.io.Serializable;

/**
 * All the Activities extends this class.
 *
 */
public abstract class HermesActivity extends FragmentActivity implements Navigatable, ICallback<Bundle> {

    /**
     * Created during field initialization, before the constructor body and before any lifecycle
     * call, so an override of generatePageDelegate runs while subclass fields are still unset.
     */
    private PageDelegate pageDelegate = generatePageDelegate();

    protected PageDelegate generatePageDelegate() {
        return new PageDelegate(this, this);
    }

    public static int genLoaderId() {
        return PageDelegate.generateLoaderId();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity 注册
        PageManager.INSTANCE.registerActivity(this);

        // 设置屏幕方向
        beforeCreate(savedInstanceState);

        // Activity onCreate
        onBaseCreate(savedInstanceState);

        // 从Intent中restore数据
        RestoreUtil.loadState(getIntent().getExtras(), this);

        // Delegate setup follows onBaseCreate and the Intent restore, so fields loaded from the
        // extras are already set when it runs.
        pageDelegate.onCreate(savedInstanceState);

        // The delegate's onStart is called here and again from onRestart, not from the activity's
        // onStart, so it runs at first creation and on each return from the stopped state.
        pageDelegate.onStart();

        // The subclass's afterCreate is not called directly here; the delegate holds this activity
        // as its callback, and callback below forwards to afterCreate.
        pageDelegate.afterCreate(savedInstanceState);

    }

    /**
     * 在 onCreate之前做些事情。<br>
     * <li>设置屏幕正方向</li>
     * <p>
     * {@link HermesActivity#isFixedOrientation()} 是否设置屏幕方向
     */
    protected void beforeCreate(Bundle savedInstanceState) {
        // 如果不设置屏幕方向,采用屏幕配置的方向来展示
        if (!isFixedOrientation()) {
            return;
        }
        // Phones get portrait and tablets get landscape, as decided by AndroidUtil.isTabletDevice.
        if (!AndroidUtil.isTabletDevice(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 是否要设置该Activity屏幕的方向：如果是手机设置为竖屏，如果是平板设置为横屏
     */
    protected boolean isFixedOrientation() {
        // The default false leaves the orientation as configured, because beforeCreate returns
        // early.
        return false;
    }

    /**
     * 与Activity的onCreate的步骤对应，这里可以对其做的操作与其一样，无特殊注意事项
     *
     * @param savedInstanceState
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    /**
     * 与Activity的onCreate方法对应的，完成对页面数据，事件的加载操作，无特殊注意事项
     */
    protected abstract void afterCreate(Bundle savedInstanceState);

    @Override
    public void callback(Bundle savedInstanceState) {
        afterCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pageDelegate.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first, and then the delegate adds its state to the same bundle.
        super.onSaveInstanceState(outState);

        // Activity状态保存
        pageDelegate.onSave(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageDelegate.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageDelegate.onPause();
    }

    /**
     * 执行Action请求
     *
     * @param action
     * @param callback
     */
    protected <Result extends Serializable> void postAction(Action<Result> action,
            RequestCallback<Result> callback) {
        pageDelegate.postAction(action, callback);
    }

    /**
     * Returns a new Navigator on each call, so settings from one navigation do not carry into the
     * next.
     */
    @Override
    public Navigator nav() {
        return new Navigator(this);
    }

    /**
     * 通过传入的Id获得fragment
     *
     * @param id
     * @return
     */
    protected <T extends Fragment> T findFragmentById(int id) {
        // Unchecked cast: a wrong T throws ClassCastException at the caller's assignment, and a
        // missing fragment gives null.
        return (T) getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * 通过传入的tag获得fragment
     *
     * @param tag
     * @return
     */
    protected <T extends Fragment> T findFragmentByTag(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

}
