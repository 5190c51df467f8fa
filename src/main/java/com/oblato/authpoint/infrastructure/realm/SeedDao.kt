package com.oblato.authpoint.infrastructure.realm

import io.realm.Realm

class SeedDao {

    fun find(realm: Realm, deviceId: String): TokenEntity? {
        // A null from findFirst stays null, and copyFromRealm runs only on a found entity.
        val result = realm.where(TokenEntity::class.java)
            .equalTo(DbSchema.rowDeviceId, deviceId)
            .findFirst() as TokenEntity?
        return result?.let { realm.copyFromRealm(it) }
    }

    fun save(realm: Realm, deviceInfoEntity: TokenEntity) {
        // beginTransaction and commitTransaction run only when isInTransaction returned false. Otherwise the enclosing caller keeps both.
        val isAlreadyTransaction = realm.isInTransaction()
        if (!isAlreadyTransaction)
            realm.beginTransaction()

        realm.copyToRealmOrUpdate(deviceInfoEntity)
        if (!isAlreadyTransaction)
            realm.commitTransaction()
    }
}
