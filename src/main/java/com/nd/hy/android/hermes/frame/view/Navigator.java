/*
 * Fluent builder for starting an activity: the constructor or from fixes the source activity, to
 * sets the target class, with attaches extras, thenFinish marks the source to close, and go or
 * goForResult builds and starts the Intent.
 */
package com.nd.hy.android.hermes.frame.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nd.hy.android.commons.util.Ln;

public class Navigator {

    private Activity mActivity;

    private Class<?> mTarget;

    private Bundle mBundle;

    /**
     * When set, the source activity finishes right after the start call.
     */
    private boolean mWillFinish;

    public Navigator(Activity activity) {
        this.mActivity = activity;
    }

    @Deprecated
    public Navigator target(Class<?> target) {
        mTarget = target;
        return this;
    }

    public static Navigator from(Activity activity) {
        return new Navigator(activity);
    }

    public Navigator to(Class<?> target) {
        mTarget = target;
        return this;
    }

    public Navigator with(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Navigator thenFinish() {
        mWillFinish = true;
        return this;
    }

    /**
     * The request code 0 is passed but unused, since forResult is false.
     */
    public void go() {
        go(false, 0);
    }

    public void goForResult(int code) {
        go(true, code);
    }

    public void go(boolean forResult, int code) {
        // Without a source or a target, only an error is logged and nothing starts.
        if (mActivity == null || mTarget == null) {
            Ln.e("Navigator Fail", "Activity or Target is NULL!");
            return;
        }

        Intent intent = new Intent(mActivity, mTarget);
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }

        if (forResult) {
            mActivity.startActivityForResult(intent, code);
        } else {
            mActivity.startActivity(intent);
        }

        // finish runs after the start call, so the new activity has already been requested when
        // the source closes.
        if (mWillFinish) {
            mActivity.finish();
        }
    }

}
