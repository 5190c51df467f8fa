/*
 * Actions from a token row's options menu, each given that row's token.
 */
package com.oblato.authpoint.adapter;

import com.oblato.authpoint.model.AccountConfig;

public interface TokenMenuListener {
    void onMigrate(AccountConfig item);

    void onEdit(AccountConfig item);

    void onDelete(AccountConfig item);

    void onSync(AccountConfig item);

    void onInfo(AccountConfig item);
}
