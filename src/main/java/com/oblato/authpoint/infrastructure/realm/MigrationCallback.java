package com.oblato.authpoint.infrastructure.realm;

/**
 * Both methods share one shape: two ints and a String.
 */
public interface MigrationCallback {
    void onFieldAdded(int first, int second, String text);

    void onFieldRemoved(int first, int second, String text);
}
