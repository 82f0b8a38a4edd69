package com.rentebex.beaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends FleetTest {

    /**
     * Works for EditText as well, since EditText is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void menuShowsProfileNamesAndOpensEachScreen() throws Exception {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The names arrive with the network answer, so the test waits on one. The other two are
        // then read directly, expected from the same answer.
        waitUntil(() -> text(settings, R.id.userName).equals("Pat"));
        assertEquals("Acme", text(settings, R.id.companyName));
        assertEquals("Partner Co", text(settings, R.id.partnerName));

        ListView entries = (ListView) settings.findViewById(R.id.lv_settings);
        Class<?>[] screens = {ActivityProfileSettings.class, ActivityNotificationSettings.class, ActivityCustomerSupport.class};
        // Entry i should open screens[i]: profile, notifications, support. getNextStartedActivity
        // consumes each intent, so every pass sees only its own click.
        for (int i = 0; i < screens.length; i++) {
            entries.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileFillsAndSavesContact() throws Exception {
        ActivityProfileSettings profile = Robolectric.buildActivity(ActivityProfileSettings.class).setup().get();
        waitUntil(() -> text(profile, R.id.etName).equals("Pat"));
        // Email starts empty, so finding it after the reload shows it came from the save.
        assertEquals("", text(profile, R.id.etEmail));

        ((EditText) profile.findViewById(R.id.etEmail)).setText("pat@acme.example");
        ((EditText) profile.findViewById(R.id.etPhone)).setText("555-0123");
        profile.findViewById(R.id.buttonSave).performClick();
        // The toast appears only once the save answer arrives, so it marks the save as done.
        waitUntil(() -> "Saved your profile".equals(ShadowToast.getTextOfLatestToast()));

        // A new instance loads from the server again, so the check covers the saved round trip,
        // not the old views.
        ActivityProfileSettings reopened = Robolectric.buildActivity(ActivityProfileSettings.class).setup().get();
        waitUntil(() -> text(reopened, R.id.etEmail).equals("pat@acme.example"));
        assertEquals("555-0123", text(reopened, R.id.etPhone));
    }

    @Test
    public void notificationRowsFollowTypesAndSaveChanges() throws Exception {
        ActivityNotificationSettings notifications = Robolectric.buildActivity(ActivityNotificationSettings.class).setup().get();
        LinearLayout rows = (LinearLayout) notifications.findViewById(R.id.llNotificationRows);
        // One row per served notification type. Rows are found by tag, so the assertions do not
        // depend on row order.
        waitUntil(() -> rows.getChildCount() == 2);
        EditText speedLimit = (EditText) rows.findViewWithTag("Speed_Limit").findViewById(R.id.editNotification);
        Switch ignition = (Switch) rows.findViewWithTag("Ignition_Alerts").findViewById(R.id.switchNotification);
        // The limit is shown in decimal form, so the typed "95" comes back as "95.0" after the
        // reload.
        assertEquals("80.0", speedLimit.getText().toString());
        assertEquals("Speed Limit", ((TextView) rows.findViewWithTag("Speed_Limit").findViewById(R.id.switchNotificationText)).getText().toString());
        assertTrue(ignition.isChecked());

        speedLimit.setText("95");
        ignition.setChecked(false);
        notifications.findViewById(R.id.buttonSave).performClick();
        waitUntil(() -> "saved notification settings".equals(ShadowToast.getTextOfLatestToast()));

        ActivityNotificationSettings reopened = Robolectric.buildActivity(ActivityNotificationSettings.class).setup().get();
        LinearLayout newRows = (LinearLayout) reopened.findViewById(R.id.llNotificationRows);
        waitUntil(() -> newRows.getChildCount() == 2);
        assertEquals("95.0", ((EditText) newRows.findViewWithTag("Speed_Limit").findViewById(R.id.editNotification)).getText().toString());
        assertFalse(((Switch) newRows.findViewWithTag("Ignition_Alerts").findViewById(R.id.switchNotification)).isChecked());
    }

    @Test
    public void notificationsShowFailedLoad() throws Exception {
        // Replaces the base class's "test-key" with a key the server does not know, so loading
        // fails.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).SetUserID("unknown-key");
        ActivityNotificationSettings notifications = Robolectric.buildActivity(ActivityNotificationSettings.class).setup().get();
        String error = notifications.getString(R.string.no_network_error);
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress bar must be invisible, not left spinning.
        assertEquals(View.INVISIBLE, notifications.findViewById(R.id.progressBarEvents).getVisibility());
    }

    @Test
    public void supportShowsContact() throws Exception {
        ActivityCustomerSupport support = Robolectric.buildActivity(ActivityCustomerSupport.class).setup().get();
        // The contact arrives with the network answer; email and phone are read after the name
        // shows.
        waitUntil(() -> text(support, R.id.tv_PartnerName).equals("Help Desk"));
        assertEquals("help@partner.example", text(support, R.id.tv_PartnerEmail));
        assertEquals("555-0199", text(support, R.id.tv_PartnerPhone));
    }
}
