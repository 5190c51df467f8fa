/*
 * Declares two callbacks, onRefresh and release, with no behavior of its own.
 */
package com.oblato.authpoint.presenter;

public interface LifecycleListener {
    void onRefresh();
    void release();
}
