/*
 * Receives the adapter positions of a row dragged from one place to another.
 */
package com.oblato.authpoint.adapter;

public interface ItemMoveListener {
    void onItemMoved(int fromPosition, int toPosition);
}
