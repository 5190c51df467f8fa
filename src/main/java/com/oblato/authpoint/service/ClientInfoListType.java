/*
 * Gives Gson the full generic type List of TokenRecord, used when parsing a device backup file.
 */
package com.oblato.authpoint.service;

import com.google.common.reflect.TypeToken;
import com.oblato.authpoint.infrastructure.realm.TokenRecord;

import java.util.List;

class ClientInfoListType extends TypeToken<List<TokenRecord>> {

    ClientInfoListType(DeviceBackupManager deviceBackupManager) {

    }
}
