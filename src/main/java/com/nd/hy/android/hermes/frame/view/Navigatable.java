/*
 * Implemented by pages that offer a Navigator through nav() for starting activities.
 */
package com.nd.hy.android.hermes.frame.view;

public interface Navigatable {

    Navigator nav();
}
