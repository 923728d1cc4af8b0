/*
 * Base dialog fragment with the same delegate wiring as the activity base class, but driven by
 * fragment callbacks. onCreateView is final and stores the inflater and the root view from
 * createView. onActivityCreated makes the dialog cancel on an outside touch, applies the window
 * animation, restores fields from the fragment arguments, and then runs the delegate's create and
 * after-create steps. The delegate's start and stop steps are tied to onResume and onPause, not to
 * onStart and onStop.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

import java.io.Serializable;

public abstract class HermesDialogFragment extends DialogFragment implements Navigatable, ICallback<Bundle> {

    /**
     * Built during field initialization, so a generatePageDelegate override cannot rely on
     * subclass fields or on getActivity.
     */
    private PageDelegate pageDelegate = generatePageDelegate();

    protected PageDelegate generatePageDelegate() {
        return new PageDelegate(this, this);
    }

    public static int genLoaderId() {
        return PageDelegate.generateLoaderId();
    }

    /**
     * 页面根布局
     */
    protected View mRootView;

    protected LayoutInflater mInflater;

    /**
     * 加载xml布局，并填充进来
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept so subclasses can inflate more views later with the same inflater.
        mInflater = inflater;
        mRootView = createView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置对话框点外部可消失
        getDialog().setCanceledOnTouchOutside(true);
        // getAnimStyle supplies the style resource for the window animations. This requires the
        // fragment to be shown as a dialog, since getDialog returns null otherwise and these calls
        // throw.
        getDialog().getWindow().setWindowAnimations(getAnimStyle());

        // 恢复状态
        RestoreUtil.loadState(getArguments(), this);
        // Runs after the arguments restore, so the delegate sees the fields loaded from them.
        pageDelegate.onCreate(savedInstanceState);
        pageDelegate.afterCreate(savedInstanceState);
    }

    /**
     * 创建页面布局
     *
     * @param inflater layout填充器
     * @param container 父组件(无需自己add) <br>
     * {@link DialogFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * @param savedInstanceState 已保存的状态信息
     * @return 页面根布局
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /**
     * 在 {@link #createView(LayoutInflater, ViewGroup, Bundle)}后调用，加载View中的数据。
     */
    protected abstract void afterCreate(Bundle savedInstanceState);

    @Override
    public void callback(Bundle savedInstanceState) {
        afterCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Fragment 保存状态
        pageDelegate.onSave(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start then resume on each resume; onPause mirrors this with pause then stop, so each
        // visible period gets one start/stop pair.
        pageDelegate.onStart();
        pageDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageDelegate.onPause();
        pageDelegate.onStop();
    }

    /**
     * 弹入弹出动画
     *
     * @return
     */
    protected abstract int getAnimStyle();

    /**
     * Navigation uses the host activity; before attach or after detach, getActivity is null and go
     * only logs and returns.
     */
    @Override
    public Navigator nav() {
        return new Navigator(getActivity());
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

}
