package com.mirotia.aermatic.fragments;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.mirotia.aermatic.db.repositories.RepositoryTestBase;

import java.time.Duration;

/**
 * For the profile, help, notifications and refill tests: a fresh database per test and a pause
 * for the screens' animations.
 */
public abstract class ExtrasTestSupport extends RepositoryTestBase {

    /**
     * Lets fragment transitions, drawer slides and layout passes finish.
     */
    protected static void settle() {
        // Moves the main looper's clock by one virtual second; nothing sleeps in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
