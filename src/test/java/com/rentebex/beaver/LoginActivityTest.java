package com.rentebex.beaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends FleetTest {

    private LoginActivity login;
    private SharedPreferencesManager preferences;

    @Before
    public void openActivation() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        preferences = new SharedPreferencesManager(login);
        // FleetTest stores "test-key" first. Clearing it here means any key found later came from
        // the activation answer.
        preferences.SetUserID(null);
    }

    private void activate(String code) {
        ((EditText) login.findViewById(R.id.etActivationCode)).setText(code);
        login.findViewById(R.id.buttonActivate).performClick();
    }

    @Test
    public void codeStoresKeyAndOpensMainScreen() throws Exception {
        activate("TEST-CODE");
        // Finishing marks that the success listener ran. waitUntil pumps the main looper until
        // Volley delivers the answer.
        waitUntil(() -> login.isFinishing());
        assertEquals("test-key", preferences.GetUserID());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyCodeAlertsAndSendsNothing() {
        // Spaces only, which the activity trims to an empty code.
        activate("  ");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals("Please enter your activation code", shadowOf(alert).getMessage().toString());
        assertNull(preferences.GetUserID());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownCodeAlertsFailure() throws Exception {
        activate("WRONG");
        // The failure alert appears only after the server's answer is delivered, hence the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Activation failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(preferences.GetUserID());
        assertTrue(!login.isFinishing());
    }
}
