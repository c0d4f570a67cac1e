/*
 * Checks whether the app currently holds fine-location or contacts-read permission; each answer is
 * read from the system on every call, and nothing is cached or requested here.
 */
package com.pridalor.kickit.etc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsManager {

    public static boolean hasLocationPermission(Context c) {
        return ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context c) {
        return ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
