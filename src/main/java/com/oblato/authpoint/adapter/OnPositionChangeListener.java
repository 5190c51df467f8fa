package com.oblato.authpoint.adapter;

/**
 * Callback that carries the single position that has changed.
 */
public interface OnPositionChangeListener {
    void onPositionChanged(int position);
}
