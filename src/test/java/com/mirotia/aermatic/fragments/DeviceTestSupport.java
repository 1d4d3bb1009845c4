package com.mirotia.aermatic.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.mirotia.aermatic.TestBackend;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * A rule for tests of the Bluetooth screens: the phone side made ready to scan and connect
 * (Bluetooth on, location permission, GPS provider), one virtual clock for the main looper and
 * RxJava's computation and io schedulers, and a fresh database per test.
 */
public class DeviceTestSupport extends ExternalResource {
    /**
     * One scheduler serves both computation and io, so Rx timers and background work move only
     * when advance moves them.
     */
    private final TestScheduler rx = new TestScheduler();

    public DeviceTestSupport() {
        // Set in the constructor, so the handlers are in place before any activity or service in
        // the test subscribes.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rx);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> rx);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Override
    protected void after() {
        // Reset so later tests in the same JVM get the real schedulers; forgetDatabase gives the
        // next test a fresh database.
        RxJavaPlugins.reset();
        TestBackend.forgetDatabase();
    }

    /** Lets ms of virtual time pass, in 50 ms steps; worker threads (database, network) get real time too. */
    public void run(long ms) {
        advance(() -> false, ms);
    }

    /** Runs until done holds, failing after maxMs of virtual time. */
    public void runUntil(BooleanSupplier done, long maxMs) {
        advance(done, maxMs);
        assertTrue("not reached in " + maxMs + " ms", done.getAsBoolean());
    }

    private void advance(BooleanSupplier done, long maxMs) {
        // The condition is checked before each 50 ms step, so runUntil stops at the first step
        // that meets it. maxMs bounds virtual time only: 5000 ms is 100 steps.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 50) {
            try {
                // A short real sleep lets worker threads progress between steps.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Rx moves first and then the main looper, so main-thread callbacks posted by this
            // step's Rx work run in the same step.
            rx.advanceTimeBy(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A last idle runs whatever the final step posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
