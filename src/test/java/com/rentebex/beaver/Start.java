/*
 * Runs the app from its launch screen and prints every screen it reaches. The FleetApiServer is
 * built first, on the data file named by the fleet.sample system property, so the app's first
 * requests already have something to answer them. The main looper is then advanced by one second
 * so SplashActivity's delayed work can run. After that, each screen is asked for the one intent it
 * started, and that intent's activity is built next. The chain ends at the first screen that
 * started nothing. The server is stopped in the finally block even when a screen throws while
 * being built.
 */
package com.rentebex.beaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fleetapi.FleetApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (mvn test -Dtest=Start): Robolectric does the host's part. It creates
 * SplashActivity, runs past the splash delay and creates each activity started from the intent,
 * printing each screen's class and texts, with the fleet API stand-in serving stubs/sample-data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Sets Robolectric's clock to the host's current time instead of its own starting value,
        // so times the app reads through it agree with the host's calendar.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Created before the try, so if the file or key store can't be read there is no server to
        // stop.
        FleetApiServer server = new FleetApiServer(System.getProperty("fleet.sample"));
        try {
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist before they are printed.
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(screen);
            // Only tasks due within this one second run; a start posted later would be missed, and
            // the loop would print the splash screen alone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Intent next;
            // Each call removes the intent it returns, and only the newest screen is asked, so
            // intents an earlier screen starts after it was replaced are never followed.
            while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                // An intent with no component makes this line throw.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The intent is passed on so the new activity sees the extras it was started with.
                screen = Robolectric.buildActivity(type, next).setup().get();
                show(screen);
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints a TextView's text, or its hint in brackets when
     * the text is empty. A TextView with neither is skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("   " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("   [" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
