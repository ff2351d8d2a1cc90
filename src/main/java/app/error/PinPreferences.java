/*
 * Writes and deletes string entries in the private SharedPreferences file
 * STRONG_AUTH_ANDROID_DEVICEPIN_PREFERENCE_FILE, committing each change before returning.
 */
package app.error;

import android.content.Context;
import android.content.SharedPreferences;

public final class PinPreferences {
    /**
     * Always returns true; removing a key that is not present changes nothing.
     */
    public static boolean removeEntry(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("STRONG_AUTH_ANDROID_DEVICEPIN_PREFERENCE_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
        return true;
    }
    /**
     * Returns false only when an exception is thrown while writing; otherwise true.
     */
    public static boolean putEntry(Context context, String key, String entry){
        try{
            SharedPreferences prefs = context.getSharedPreferences("STRONG_AUTH_ANDROID_DEVICEPIN_PREFERENCE_FILE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, entry);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
