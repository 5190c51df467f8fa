/*
 * Single-method contract for anything that can be told to refresh.
 */
package com.oblato.authpoint.presenter;

public interface Refreshable {

    void refresh();
}
