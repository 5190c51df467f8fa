/*
 * Backs up and restores account configurations as JSON and wraps the sync settings for a Realm.
 * exportDevices turns each stored AccountConfig that has an account name into a TokenRecord and
 * serializes the list. importDevices parses such a list from a file and turns each record that has
 * an alias back into an AccountConfig. Both run on one single-thread executor and return Google
 * Play services Tasks. The field pairing in export must mirror the pairing in import for a backup
 * to restore.
 */
package com.oblato.authpoint.service;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.infrastructure.realm.TokenRecord;
import com.oblato.authpoint.model.AccountConfig;

import app.remote.config.RequestInfo;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DeviceBackupManager {

    /**
     * A single worker thread, so an export and an import never run at the same time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private Realm realm;

    private DeviceStore deviceRepository;
    private SettingsStoreImpl settings;
    private AuthRepository backend;

    /**
     * The settings methods use the caller's Realm; the export task opens its own instead.
     */
    public DeviceBackupManager(Realm accountRepo) {
        realm = accountRepo;
        deviceRepository = new AccountTokenStore(accountRepo);
        settings = new SettingsStoreImpl(realm);
        backend = AuthPointGateway.getInstance();
    }

    public boolean isLocked() {
        return settings.isLocked();
    }

    public boolean isRefreshNeeded() {
        return settings.needsRefresh();
    }

    /**
     * Sets both the start and end times to 0 through the same settings calls that setCheckTime
     * uses.
     */
    public void resetSync() {
        settings.setStartTime(0);
        settings.setEndTime(0);
    }

    public void setSyncEnabled(boolean enabled) {
        try {
            settings.setRegistered(enabled);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

    public String getDeviceLabel() {
        return settings.getDeviceLabel();
    }

    public long getStartTime() {
        return settings.getStartTime();
    }

    public long getFirstLaunchTime() {
        return settings.getFirstLaunchTime();
    }

    public boolean hasDevices() {
        return deviceRepository.getAll() != null && deviceRepository.getAll().size() > 0;
    }

    public Task<String> exportDevices() {
        return Tasks.call(executor, () -> {

            String jsonString = null;
            Gson gson = new Gson();

            // A Realm instance is bound to the thread that opened it, so the task opens its own on
            // the executor thread and closes it in finally.
            Realm repo = TokenRepository.openRealm();
            try {
            DeviceStore accountStore = new AccountTokenStore(repo);

            List<AccountConfig> devices = accountStore.getAll();

            // With no stored devices, the task result is null rather than an empty JSON array.
            if (devices != null && !devices.isEmpty()) {
                List<TokenRecord> clientInfoList = new ArrayList<>();

                for (AccountConfig device : devices) {

                    if (device.getAccountName() != null && !device.getAccountName().isEmpty()) {
                        RequestInfo deviceInfo = new RequestInfo(device.getAccountName());

                        // The alias field carries the secret the gateway returns for this account;
                        // importDevices passes that alias to loadDevice to get the account name
                        // back.
                        String secret = backend.getDeviceSecret(deviceInfo);

                        TokenRecord info = new TokenRecord();
                        info.setAlias(secret);
                        info.setLabel(device.getServerUrl());
                        info.setSerialNumber(device.getDeviceId());
                        info.setEmail(device.getDomain());
                        info.setThirdParty(device.isPinEnabled());
                        info.setImage(device.getSecret());
                        info.setManuallyAdded(device.isBiometricEnabled());

                        clientInfoList.add(info);
                    }
                }

                jsonString = gson.toJson(clientInfoList);
            }
            } finally {
                repo.close();
            }

            return jsonString;

        });
    }

    public Task<List<AccountConfig>> importDevices(File tempFile) {
        return Tasks.call(executor, () -> {
            StringBuilder sBuf = new StringBuilder();
            // Lines are joined without separators, which does not change the parsed value because
            // JSON strings cannot hold raw line breaks. A read failure makes the Task fail with
            // that exception.
            try (FileInputStream fIn = new FileInputStream(tempFile);
                 BufferedReader br = new BufferedReader(new InputStreamReader(fIn))) {
                String line = null;
                while ((line = br.readLine()) != null) {
                    sBuf.append(line);
                }
            }

            Gson gson = new Gson();
            List<TokenRecord> clientInfoList = gson.fromJson(sBuf.toString(), new ClientInfoListType(DeviceBackupManager.this).getType());
            List<AccountConfig> devices = new ArrayList<>();

            // A null parse result, as from an empty file, or an empty list gives an empty device
            // list. Records without an alias are skipped.
            if (clientInfoList != null && !clientInfoList.isEmpty()) {
                RequestInfo deviceInfo;

                for (TokenRecord info : clientInfoList) {
                    if (info.getAlias() != null && !info.getAlias().isEmpty()) {
                        deviceInfo = backend.loadDevice(info.getAlias());

                        AccountConfig device = new AccountConfig();
                        device.setAccountName(deviceInfo.getAccountName());
                        device.setServerUrl(info.getLabel());
                        device.setDeviceId(info.getSerialNumber());
                        device.setDomain(info.getEmail());
                        device.setPinEnabled(info.isThirdParty());
                        device.setSecret(info.getImage());
                        device.setBiometricEnabled(info.isManuallyAdded());

                        devices.add(device);
                    }
                }
            }

            // The restored configurations are only returned; nothing here stores them.
            return devices;
        });
    }

    public void setCheckTime(long value) {
        // The start time is the caller's value, and the end time is the current clock time in
        // milliseconds.
        settings.setStartTime(value);
        settings.setEndTime(new Date().getTime());
    }

    public void setDeviceLabel(String value) {
        try {
            settings.setLabel(value);
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
        }
    }

}
