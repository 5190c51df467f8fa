/*
 * Callbacks that a screen implements for loading, enabling actions, refreshing and showing errors,
 * plus its lifecycle events.
 */
package com.oblato.authpoint.presenter;

/**
 * Screen View interface
 */
public interface ScreenView extends LifecycleListener {

    void showLoading();

    void setActionsEnabled(boolean enabled);

    void setCancelEnabled(boolean enabled);

    void setRefreshing(boolean b);

    void refresh();

    void showError();

    void onResume();
}
