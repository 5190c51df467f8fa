package com.oblato.authpoint.service;

import io.realm.Realm;

/**
 * The PIN-related part of a push handler that the authentication screens drive.
 */
public interface PinController {

    /** Locks the PIN state again, so the next answer needs the PIN. */
    void lock();

    /** Forgets the current transaction and the stored pending push. */
    void clear(Realm realm);
}
