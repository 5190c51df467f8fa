package com.oblato.authpoint.infrastructure.realm

import io.realm.y

class SeedDao {

    fun findDeviceInfo(realm: y, deviceId: String): DeviceInfoEntity? {
        // A null from h stays null, and h1 runs only on a found entity.
        val result = realm.z1(DeviceInfoEntity::class.java)
            .d(DbSchema.rowDeviceId, deviceId)
            .h() as DeviceInfoEntity?
        return result?.let { realm.h1(it) }
    }

    fun saveDeviceInfo(realm: y, deviceInfoEntity: DeviceInfoEntity) {
        // a and F run only when E0 returned false. Otherwise the enclosing caller keeps both.
        val isAlreadyTransaction = realm.E0()
        if (!isAlreadyTransaction)
            realm.a()

        realm.x1(deviceInfoEntity)
        if (!isAlreadyTransaction)
            realm.F()
    }
}
