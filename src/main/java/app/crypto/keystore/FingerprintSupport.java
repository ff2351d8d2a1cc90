/*
 * Reports whether fingerprint authentication can be used on this device. Both checks return false
 * below Android N, when no FingerprintManager is available, when hardware is not detected, when
 * USE_FINGERPRINT is not granted, or when the keyguard is not secure. isFingerprintEnrolled also
 * requires at least one enrolled fingerprint. SecurityException and NullPointerException raised
 * during the checks become false rather than propagating.
 */
package app.crypto.keystore;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintSupport {
    public static boolean isFingerprintSupported(Context context) {
        // The system service lookups below are only attempted from N up; older versions always
        // report unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        // kManager is not null-checked. A null keyguard manager would fail at isKeyguardSecure,
        // and that NullPointerException is caught below as false.
        KeyguardManager kManager = context.getSystemService(KeyguardManager.class);
        FingerprintManager fprintManager = context.getSystemService(FingerprintManager.class);
        if (fprintManager == null) {
            return false;
        }
        try {
            if (!fprintManager.isHardwareDetected()) {
                return false;
            }
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (!fprintManager.isHardwareDetected()) {
                return false;
            }

            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            // A device without a secure lock screen reports unsupported even with working hardware
            // and permission.
            if (!kManager.isKeyguardSecure()) {
                return false;
            }
            return true;
        } catch (SecurityException | NullPointerException e) {
            return false;
        }

    }

    /**
     * Checks the same conditions as isFingerprintSupported plus hasEnrolledFingerprints, so for
     * the same device state a true here implies a true there.
     */
    public static boolean isFingerprintEnrolled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return false;
        KeyguardManager kManager = context.getSystemService(KeyguardManager.class);
        FingerprintManager fprintManager = context.getSystemService(FingerprintManager.class);
        if (fprintManager == null) {
            return false;
        }

        try {
            if (!fprintManager.isHardwareDetected()) {
                return false;
            }

            if (!(context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) ==
                    PackageManager.PERMISSION_GRANTED)) {
                return false;
            }

            if (!fprintManager.hasEnrolledFingerprints()) {
                return false;
            }
            if (!fprintManager.isHardwareDetected()) {
                return false;
            }


            if (!(context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) ==
                    PackageManager.PERMISSION_GRANTED)) {
                return false;
            }

            if (!fprintManager.hasEnrolledFingerprints()) {
                return false;
            }

            if (!kManager.isKeyguardSecure()) {
                return false;
            }

            return true;
        }catch(SecurityException | NullPointerException e){
            return false;
        }

    }
}
