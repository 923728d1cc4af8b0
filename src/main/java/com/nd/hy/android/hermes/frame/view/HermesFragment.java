/*
 * Base fragment that lets subclasses build the view in createView and load data in afterCreate,
 * with lifecycle events forwarded to a PageDelegate. onCreateView is final and keeps the inflater
 * and the root view. onActivityCreated restores fields from the fragment arguments and then runs
 * the delegate's create and after-create steps. Resume and pause drive the delegate's start/resume
 * and pause/stop steps, and postAction sends requests through it.
 */
package com.nd.hy.android.hermes.frame.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.commons.data.RestoreUtil;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

import java.io.Serializable;

public abstract class HermesFragment extends Fragment implements Navigatable, ICallback<Bundle> {

    /**
     * Built during field initialization, before the fragment is attached, so an override cannot
     * use getActivity or subclass fields.
     */
    private PageDelegate pageDelegate = generatePageDelegate();

    protected PageDelegate generatePageDelegate() {
        return new PageDelegate(this, this);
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
        mInflater = inflater;
        // mRootView is whatever createView returns, which may be null for a fragment without a UI.
        mRootView = createView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 恢复状态
        RestoreUtil.loadState(getArguments(), this);
        // The saved state goes to the delegate only after the arguments restore has set the
        // fields.
        pageDelegate.onCreate(savedInstanceState);
        pageDelegate.afterCreate(savedInstanceState);
    }

    /**
     * 创建页面布局
     *
     * @param inflater layout填充器
     * @param container 父组件(无需自己add) <br>
     * {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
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
        // Start and resume are both tied to onResume, with pause and stop together in onPause, so
        // the delegate's cycle follows visibility.
        pageDelegate.onStart();
        pageDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageDelegate.onPause();
        pageDelegate.onStop();
    }

    @Override
    public Navigator nav() {
        // getActivity is null when the fragment is detached; Navigator.go then logs and does
        // nothing.
        return new Navigator(getActivity());
    }

    public static int genLoaderId() {
        return PageDelegate.generateLoaderId();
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
