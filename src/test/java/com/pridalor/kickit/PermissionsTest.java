/*
 * Checks the two permission screens by tapping a button and answering the recorded request with
 * tapAndAnswer. The location screen finishes on a grant. On a denial it stays open, and when no
 * rationale is due it records a permanent denial, after which its button leads through a dialog to
 * the app's settings page. The skip button appears only when the show_skip extra is true.
 * Onboarding needs both the contacts and the location grants before it opens Home and finishes.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.LocationPermissionActivity;
import com.pridalor.kickit.activities.PermissionsOnboardingActivity;
import com.pridalor.kickit.etc.PersistentData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PermissionsTest extends AppTest {
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /** Taps the button and answers the permission dialog it opened as the system would. */
    private void tapAndAnswer(Activity activity, int buttonId, String permission, boolean grant) {
        activity.findViewById(buttonId).performClick();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Fails if the click asked for anything but exactly the one expected permission.
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        // Only a grant is copied into the app's permission state, and a denial leaves it
        // untouched, consistent with the DENIED result passed next.
        if (grant) shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void locationGrantedFinishes() {
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        // Without the show_skip extra, the skip button is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.activity_loc_permission_skip_btn).getVisibility());

        tapAndAnswer(screen, R.id.activity_loc_permission_enable_btn, LOCATION, true);

        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationDeniedStaysAndWithoutRationaleSendsToSettings() {
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        // With a rationale due, a denial counts as temporary: a toast appears and the
        // permanent-denial flag stays false.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        tapAndAnswer(screen, R.id.activity_loc_permission_enable_btn, LOCATION, false);
        assertEquals("Sad day :(", ShadowToast.getTextOfLatestToast());
        assertFalse(PersistentData.getPermanentlyDeniedLocation());

        // When no rationale is due after a denial, Android treats the permission as refused for
        // good, and the screen then sets the flag to true while staying open.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, false);
        tapAndAnswer(screen, R.id.activity_loc_permission_enable_btn, LOCATION, false);
        assertTrue(PersistentData.getPermanentlyDeniedLocation());
        assertFalse(screen.isFinishing());

        // Once the permission is marked permanently denied, the enable button shows a dialog. Its
        // positive button opens this app's details page in system settings, with the package: URI.
        screen.findViewById(R.id.activity_loc_permission_enable_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void locationSkipShownAfterLoginFinishes() {
        // This is the intent Home builds after login, with show_skip set to true.
        Intent afterLogin = new Intent(app, LocationPermissionActivity.class).putExtra("show_skip", true);
        LocationPermissionActivity screen = Robolectric.buildActivity(LocationPermissionActivity.class, afterLogin).setup().get();
        View skip = screen.findViewById(R.id.activity_loc_permission_skip_btn);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void onboardingBothGrantedOpensHome() {
        PermissionsOnboardingActivity screen = Robolectric.buildActivity(PermissionsOnboardingActivity.class).setup().get();

        // After the contacts grant, the onboarding stays open, and the contacts button is disabled
        // and shows the enabled string.
        tapAndAnswer(screen, R.id.activity_permission_enable_contacts_btn, Manifest.permission.READ_CONTACTS, true);
        Button contacts = screen.findViewById(R.id.activity_permission_enable_contacts_btn);
        assertFalse(contacts.isEnabled());
        assertEquals(app.getString(R.string.enabled), contacts.getText().toString());
        assertFalse(screen.isFinishing());

        tapAndAnswer(screen, R.id.activity_permission_enable_location_btn, LOCATION, true);

        // Only after the second grant does the onboarding start Home and finish.
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
