package app.crypto.keystore;

import android.util.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import app.error.ServerException;

public class KeyStoreHelper {
    /**
     * Single alias shared by load, create and delete, so only one key exists at a time.
     */
    private static final String fingerprintAnswerAlias = "sa.android.sdk.fingerprint.crypto.key.alias";

    /**
     * @return Secret key from Android KeyStore or null if no key is stored under the alias.
     * @throws ServerException if it can't retrieve the key for internal cause.
     */
    public static SecretKey loadSecretKey() throws ServerException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store takes no stream or password but must be loaded before any
            // access.
            keyStore.load(null);
            // Returns null when no entry exists under the alias. Key store keys have no password,
            // hence null.
            SecretKey secretKey = (SecretKey) keyStore.getKey(fingerprintAnswerAlias, null);
            return secretKey;
        } catch (UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException |
                 CertificateException | IOException e) {
            Log.e("SA SDK Error", e.getMessage(), e);
            throw new ServerException(e);
        }
    }

    /**
     * @return A new secret key, also stored in the Android KeyStore
     * @throws ServerException if it can't create the key for internal cause.
     */
    public static SecretKey createSecretKey() throws ServerException {
        try {
            // The key is generated in process and then imported with protection parameters.
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            SecretKey secretKey = keyGen.generateKey();
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Mode and padding must match CipherFactory. The key is usable only after user
            // authentication, and enrolling new biometrics invalidates it.
            android.security.keystore.KeyProtection.Builder builder = new android.security.keystore.KeyProtection.Builder(android.security.keystore.KeyProperties.PURPOSE_ENCRYPT | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true);
            // Replaces any existing entry under the same alias.
            keyStore.setEntry(fingerprintAnswerAlias, new KeyStore.SecretKeyEntry(secretKey), builder.build());
            return secretKey;
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | IOException e) {
            Log.e("SA SDK Error", e.getMessage(), e);
            throw new ServerException(e);
        }
    }



    /**
     * @return True once the key entry has been deleted
     * @throws IOException if the key store can't be loaded
     * @throws KeyStoreException if the key store or the entry can't be accessed
     * @throws NoSuchAlgorithmException if the key store can't be loaded
     * @throws CertificateException if the key store can't be loaded
     */
    public static boolean deleteSecretKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Only the key is removed; the pin and IV stay in AliasStore until clearAliases is called.
        keyStore.deleteEntry(fingerprintAnswerAlias);
        return true;
    }
}
