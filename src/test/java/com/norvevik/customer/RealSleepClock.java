package com.norvevik.customer;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock moves on by the time SystemClock.sleep asks for without waiting, so a
 * background loop that sleeps (NotAcceptedFragment's ticking thread) would spin and drag the main
 * looper's clock along. Here sleep waits for real and leaves the looper's clock alone.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
