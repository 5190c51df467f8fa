/*
 * Runs a repeating countdown whose length in seconds is the OTP code period of the session's
 * record. A single-thread scheduled executor calls tick once a second. Each tick turns the elapsed
 * seconds into a fraction of the current period, signals finished when that fraction wraps to 0,
 * and then reports it. start, stop, reset and tick all synchronize on the instance. An executor
 * identity check stops a task from an already stopped executor from ticking.
 */
package com.oblato.authpoint.util;

import app.remote.config.SessionInfo;

import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.service.AuthPointGateway;
import com.oblato.authpoint.service.ErrorReporter;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProgressTimer implements Runnable {

    /**
     * Counts ticks since the last reset and keeps growing; only getProgressFraction wraps it into
     * the period.
     */
    private double elapsedSeconds;
    private Float progress;
    private Float stepSize;

    private Integer totalSteps;

    private ScheduledThreadPoolExecutor executor;
    private ProgressListener listener;

    // Constructor
    public ProgressTimer(ProgressListener listener, SessionInfo sessionInfo) throws ErrorCodeException {
        this.listener = listener;
        elapsedSeconds = 0;
        progress = 0f;
        totalSteps = getTotalStepsAsInt(sessionInfo);
        // With a period of 30, stepSize is 1/30, about 0.0333.
        stepSize = 1.0f / totalSteps;
    }

    // Private Method
    private Integer getTotalStepsAsInt(SessionInfo sessionInfo) throws ErrorCodeException {

        // A null session or an empty id is logged and rejected before the gateway lookup.
        if (sessionInfo == null || sessionInfo.getId() == null || sessionInfo.getId().isEmpty()) {
            ErrorReporter.logMessage("ERROR_INVALID_REALM_ENTITY");
            throw new ErrorCodeException("357");
        }

        return AuthPointGateway.getInstance().getRecordFor(sessionInfo)
                .getOtpSettings().getCodePeriod();
    }

    // Private Method
    private void notifyProgress() {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    // Private Method
    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    // Public Method
    public float getProgressFraction() {
        float interval = 1f;
        float totalStepsValue = totalSteps;
        long cycleLength = (long) (totalStepsValue / interval);

        // position of the elapsed seconds inside the current cycle
        long elapsedInCycle = (long) (elapsedSeconds / 1.0) % cycleLength;
        return (float) ((double) (elapsedInCycle * interval) / totalStepsValue);
    }

    // Public Method
    public float getStepSize() {
        return stepSize;
    }

    // Public Method
    public synchronized void tick() {
        try {
            progress = getProgressFraction();

            // The fraction is 0 at elapsed 0, 30, 60 and so on, so onFinished fires on the first
            // tick after start and at each wrap, always before onProgress(0).
            if (progress == 0 && listener != null) {
                notifyFinished();
            }

            notifyProgress();
        } catch (Exception ex) {
            ErrorReporter.logThrowable(ex);
        }

        // Runs even when the notifications threw, so the count keeps advancing.
        elapsedSeconds++;
    }

    // Public Method
    public synchronized void reset() {
        elapsedSeconds = 0;
        progress = 0f;
    }

    // Public Method
    public synchronized void start() {
        // A second start while running only re-sends the current progress; it does not reset.
        if (executor == null) {
            reset();
            final ScheduledThreadPoolExecutor current = new ScheduledThreadPoolExecutor(1);
            executor = current;
            current.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    synchronized (ProgressTimer.this) {
                        // A run that was waiting on the lock while stop and start swapped
                        // executors sees a different executor and does nothing.
                        if (executor == current) {
                            tick();
                        }
                    }
                }
            }, 100L, 1000, TimeUnit.MILLISECONDS);
        } else {
            notifyProgress();
        }
    }

    // Public Method
    public synchronized void stop() {
        if (executor != null) {
            // Clearing the field makes the next start build a new executor and reset the count.
            executor.shutdown();
            executor = null;
        }
    }

    // Override
    @Override
    public void run() {
        // Ticks once directly, without the executor identity check.
        tick();
    }


    // Interface
    public interface ProgressListener {
        void onProgress(Float progress);
        void onFinished();
    }

}
