/*
 * Lets a row react to drag: onDeactivated fires when the row is picked up, onActivated when it is
 * dropped.
 */
package com.oblato.authpoint.adapter;

public interface DragStateListener {
    void onActivated();
    void onDeactivated();
}
