package app.crypto.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.error.ServerException;

/**
 * Shared preference store class.
 */
public final class AliasStore {
    /**
     * Both entries live in one private preference file. Renaming the file or keys would lose the
     * stored pin and IV of existing installs.
     */
    private static final String STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE = "STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE";
    private static final String PIN_KEY_PREF = "sa.android.sdk.fingerprint.enc.pin.alias";
    private static final String IV_KEY_PREF = "sa.android.sdk.fingerprint.crypto.iv.alias";

    /**
     * @param context Android context
     * @return whether if it has pin encrypted alias and iv alias.
     */
    public static boolean hasAliases(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE, Context.MODE_PRIVATE);
        // True only when both entries exist, since neither is usable alone.
        return prefs.contains(PIN_KEY_PREF) && prefs.contains(IV_KEY_PREF);
    }

    /**
     * @param context Android context
     * @return whether it can clear the aliases saved.
     */
    public static boolean clearAliases(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PIN_KEY_PREF);
        editor.remove(IV_KEY_PREF);
        // commit writes synchronously. Its result is not checked, so this always returns true.
        editor.commit();
        return true;
    }

    /**
     * @param context Android context
     * @return pin encrypted alias saved.
     */
    public static String getPinAlias(Context context) {
        // Returns "" only for a null context. With a context, a missing entry returns null, so
        // callers must handle both.
        String alias = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE, Context.MODE_PRIVATE);
            alias = prefs.getString(PIN_KEY_PREF, null);
        }
        return alias;
    }

    /**
     * @param context Android context
     * @return iv alias saved.
     */
    public static String getIvAlias(Context context) {
        // Same rule as getPinAlias: "" for a null context, null for a missing entry.
        String alias = "";
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE, Context.MODE_PRIVATE);
            alias = prefs.getString(IV_KEY_PREF, null);
        }
        return alias;
    }

    /**
     * Saves the encoded iv alias string in shared preferences.
     *
     * @param context Android context
     * @param encodedIvAlias encoded iv to save
     * @throws ServerException if it can't write the shared preferences
     */
    public static void saveIvAlias(Context context, String encodedIvAlias) throws ServerException {
        try {
            SharedPreferences prefs = context.getSharedPreferences(STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(IV_KEY_PREF, encodedIvAlias);
            // commit is synchronous, so the IV is on disk before the cipher is returned for use.
            editor.commit();
        } catch (Exception e) {
            Log.e("SA SDK Error", e.getMessage(), e);
            throw new ServerException(e);
        }
    }

    /**
     * Saves the encrypted pin in shared preferences.
     *
     * @param context Android context
     * @param alias encrypted pin to save
     * @throws ServerException if it can't write the shared preferences
     */
    public static void savePinAlias(Context context, String alias) throws ServerException {
        try {
            SharedPreferences prefs = context.getSharedPreferences(STRONG_AUTH_ANDROID_FINGERPIN_PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Written synchronously, like the IV, so the pin and its IV are stored together.
            editor.putString(PIN_KEY_PREF, alias);
            editor.commit();
        } catch (Exception e) {
            Log.e("SA SDK Error", e.getMessage(), e);
            throw new ServerException(e);
        }
    }
}
