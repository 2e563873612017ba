package com.renvovik.hui313;

import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.time.Duration;

/**
 * Host part: SystemClock.sleep on a worker thread takes real time while it moves the clock, so the app's sleeping
 * threads (BindCardSendMsgActivity's state polling, SMS countdowns) meet the stand-in's replies as on a device.
 * The start command sleeps the whole time; tests a fiftieth of it (20 ms a second), so a test's 60-second
 * countdown ends in about a second.
 */
@Implements(value = android.os.SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingClock extends ShadowPausedSystemClock {

    /** How much faster than a device a worker's sleep passes: 1 for the start command, 50 in tests. */
    static long speedUp = 50;

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(millis / speedUp);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
    }
}
