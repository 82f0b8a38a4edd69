/*
 * Checks SplashActivity's routing after its delay. With no stored key it opens LoginActivity and
 * finishes. With a key it opens MainActivity. With no active network it finishes with the network
 * error toast and opens nothing. It does not extend FleetTest, so no server runs and no key exists
 * unless a test stores one.
 */
package com.rentebex.beaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity afterDelay() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock by one second so the splash's delayed step runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return controller.get();
    }

    @Test
    public void opensActivationWithoutKeyAndMainScreenWithKey() {
        SplashActivity splash = afterDelay();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A key stored in the same test makes the next splash instance route to the main screen
        // instead.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).SetUserID("key-1");
        splash = afterDelay();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closesWithToastWithoutConnection() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, getActiveNetworkInfo returns null, which InternetDetector
        // treats as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = afterDelay();
        assertTrue(splash.isFinishing());
        // Offline, the splash must start nothing at all.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertEquals(context.getString(R.string.no_network_error), ShadowToast.getTextOfLatestToast());
    }
}
