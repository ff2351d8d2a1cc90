package com.auth.example;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import keystore.AndroidKeyStoreStandIn;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example's device: a fingerprint sensor with one finger enrolled, a secure lock screen,
 * USE_FINGERPRINT granted, and the key store stand-in.
 */
public final class FingerprintDevice {

    public static void prepare(Activity activity) {
        AndroidKeyStoreStandIn.install();
        sensor(activity).setIsHardwareDetected(true);
        sensor(activity).setDefaultFingerprints(1);
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    public static ShadowFingerprintManager sensor(Activity activity) {
        return (ShadowFingerprintManager) Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    /** A finger on the sensor: recognised or not. */
    public static void touch(Activity activity, boolean recognised) {
        if (recognised) {
            sensor(activity).authenticationSucceeds();
        } else {
            sensor(activity).authenticationFails();
        }
    }
}
