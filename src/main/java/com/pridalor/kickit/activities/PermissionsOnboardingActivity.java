/*
 * Runs the onboarding step that asks for contacts and location access; each request goes through
 * its own public method taking a View. Every resume and every grant runs handlePermissionsChanged.
 * It disables the button of any permission already held and clears that permission's stored
 * permanent-denial flag, and once both are held it opens HomeScreenActivity and finishes. A
 * permanent denial is recorded, so the next tap opens a dialog to the app's settings page instead
 * of the system prompt; coming back from settings resumes the activity and checks again.
 */
package com.pridalor.kickit.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pridalor.kickit.R;
import com.pridalor.kickit.etc.PermissionsManager;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Analytics;

import io.fabric.sdk.android.Fabric;

public class PermissionsOnboardingActivity extends AppCompatActivity {
    /**
     * Request codes that route results in onRequestPermissionsResult; the two must stay different
     * so each result reaches its own case.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private Button enableLocationBtn;
    private Button enableContactsBtn;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        Fabric.with(this, new Crashlytics());
        // Loads stored preferences before onResume's handlePermissionsChanged reads and writes the
        // permanent-denial flags.
        PersistentData.updateSharedPreference(getApplicationContext());

        this.getSupportActionBar().hide();

        this.enableContactsBtn = (Button) findViewById(R.id.activity_permission_enable_contacts_btn);
        this.enableLocationBtn = (Button) findViewById(R.id.activity_permission_enable_location_btn);

        // Sends a screen-view hit to Google Analytics and also logs the page visit through the
        // app's own event tracking.
        mTracker = Analytics.getTracker(getApplication());
        mTracker.setScreenName(getString(R.string.analytics_screen_permissions));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Analytics.trackEventWithoutUserId("sign in - view permissions page", getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Running on every resume catches permissions granted on the system settings page that the
        // dialog opens.
        handlePermissionsChanged();
        super.onResume();
    }

    private void handlePermissionsChanged() {
        if (PermissionsManager.hasContactsPermission(getApplicationContext())) {
            // Holding the permission clears any stored permanent denial, so if it is later revoked
            // the system prompt is used again instead of the settings dialog.
            PersistentData.setPermanentlyDeniedContacts(false);
            this.enableContactsBtn.setEnabled(false);
            this.enableContactsBtn.setText(R.string.enabled);
        }

        if (PermissionsManager.hasLocationPermission(getApplicationContext())) {
            PersistentData.setPermanentlyDeniedLocation(false);
            this.enableLocationBtn.setEnabled(false);
            this.enableLocationBtn.setText(R.string.enabled);
        }

        // Both permissions must be held before moving on; with only one, the screen stays open
        // with the other button still active.
        if (PermissionsManager.hasContactsPermission(getApplicationContext()) &&
                PermissionsManager.hasLocationPermission(getApplicationContext())) {
            Intent intent = new Intent(this, HomeScreenActivity.class);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Shared by both permissions; the dialog text is the same for contacts and location.
     */
    private void showPermissionsSettingsDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.denied_permissions_dialog_title)
                .content(R.string.denied_permissions_dialog_body)
                .positiveText(R.string.okay)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        i.setData(uri);
                        startActivityForResult(i, 0);
                    }
                })
                .show();
    }

    public void requestContactsPermission(View v) {
        // After a "don't ask again" denial, the system returns a denial without showing any
        // prompt, so the stored flag routes the tap to the settings dialog instead.
        if (!PersistentData.getPermanentlyDeniedContacts()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            showPermissionsSettingsDialog();
        }
    }

    public void requestLocationPermission(View v) {
        if (!PersistentData.getPermanentlyDeniedLocation()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            showPermissionsSettingsDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Below API level M a denial is never treated as permanent. From M on, a denial for which
        // no rationale should be shown is read as "don't ask again". An empty permissions array,
        // as on a cancelled request, leaves the flag false.
        boolean permanentlyDenied = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permanentlyDenied = false;
        } else if (permissions.length > 0) {
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                permanentlyDenied = true;
            } else {
                permanentlyDenied = false;
            }
        }

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    handlePermissionsChanged();
                    // The grant is logged only after handlePermissionsChanged, which may already
                    // have started the home screen if location was held too.
                    Analytics.trackEventWithoutUserId("sign in - allow contacts", getApplicationContext());
                } else {
                    // Only a permanent denial sets the flag; a temporary one leaves it, so the
                    // next tap prompts again.
                    if (permanentlyDenied) {
                        PersistentData.setPermanentlyDeniedContacts(true);
                    }
                    Toast.makeText(this.getApplicationContext(), "Sad day :(", Toast.LENGTH_SHORT).show();
                    Analytics.trackEventWithoutUserId("sign in - deny contacts", getApplicationContext());
                }
                return;
            }

            // Mirrors the contacts case for location, with its own flag and analytics events.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    handlePermissionsChanged();
                    Analytics.trackEventWithoutUserId("sign in - allow location", getApplicationContext());
                } else {
                    if (permanentlyDenied) {
                        PersistentData.setPermanentlyDeniedLocation(true);
                    }
                    Toast.makeText(this.getApplicationContext(), "Sad day :(", Toast.LENGTH_SHORT).show();
                    Analytics.trackEventWithoutUserId("sign in - deny location", getApplicationContext());
                }
            }
        }
    }
}
