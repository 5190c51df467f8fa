/*
 * Manages the countdown after repeated attempts: refresh starts CountdownTimerService with a
 * timeout in seconds, and register stops it and zeroes the stored values. The timeout is either
 * the pending value from settings or one chosen from Constants.TIMEOUT_SECONDS_OPTIONS by the
 * combined device and attempt counts. Persistent values go through SettingsStoreImpl on the given
 * Realm. setState writes the value that countPending reads, while updateState writes the one
 * getCount reads.
 */
package com.oblato.authpoint.service;

import android.content.Context;
import android.content.Intent;

import com.oblato.authpoint.infrastructure.CountdownTimerService;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.util.Constants;

import io.realm.Realm;

/**
 * {@link DeviceRegistry} implementation
 */

public class CountdownController implements DeviceRegistry {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static CountdownController instance = null;
    /**
     * Both collaborators are singletons taken when the controller is constructed, and
     * getAttemptCount sums their counts.
     */
    private ActivationService activationService = NotificationStateManager.getInstance();
    private LoginAttemptStore attemptStore = AuthCounterStore.getInstance();

    private CountdownController() {
    }

    public static CountdownController getInstance() {
        if (instance == null) {
            instance = new CountdownController();
        }

        return instance;
    }

    private int getAttemptCount(Realm accountRepo) throws ErrorCodeException, ActivationException {
        return activationService.countDevices(accountRepo) + attemptStore.getCounter(accountRepo);

    }

    /**
     * Stop the countdown service and reset counter value
     *
     * @param accountRepo contact realm
     */
    @Override
    public void register(Realm accountRepo, Context context) throws ErrorCodeException, ActivationException {
        context.stopService(new Intent(context, CountdownTimerService.class));
        // The static running flag is cleared here because refresh starts the service only while it
        // is false.
        CountdownTimerService.running = false;
        // Zero also triggers updateState, so both the value countPending reads and the value
        // getCount reads are reset.
        setState(accountRepo, 0);
    }

    @Override
    public void setState(Realm accountRepo, int value) throws ErrorCodeException, ActivationException {
        new SettingsStoreImpl(accountRepo).setCounter(value);

        if (value == 0) {
            updateState(accountRepo, value);
        }
    }

    @Override
    public int getCount(Realm accountRepo) throws ErrorCodeException, ActivationException {
        return new SettingsStoreImpl(accountRepo).getCounter();
    }

    /**
     * Check if the selected counter is a non-zero multiple of 3
     *
     * @param accountRepo contact realm
     * @param elementId   1 for the device count, 2 for the attempt counter
     * @return true (value match) or false (no match)
     */
    @Override
    public boolean hasState(Realm accountRepo, int elementId) throws ErrorCodeException, ActivationException {

        boolean load = false;

        // Any elementId other than 1 or 2 leaves load false. For example, a count of 6 gives true,
        // while 0 or 4 give false.
        switch (elementId) {
            case 1:
                int value = activationService.countDevices(accountRepo);

                if (value != 0 && value % 3 == 0) {
                    load = true;
                }

                break;

            case 2:
                int failedAttemptCount = attemptStore.getCounter(accountRepo);

                if (failedAttemptCount != 0 && failedAttemptCount % 3 == 0) {
                    load = true;
                }

                break;
        }

        return load;
    }

    @Override
    public void refresh(Realm accountRepo, Context context) throws ErrorCodeException, ActivationException {

        int timeoutSecond = countPending(accountRepo);

        // A stored value of zero or less, as register leaves it, falls back to the timeout derived
        // from the attempt counts.
        if (timeoutSecond <= 0) {
            timeoutSecond = getValue(accountRepo);
        }

        // If the service is already running, nothing is started and the computed timeout is
        // discarded.
        if (!CountdownTimerService.running) {
            Intent timeout = new Intent(context, CountdownTimerService.class);
            timeout.putExtra(Constants.TOTAL_TIME_KEY, timeoutSecond);
            context.startService(timeout);
        }
    }

    @Override
    public int countPending(Realm accountRepo) {

        try {
            return new SettingsStoreImpl(accountRepo).getRetryCount();
        } catch (Exception e) {
            ErrorReporter.logThrowable(e);
            return Constants.TIMEOUT_SECONDS_OPTIONS[0];
        }
    }

    @Override
    public void updateState(Realm accountRepo, int value) throws ErrorCodeException, ActivationException {
        new SettingsStoreImpl(accountRepo).setLimit(value);
    }

    @Override
    public int getValue(Realm accountRepo) throws ErrorCodeException, ActivationException {
        // For example, 7 attempts give step 2 and the second option. Steps beyond the table length
        // are capped to the last entry, and fewer than 3 attempts use the first one.
        int step = getAttemptCount(accountRepo) / 3;

        if (step > Constants.TIMEOUT_SECONDS_OPTIONS.length) {
            step = Constants.TIMEOUT_SECONDS_OPTIONS.length;
        }

        return Constants.TIMEOUT_SECONDS_OPTIONS[Math.max(step, 1) - 1];
    }
}
