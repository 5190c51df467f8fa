/*
 * Stores the device settings as one ServerInfo object, serialized to JSON and written through
 * AuthPointGateway under the device key pair. Each setter loads the current object, changes one
 * field and saves the whole object back. The key pair comes from the title of the device entity in
 * TokenRepository; when that is missing, it is created from the gateway's current session. Timing
 * and seed values are kept directly in TokenRepository, outside this object.
 */
package com.oblato.authpoint.service;

import android.util.Base64;

import app.config.ResourceIds;
import app.remote.config.RequestData;
import app.remote.config.ResponseHolder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oblato.authpoint.infrastructure.TokenRepository;
import com.oblato.authpoint.model.PushMessage;
import com.oblato.authpoint.model.ServerInfo;
import com.oblato.authpoint.model.SummaryInfo;
import com.oblato.authpoint.model.TimedRecord;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.util.AppUtils;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SettingsStoreImpl implements SettingsStore {

    private Realm realm;
    private Gson gson;

    public SettingsStoreImpl(Realm accountRepo) {
        realm = accountRepo;
        gson = new Gson();
    }

    /**
     * Only setLocked calls this, so the ServerInfo timestamp holds either the lock time or 0.
     */
    private void saveTimestamp(long timestamp) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();

        if (info == null) {
            info = new ServerInfo();
        }

        info.setTimestamp(timestamp);
        saveSettings(info);
    }

    private void saveSettings(ServerInfo node) throws ErrorCodeException, ActivationException {
        // The whole object is replaced on each save, so a field survives only if it was loaded
        // first.
        String json = gson.toJson(node, ServerInfo.class);
        AuthPointGateway.getInstance().updateCredential(realm, getKeyPair(), json);
    }

    public static RequestData getDeviceId(Realm accountRepo) {
        // Returns null when no device entity is stored; otherwise the entity's title becomes the
        // id value.
        SummaryInfo deviceInfo = loadDeviceEntity(accountRepo);
        if (deviceInfo == null) {
            return null;
        }
        String label = deviceInfo.getTitle();
        return new RequestData(label);
    }

    /**
     * Without a device entity, or with an empty title, defaults are returned without contacting
     * the gateway. Otherwise the JSON is fetched with the key pair. Gson can return null here,
     * which is why callers check for null and start from a new ServerInfo.
     */
    private ServerInfo loadSettings() throws ErrorCodeException, ActivationException {
        SummaryInfo entity = loadDeviceEntity(realm);

        if (entity == null || entity.getTitle() == null
                || entity.getTitle().isEmpty()) {
            return new ServerInfo();
        }

        String serviceReply = AuthPointGateway.getInstance().getSessionId(getKeyPair());
        return gson.fromJson(serviceReply, ServerInfo.class);
    }

    public static SummaryInfo loadDeviceEntity(Realm accountRepo) {
        return TokenRepository.getInstance().loadDeviceInfo(accountRepo);
    }

    /**
     * Null when no device id is stored; otherwise the status comes from the gateway.
     */
    public static ResponseHolder getDeviceRecord(Realm accountRepo) throws ErrorCodeException, ActivationException {
        RequestData deviceId = getDeviceId(accountRepo);
        if (deviceId == null) {
            return null;
        }

        return AuthPointGateway.getInstance().getStatus(deviceId);
    }

    private long getLastCheckTime() throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();

        if (info != null) {
            return info.getTimestamp();
        }

        return 0;
    }

    public void setRegistered(boolean registered) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();
        if (info == null) {
            info = new ServerInfo();
        }
        // The verified field written here is the one isLocked reads.
        info.setVerified(registered);
        saveSettings(info);
    }

    public void setStartTime(long time) {
        TokenRepository.getInstance().removeDevice(realm, time);
    }

    public void setEndTime(long time) {
        TokenRepository.getInstance().markDeviceUsed(realm, time);
    }

    public void setLabel(String label) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();
        if (info == null) {
            info = new ServerInfo();
        }
        // serverMessage is the value getDeviceLabel returns.
        info.setServerMessage(label);
        saveSettings(info);
    }

    @Override
    public void setSerial(String data) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();
        if (info == null) {
            info = new ServerInfo();
        }
        // The url field set here is the value getSecret returns.
        info.setUrl(data);
        saveSettings(info);
    }

    @Override
    public PushMessage getSettings() throws ErrorCodeException, ActivationException, UnsupportedEncodingException {

        PushMessage setting = null;
        ServerInfo info = loadSettings();

        if (info != null) {
            String nodeSetting = info.getName();
            if (nodeSetting != null) {
                //decode from base64
                byte[] suiteToken = Base64.decode(nodeSetting, Base64.NO_WRAP);
                // The charset name comes from app resources. The decoded text is expected to be
                // the JSON that setPolicy encoded.
                String data = new String(suiteToken, AppUtils.getString(ResourceIds.CHARSET));
                try {
                    setting = gson.fromJson(data, PushMessage.class);
                }
                // fall back to the undecoded value
                catch (JsonSyntaxException e) {
                    setting = gson.fromJson(nodeSetting, PushMessage.class);
                }
            }
        }

        return setting;
    }

    @Override
    public void putValue(String seedKey, String seedValue) {
        TokenRepository.getInstance().saveSeed(realm, seedValue, seedKey);
    }

    @Override
    public boolean isEnabled() throws ErrorCodeException, ActivationException {
        // Reads the locked flag that setSynced writes.
        return loadSettings() != null && loadSettings().isLocked();
    }

    @Override
    public void setCounter(int counterValue) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();
        if (info == null) {
            info = new ServerInfo();
        }
        // setCounter writes errorCount, which getRetryCount reads. getCounter reads the version
        // field that setLimit writes, so the two are separate values.
        info.setErrorCount(counterValue);
        saveSettings(info);
    }

    @Override
    public String getSecret() {
        try {
            ServerInfo info = loadSettings();
            if (info == null) {
                info = new ServerInfo();
            }
            // Returns the url field written by setSerial, or null when loading fails.
            return info.getUrl();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            return null;
        }
    }

    @Override
    public void setKeyPair(RequestData data) {
        TokenRepository.getInstance().saveDevice(realm, data.getValue());
    }

    @Override
    public void setLimit(int value) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();

        if (info == null) {
            info = new ServerInfo();
        }

        // version is what getCounter returns, so CountdownController.getCount sees this value.
        info.setVersion(value);
        saveSettings(info);
    }

    @Override
    public void setPolicy(PushMessage node) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();

        if (info == null) {
            info = new ServerInfo();
        }

        // The policy is stored in the name field as Base64 of its JSON, which getSettings
        // reverses.
        String newVal = gson.toJson(node);
        String encodedName = Base64.encodeToString(newVal.getBytes(), Base64.NO_WRAP);
        info.setName(encodedName);

        saveSettings(info);
    }

    @Override
    public void setLocked(boolean locked) throws ErrorCodeException, ActivationException {
        // Locking stores the current time in milliseconds. Unlocking stores 0, which isActive
        // treats as not active.
        saveTimestamp(locked ? new Date().getTime() : 0);
    }

    @Override
    public void setSynced(boolean resetFlag) throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();

        if (info == null) {
            info = new ServerInfo();
        }

        // Sets the locked flag that isEnabled reads, not the timestamp that setLocked uses.
        info.setLocked(resetFlag);
        saveSettings(info);
    }

    @Override
    public RequestData getKeyPair() {
        SummaryInfo deviceInfo = loadDeviceEntity(realm);
        RequestData keyPair;

        // A stored non-empty title is reused. Otherwise the gateway's current session becomes the
        // key pair and is saved, so later calls reuse it; loadSettings and saveSettings both
        // depend on this.
        if ((deviceInfo != null) && (deviceInfo.getTitle() != null) && !deviceInfo.getTitle().isEmpty()) {
            keyPair = new RequestData(deviceInfo.getTitle());
        } else {
            keyPair = AuthPointGateway.getInstance().getCurrentSession();
            setKeyPair(keyPair);
        }

        return keyPair;
    }

    @Override
    public String getHash(String key) {
        try {
            // A missing record and a failure both end in the logged message and a null result.
            TimedRecord deviceInfoEntity = TokenRepository.getInstance().loadSeed(realm, key);
            if (deviceInfoEntity != null) {
                return deviceInfoEntity.getLabel();
            }
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);

        }
        ErrorReporter.logMessage("deviceInfoEntity == null");
        return null;
    }

    @Override
    public int getCounter() throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();

        if (info != null) {
            return info.getVersion();
        }

        return 0;
    }

    @Override
    public int getRetryCount() throws ErrorCodeException, ActivationException {
        ServerInfo info = loadSettings();
        if (info != null) {
            return info.getErrorCount();
        }

        return 0;
    }

    /**
     * @return true if the stored timestamp lies within the last 3600 seconds
     */
    @Override
    public boolean isActive() {
        boolean isActive;
        try {
            long lastCheck = getLastCheckTime();
            Date currentDate = new Date();
            long currentTime = currentDate.getTime();
            // For example, a timestamp set 30 minutes ago gives a difference of 1800000 ms and
            // true, while one set 2 hours ago gives false. Any loading error gives false.
            isActive = lastCheck != 0 && currentTime - lastCheck <= 3600000L;
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            isActive = false;
        }

        return isActive;
    }

    // true when at least 24 hours have passed since the stored time
    public boolean needsRefresh() {
        long lastUpdate = TokenRepository.getInstance().loadSeedIndex(realm);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long delta = currentTime - lastUpdate;

        // toHours truncates, so 23 hours 59 minutes counts as 23 and gives false.
        return TimeUnit.MILLISECONDS.toHours(delta) >= 24L;
    }

    public long getStartTime() {
        return TokenRepository.getInstance().loadSeedValue(realm);
    }

    public long getFirstLaunchTime() {
        // The same stored value that needsRefresh measures from.
        return TokenRepository.getInstance().loadSeedIndex(realm);
    }

    public String getDeviceLabel() {
        try {
            ServerInfo info = loadSettings();
            if (info == null) {
                info = new ServerInfo();
            }

            // Loading errors give null.
            return info.getServerMessage();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            return null;
        }
    }

    public boolean isLocked() {
        try {
            ServerInfo info = loadSettings();
            if (info == null) {
                info = new ServerInfo();
            }

            // This reads the verified field set by setRegistered, not the locked flag that
            // setSynced writes; loading errors give false.
            return info.isVerified();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            return false;
        }
    }

}
