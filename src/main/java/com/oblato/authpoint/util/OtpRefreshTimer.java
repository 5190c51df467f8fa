/*
 * Keeps one-time codes for a set of accounts fresh on a one-second clock. A single-threaded
 * scheduled executor calls run every second, and each tick computes every registered interval's
 * progress from ticks modulo interval. When an interval wraps to zero, the codes of accounts with
 * that interval are fetched through AuthPointGateway and listeners are told. Codes and intervals
 * are cached per device id, and the synchronized methods guard the shared maps with the instance
 * lock. Before ticks do any work, setTokens must supply the accounts and a non-empty realm, and
 * register must add a listener and its interval.
 */
package com.oblato.authpoint.util;

import app.remote.config.RequestData;
import app.remote.config.RequestInfo;
import app.remote.config.SessionInfo;

import com.oblato.authpoint.model.AccountConfig;
import com.oblato.authpoint.model.error.ActivationException;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.AuthRepository;
import com.oblato.authpoint.service.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OtpRefreshTimer implements Runnable {

    /**
     * Created eagerly; every caller of getInstance shares this one timer and its state.
     */
    private static OtpRefreshTimer instance = new OtpRefreshTimer();

    /**
     * Counts completed ticks, one per second while running; only whole values are used.
     */
    private double ticks = 0;

    private ScheduledThreadPoolExecutor executor;

    private ArrayList<RefreshListener> listeners;
    private ArrayList<Integer> intervals;
    private HashMap<String,Integer> keyIntervals;
    private HashMap<Integer,Float> progressByInterval;
    private HashMap<String,Long> lastTicks;
    private HashMap<String,String> cachedCodes;

    private RequestData realm;

    private List<AccountConfig> tokens;

    private boolean started;

    private OtpRefreshTimer() {
        listeners = new ArrayList<>();
        intervals = new ArrayList<>();
        keyIntervals = new HashMap<>();
        progressByInterval = new HashMap<>();
        lastTicks = new HashMap<>();
        cachedCodes = new HashMap<>();
        tokens = new ArrayList<>();
        started = false;
    }

    public static OtpRefreshTimer getInstance() {
        return instance;
    }

    private long getTicks() {
        return (long)ticks;
    }

    /**
     * Gives the index of the current interval window: with interval 30, ticks 0–29 give 0 and
     * ticks 30–59 give 1.
     */
    private long ticksFor(int i) {
        return getTicks() / i;
    }

    // Elapsed fraction of the current interval
    public float progressFor(Integer interval) {
        // Divides the remainder of ticks by interval by the interval itself, so ticks 45 with
        // interval 30 give 15/30 = 0.5. The value is 0 at tick 0 and at every multiple of the
        // interval.
        return (float)(((long)(ticks / 1.f) % (long)(interval / 1.f) * 1.f) / (float)interval);
    }

    private void notifyIntervalElapsed(int interval) {
        if (!listeners.isEmpty()) {
            for (RefreshListener listener : listeners) {
                listener.onIntervalElapsed(interval);
            }
        }
    }

    private void notifyProgress() {
        if (!listeners.isEmpty()) {
            for (RefreshListener listener : listeners) {
                listener.onProgress(progressByInterval, !started);
            }
        }
    }

    /**
     * A cached code is reused only while the window from ticksFor is unchanged. The first call for
     * a device records the window but has no code yet, so it fetches. A failed fetch leaves the
     * cache untouched and propagates.
     */
    public synchronized String getCode(AccountConfig tokenData, Integer interval) throws ErrorCodeException, ActivationException {
        String key = tokenData.getDeviceId();

        if (!lastTicks.containsKey(key)) {
            lastTicks.put(key, ticksFor(interval));
        }

        long lastTick = lastTicks.get(key);
        long currentTick = ticksFor(interval);
        if (lastTick == currentTick && cachedCodes.containsKey(key)) {
            return cachedCodes.get(key);
        } else {
            String code = fetchCode(tokenData);

            cachedCodes.put(key, code);
            lastTicks.put(key, currentTick);

            return code;
        }
    }

    private String fetchCode(AccountConfig item) throws ErrorCodeException, ActivationException {
        // A missing or empty realm fails with code 351 before the gateway is contacted.
        if (realm == null || realm.getValue().isEmpty()) {
            throw new ErrorCodeException("351");
        }

        try {
            AuthRepository gateway = AuthPointGateway.getInstance();
            // Accounts with PIN enabled use getDeviceToken with a RequestInfo; the others use
            // getSignature with a SessionInfo.
            if (item.isPinEnabled()) {
                return gateway.getDeviceToken(new RequestInfo(item.getAccountName()), realm);
            }
            return gateway.getSignature(new SessionInfo(item.getAccountName()), realm);
        }
        catch (Exception ex) {
            ErrorReporter.logThrowable(ex);
            throw ex;
        }
    }

    public synchronized Integer getInterval(AccountConfig item) throws ErrorCodeException, ActivationException {
        String key = item.getDeviceId();
        // The gateway value is fetched once per device id and kept until clearAll.
        if (!keyIntervals.containsKey(key)) {
            int interval = AuthPointGateway.getInstance().getRetryCount(item.getAccountName(), item.isPinEnabled());
            keyIntervals.put(key, interval);
        }

        return keyIntervals.get(key);
    }

    /**
     * Leaves the executor and realm as they are, so a running timer keeps ticking with no
     * intervals or listeners.
     */
    public synchronized void clearAll() {
        listeners.clear();
        intervals.clear();
        keyIntervals.clear();
        progressByInterval.clear();
        lastTicks.clear();
        cachedCodes.clear();
        tokens.clear();
        started = false;
    }

    @Override
    public void run()
    {
        tick();
    }

    public synchronized void tick() {
        try {
            for (Integer interval : intervals) {
                float progress = progressFor(interval);
                progressByInterval.put(interval, progress);

                // Refreshes run only at the start of a window, and only when listeners are
                // registered and tokens are set. A failure for one account is logged and the
                // others continue.
                if (progress == 0 && !listeners.isEmpty() && !tokens.isEmpty()) {
                    for (AccountConfig item : tokens) {
                        if ((int) getInterval(item) == interval) {
                            try {
                                getCode(item, interval);
                            }
                            catch (Exception e) {
                                ErrorReporter.logThrowable(e);
                            }
                        }
                    }
                    notifyIntervalElapsed(interval);
                }
            }
            notifyProgress();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Incremented after the work, even on failure. The first run therefore handles tick 0,
        // where every interval's progress is 0 and all codes are fetched at once.
        ticks++;
    }

    public synchronized void register(AccountConfig item, RefreshListener listener) throws ErrorCodeException, ActivationException {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // May call the gateway if this account's interval is not yet cached; each interval is
        // listed once.
        int interval = getInterval(item);

        if (!intervals.contains(interval)) {
            intervals.add(interval);
        }
    }

    public synchronized void resetTicks() {
        ticks = 0;
        cachedCodes.clear();
        lastTicks.clear();
        started = false;
    }

    /**
     * The first start resets ticks and caches, then schedules a tick every 1000 ms after a 500 ms
     * delay. A start while already running only pushes the current progress to listeners.
     */
    public synchronized void start() {
        started = false;
        if (executor == null) {
            resetTicks();
            executor = new ScheduledThreadPoolExecutor(1);
            executor.scheduleAtFixedRate(this, 500, 1000, TimeUnit.MILLISECONDS);
        } else {
            notifyProgress();
        }
    }

    /**
     * Clearing executor lets the next start build a new one and reset ticks.
     */
    public void stop() {
        started = false;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public synchronized void unregister(RefreshListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setTokens(List<AccountConfig> items, RequestData realm){
        this.realm = realm;
        tokens.clear();
        tokens.addAll(items);
    }

    /**
     * onProgress receives the timer's own progress map, which later ticks keep updating, along
     * with the negation of started as isLive.
     */
    public interface RefreshListener {
        void onProgress(Map<Integer,Float> progressByInterval, boolean isLive);
        void onIntervalElapsed(int interval);
    }

}
