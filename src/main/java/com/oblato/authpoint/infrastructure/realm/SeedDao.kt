/*
 * Reads and writes TokenEntity rows keyed by device id in a Realm, returning detached copies and
 * joining any transaction the caller already has open.
 */
package com.oblato.authpoint.infrastructure.realm

import io.realm.Realm

class SeedDao {

    /**
     * Returns null when no row has the id; a match is copied out so it stays usable after the
     * realm closes.
     */
    fun find(realm: Realm, deviceId: String): TokenEntity? {
        val result = realm.where(TokenEntity::class.java)
            .equalTo(DbSchema.rowDeviceId, deviceId)
            .findFirst() as TokenEntity?
        return result?.let { realm.copyFromRealm(it) }
    }

    fun save(realm: Realm, deviceInfoEntity: TokenEntity) {
        val isAlreadyTransaction = realm.isInTransaction()
        if (!isAlreadyTransaction)
            realm.beginTransaction()

        // Only a transaction begun here is cancelled or committed here, and the error is rethrown
        // either way.
        try {
            realm.copyToRealmOrUpdate(deviceInfoEntity)
        } catch (e: Throwable) {
            if (!isAlreadyTransaction)
                realm.cancelTransaction()
            throw e
        }
        if (!isAlreadyTransaction)
            realm.commitTransaction()
    }
}
