package com.rentebex.beaver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import fleetapi.FleetApiServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run against the fleet API stand-in, serving src/test/resources/fleet-test.json.
 * The user is activated unless a test clears the key.
 */
public abstract class FleetTest {

    protected FleetApiServer server;

    @Before
    public void startServer() throws Exception {
        // The host's clock starts in 1970; the app's day pages compare with today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = new FleetApiServer(getClass().getResource("/fleet-test.json").getPath());
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).SetUserID("test-key");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's network answers arrive. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
