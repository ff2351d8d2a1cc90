/*
 * Builds and caches the device description that is attached to every outgoing request, and stores
 * the device registration id and nickname in private SharedPreferences. setContext must be called
 * before any other method. The register, query and read methods throw ServerException while the
 * context is null. The same JSONObject instance is returned on every call, and each call writes
 * the current device token into it.
 */
package app.auth.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.keystore.FingerprintSupport;
import app.error.ServerException;
import root.detect.RootDetector;

public final class DeviceParams {

	private static final String DEVICEPARAM_VALUE_FILE = "STRONG_AUTH_DEVICEPARAM_PREFERENCE_FILE";
	private static final String DEVICE_REGISTRATION_ID = "com.ca.safp.fcm.registration.ID";
	private static final String DEVICE_NICKNAME = "device_nickname";
	/**
	 * Built once and then reused by every caller. Anyone who mutates the returned object changes
	 * what later requests send.
	 */
	private static JSONObject cachedParams = null;
	private static Context context;

	public static JSONObject getDeviceParams() throws ServerException {
		// Static device data is built once; the device token is refreshed on every call
		if(cachedParams==null) {
			if(context == null){
				throw new ServerException("Activity Context not initialized in DeviceParams");
			}else {
				cachedParams = new JSONObject();
				try {
					cachedParams.put("device_type", "Android");
					cachedParams.put("os", Build.VERSION.RELEASE);
					String androidId = Settings.Secure.getString(
							context.getContentResolver(), Settings.Secure.ANDROID_ID);
					int osVersion = Build.VERSION.SDK_INT;
					cachedParams.put("android_sdk_version", osVersion);
					cachedParams.put("os_device_token", androidId);
					cachedParams.put("sa_sdk_version", "1.4");
					cachedParams.put("aotp_sdk_version", "2.2.3");
					cachedParams.put("isDeviceRooted", RootDetector.isDeviceRooted());
					// The nickname is read only while the cache is first built. Saving a new name
					// afterwards does not change this field until the process restarts.
					cachedParams.put("device_nickname",readPreference(DEVICE_NICKNAME));
					cachedParams.put("biometric_enabled", FingerprintSupport.isFingerprintEnrolled(context));

				} catch (JSONException e) {
					throw new ServerException("JSONException in DeviceParams");
				}
			}
		}
		try {
			// Re-read on every call, so a registration id saved after the cache was built is still
			// sent. If no id is stored, the preference read gives null and org.json's put removes
			// the key instead of storing null.
			cachedParams.put("device_token", readPreference(DEVICE_REGISTRATION_ID));
		} catch (JSONException e) {
			throw new ServerException("JSONException in DeviceToken of the DeviceParams");
		}
		return cachedParams;
	}

	/**
	 * Returns null when the key has never been saved.
	 */
	private static String readPreference(String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(DEVICEPARAM_VALUE_FILE, Context.MODE_PRIVATE);
		return sharedPref.getString(key, null);
	}

	public static void setContext(Context context) {
		DeviceParams.context = context;
	}

	public static boolean saveDeviceInfo(String deviceRegId, String deviceName) throws ServerException{
		if(context == null){
			throw new ServerException("Activity Context not initialized in DeviceParams");
		}
		// The nickname is written only if the registration id saved; the && stops at the first
		// false. Returns false if either write threw an exception.
		return savePreference(DEVICE_REGISTRATION_ID,deviceRegId) && savePreference(DEVICE_NICKNAME,deviceName);
	}

	public static boolean isRegistered() throws ServerException {
		if(context == null){
			throw new ServerException("Activity Context not initialized in DeviceParams");
		}
		// Counts as registered only when both keys exist in the preference file, whatever their
		// values.
		return hasPreference(DEVICE_REGISTRATION_ID) && hasPreference(DEVICE_NICKNAME);
	}

	private static boolean hasPreference(String id) {
		SharedPreferences sharedPref = context.getSharedPreferences(DEVICEPARAM_VALUE_FILE, Context.MODE_PRIVATE);
		return sharedPref.contains(id);
	}

	private static boolean savePreference(String key, String value) {
		try {
			SharedPreferences sharedPref = context.getSharedPreferences(DEVICEPARAM_VALUE_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			String versionKey =  "com.ca.safp.appVersion";
			// Writes the app's versionCode beside the first value ever saved and leaves it
			// unchanged afterwards. commit writes synchronously before this method returns.
			if (!sharedPref.contains(versionKey)) {
				int appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				editor.putInt(versionKey, appVersion);
			}

			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
