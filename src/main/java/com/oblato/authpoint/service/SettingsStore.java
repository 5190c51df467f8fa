package com.oblato.authpoint.service;

/**
 * The settings store under the name its readers use; SettingsStoreImpl implements it.
 */
public interface SettingsStore extends OtpSession {
}
