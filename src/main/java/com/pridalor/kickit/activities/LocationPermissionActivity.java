/*
 * Shows a screen that asks the user for fine location access; the optional skip button and the up
 * arrow both just close it. Tapping enable fires the system permission request. Once a permanent
 * denial has been recorded in PersistentData, it opens a dialog that leads to the app's system
 * settings page instead. On a grant the result handler closes the screen and logs the grant. On a
 * denial it records whether the denial was permanent, shows a toast and logs the denial, and the
 * screen stays open so the user can try again.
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.pridalor.kickit.R;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Analytics;

import io.fabric.sdk.android.Fabric;

public class LocationPermissionActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult; a
     * result carrying any other code falls through the switch there and is ignored.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private Button enableBtn;
    private Button skipBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission);
        Fabric.with(this, new Crashlytics());
        enableBtn = (Button) findViewById(R.id.activity_loc_permission_enable_btn);
        skipBtn = (Button) findViewById(R.id.activity_loc_permission_skip_btn);

        enableBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestLocation();
                    }
                }
        );

        skipBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocationPermissionActivity.this.finish();
                    }
                }
        );

        // Shows a back arrow in the action bar; presses on it reach onOptionsItemSelected as
        // android.R.id.home.
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(
                ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp)
        );

        // The skip button keeps the visibility the layout gives it unless the launching intent
        // carries a show_skip extra; only the key's presence is checked, never its value.
        Intent data = this.getIntent();
        if (data != null) {
            if (data.hasExtra("show_skip")) {
                skipBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Implementation of back button pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so that a home press counts as handled; any other item takes the
        // superclass's answer instead.
        boolean returnVal = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Back button
            this.finish();
        } else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Below API level M there are no runtime prompts, so a denial is never treated as
        // permanent. From M on, after a denial shouldShowRequestPermissionRationale returns false
        // when the user chose not to be asked again, and that is read as permanent. An empty
        // permissions array, as on a cancelled request, leaves the flag false.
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
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the screen closes at once and the grant is logged.
                    this.finish();
                    Analytics.trackEventWithoutUserId("sign in - allow location", this.getApplicationContext());
                } else {
                    // Recording a permanent denial makes the next enable tap in requestLocation
                    // show the settings dialog, since the system would no longer show its prompt;
                    // a temporary denial leaves the flag alone, so the next tap prompts again.
                    if (permanentlyDenied) {
                        PersistentData.setPermanentlyDeniedLocation(true);
                    }
                    Toast.makeText(this.getApplicationContext(), "Sad day :(", Toast.LENGTH_SHORT).show();
                    Analytics.trackEventWithoutUserId("sign in - deny location", this.getApplicationContext());
                }
                return;
            }
        }
    }

    private void requestLocation() {
        // Within this class the stored flag is only set, in onRequestPermissionsResult, never
        // cleared.
        if (!PersistentData.getPermanentlyDeniedLocation()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.denied_permissions_dialog_title)
                    .content(R.string.denied_permissions_dialog_body)
                    .positiveText(R.string.okay)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Opens this app's details page in system settings, addressed by a
                            // package: URI built from its own package name, where the user can
                            // grant location by hand.
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            i.setData(uri);
                            startActivityForResult(i, 0);
                        }
                    })
                    .show();
        }
    }
}
