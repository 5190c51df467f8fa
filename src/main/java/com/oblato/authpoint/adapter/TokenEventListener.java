/*
 * Callbacks for changes to a listed token, each carrying the row position and the item, plus one
 * for when the list's empty state changes.
 */
package com.oblato.authpoint.adapter;

import com.oblato.authpoint.model.AccountConfig;

public interface TokenEventListener {

    void onTokenUpdated(int position, AccountConfig item, String label, boolean switchVisibility);

    void onTokenRenamed(int position, AccountConfig item, String label, boolean switchVisibility);

    void onSyncToggled(int position, AccountConfig item, boolean checked);

    void onTokenDeleted(int position, AccountConfig item);

    void onTokenEnabled(int position, AccountConfig item, boolean showDevice);

    void onValidationResult(int position, AccountConfig item, boolean success);

    void onListEmptyChanged(boolean visible);
}
