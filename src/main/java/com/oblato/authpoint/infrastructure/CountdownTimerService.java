/*
 * Started service that counts down a number of seconds taken from the start intent. On each
 * one-second tick it stores the remaining seconds through the DeviceRegistry from
 * CountdownController and broadcasts them with the timer intent action. A zero or missing total
 * stops the service at once. When the countdown ends it reports 0 and stops itself. The static
 * running flag is true from each start command until onDestroy.
 */
package com.oblato.authpoint.infrastructure;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.oblato.authpoint.R;
import com.oblato.authpoint.service.CountdownController;
import com.oblato.authpoint.service.DeviceRegistry;
import com.oblato.authpoint.util.Constants;

import io.realm.Realm;

public class CountdownTimerService extends Service {

    public static boolean running = false;
    private DeviceRegistry repository;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    CountDownTimer timer = null;

    private void startCountdown(long timeRemaining) {

        // A new start command replaces a running countdown instead of adding a second timer.
        if (timer != null) {
            timer.cancel();
        }

        timer = new CountDownTimer(timeRemaining, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates. For example, 4999 ms left reports 4 seconds, and the
                // final 0 comes from onFinish.
                int seconds = (int) (millisUntilFinished / 1000);
                broadcastRemaining(seconds);
            }

            @Override
            public void onFinish() {
                broadcastRemaining(0);
                stopSelf();
            }
        }.start();
    }

    private void broadcastRemaining(int timeRemaining) {

        // Each report opens and closes its own default Realm. Any failure while storing or
        // broadcasting is swallowed, so a failing tick is skipped and the countdown continues.
        try (Realm realm = TokenRepository.openRealm()) {

            repository.setState(realm, timeRemaining);

            Context c = getApplicationContext();
            String ri = c.getString(R.string.intent_action_timer);
            Intent intent = new Intent(ri);
            intent.putExtra(Constants.REMAINING_TIME_KEY, timeRemaining);
            sendBroadcast(intent);

        } catch (Exception e) { /* noop */ }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before onStartCommand in the service lifecycle, so repository is set
        // before any tick uses it.
        repository = CountdownController.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        running = false;
        if(timer != null) {
            timer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        long timeRemaining = 0;
        running = true;
        if(intent != null){
            int seconds = intent.getIntExtra(Constants.TOTAL_TIME_KEY, 0);
            // Converts seconds to milliseconds. For example, 30 seconds gives 30000 ms for the
            // timer.
            timeRemaining = seconds * 1000;
        }

        if(timeRemaining != 0) {
            startCountdown(timeRemaining);
        }
        else {
            stopSelf();
        }

        // The default Service result asks the system to restart the service if it is killed, and a
        // restart may deliver a null intent, which is handled above.
        return super.onStartCommand(intent, flags, startId);
    }
}
