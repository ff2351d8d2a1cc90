/*
 * Turns authentication actions into Runnables over the SDK client and, for fingerprint prompts,
 * over the platform fingerprint service. Each factory reads its fields from the first argument
 * object on the calling thread, so a missing key throws JSONException before anything is queued.
 * The Runnable then calls the SDK, wraps the response in a result model and answers the
 * CallbackContext. PIN flows answer directly, while touch flows hand the CallbackContext to a
 * BiometricCallback or AutoFingerCallback, which answers once the fingerprint dialog reports an
 * outcome.
 */
package ca.fenvilin.authentication.handler;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Parcel;
import android.util.Log;

import auth.sdk.client.AuthClient;
import app.auth.model.AuthMethod;
import app.auth.model.AuthSettings;
import app.auth.model.AuthenticationResponse;
import app.auth.model.AutoEnrollmentResponse;
import app.auth.model.Enablement;
import app.auth.model.ErrorDetail;
import app.auth.model.VerifyPinResponse;
import app.fingerprint.CryptoAuthCallback;
import app.fingerprint.FingerprintAuthenticator;

import ca.fenvilin.authentication.models.AuthResult;
import ca.fenvilin.authentication.models.AuthTypeList;
import ca.fenvilin.authentication.models.AuthTypeNameList;
import ca.fenvilin.authentication.models.JsonTransactionResult;
import ca.fenvilin.authentication.models.SimpleResult;
import ca.fenvilin.authentication.models.TransactionStatusResult;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationHandler {   
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex characters, high nibble first. For example, byte -1
     * masks to 255, giving indexes 15 and 15 and so "FF"; byte 0x3C gives 3 and 12, so "3C". An
     * empty array gives an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF undoes sign extension, so a negative byte yields 128 to 255
            // instead of a negative index.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

	public static Runnable getAllAuthenticationTypes(final AuthClient sdk, final CallbackContext callbackContext) {
        return new Runnable() {
            @Override
            public void run() {
                // Returns the full AuthSettings list, each entry a method with its enablement,
                // serialized through AuthTypeList.
                ArrayList<AuthSettings> list = sdk.getAuthTypes();
                try {
                    AuthTypeList listResult = new AuthTypeList(list);
                    callbackContext.success(listResult.toJson());
                } catch (final JSONException e) {
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            }
        };
    }

	@SuppressWarnings("deprecation")
	public static Runnable getBiometricDatabaseEntries(final Context context, final CallbackContext callbackContext) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // getEnrolledFingerprints is looked up and invoked by reflection on the
                    // FingerprintManager instead of being called directly.
                    FingerprintManager fingerprintManager = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
                    Method mg;
                    Object fingerprintResult = null;
                    Class<?> fpc;
                    mg = FingerprintManager.class.getDeclaredMethod("getEnrolledFingerprints");
                    java.util.List<Object> fplist;
                    fingerprintResult = mg.invoke(fingerprintManager);

                    final JSONObject jsonObj = new JSONObject();
                    // A null reflective result is answered as UNKNOWN_SDK_ERROR. Any reflection or
                    // cast failure reaches the final catch, which sends the same code.
                    if (fingerprintResult == null) {
                        callbackContext.error("UNKNOWN_SDK_ERROR");
                        return;
                    }
                    fplist = (java.util.List<Object>) fingerprintResult;
                    fpc = Class.forName("android.hardware.fingerprint.Fingerprint");

                    // Write each enrolled fingerprint into a Parcel and hex-encode the marshalled bytes

                    final String method_name = "writeToParcel";
                    // One Parcel is reused for every entry and recycled after the loop.
                    Parcel parcel = Parcel.obtain();
                    Method writeToParcel = fpc.getDeclaredMethod(method_name, Parcel.class, Integer.TYPE);

                    JSONArray jsonArray = new JSONArray();
                    String rid;
                    // Null entries are skipped, so the entries array can be shorter than the list.
                    // With no enrolled fingerprints, entries is an empty array.
                    for (int i=0; i<fplist.size(); ++i) {
                        Object myObj = fplist.get(i);
                        if (myObj != null) {
                            // Each entry holds only its own fingerprint's bytes.
                            parcel.setDataSize(0);
                            writeToParcel.invoke(myObj, parcel, 0);
                            // marshall returns the bytes written so far, and bytesToHex turns them
                            // into one hex string per fingerprint.
                            byte[] buffs = parcel.marshall();
                            rid = bytesToHex(buffs);
                            jsonArray.put(rid);
                        }
                    }
                    parcel.recycle();
                    jsonObj.put("entries", jsonArray);
                    callbackContext.success(jsonObj);
                } catch (Exception ex) {
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            }
        };
    }

	public static Runnable getEnabledAuthenticationTypes(final AuthClient sdk, final CallbackContext callbackContext) {
        return new Runnable() {
            @Override
            public void run() {
                // Returns only the enabled methods, as AuthMethod values serialized by name
                // through AuthTypeNameList, unlike the full settings that
                // getAllAuthenticationTypes returns.
                ArrayList<AuthMethod> list = sdk.getCredentialTypes();
                
                try {
                    AuthTypeNameList listResult = new AuthTypeNameList(list);
                    callbackContext.success(listResult.toJson());
                } catch (final JSONException e) {
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            }
        };
    }

    public static Runnable updateAuthenticationType(final AuthClient sdk, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        final AuthSettings authSettings;
        final String userPin;
        JSONObject argObj = args.getJSONObject(0);
        String authenticationType = argObj.getString("authenticationType");
        String authenticationTypeStatus = argObj.getString("authenticationTypeStatus");
        if (authenticationTypeStatus.equals("DISABLED"))
            authenticationTypeStatus = "DISALBED";  // Enablement spells this constant DISALBED
        userPin = argObj.getString("userPin");
        
        // Both strings must match an AuthMethod or Enablement constant name exactly, case
        // included. Otherwise valueOf throws IllegalArgumentException here, before any Runnable is
        // built.
        AuthMethod authMethod = AuthMethod.valueOf(authenticationType);
        Enablement enablement = Enablement.valueOf(authenticationTypeStatus);
        authSettings = new AuthSettings(authMethod, enablement);

        return new Runnable() {
            @Override
            public void run() {
                // The SDK reports both outcomes through ErrorDetail. A code of SUCCESS means the
                // change was applied; any other code sends the detail's message, not its code, as
                // the error.
                ErrorDetail errorDetail = sdk.updateAuthenticationType(authSettings, userPin);

                SimpleResult theSimpleResult = new SimpleResult(errorDetail);
                try {
                    String result = errorDetail.getCode();

                    if ("SUCCESS".equals(result)) {
                        callbackContext.success(theSimpleResult.toJson());
                    } else {
                        result = errorDetail.getMessage();
                        if (result.equals("ERROR_NO_BIOMETRIC_AVAILABLE"))
                            result = "ERROR_NO_BIOMETRIC_AVAILABLE";
                        callbackContext.error(result);
                    }
                } catch (final JSONException e) {
                    callbackContext.error("Result parsing failed (updateAuthenticationType)!");
                }
            }
        };
    }

    public static Runnable authenticateUsingUserPin(final AuthClient sdk, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject argObj = args.getJSONObject(0);
        final String userPin = argObj.getString("userPin");
        // transactionResponse is JSON text that is parsed only inside the Runnable. Malformed text
        // is therefore answered as UNKNOWN_SDK_ERROR through the callback rather than failing in
        // execute.
        final String transactionResponse = argObj.getString("transactionResponse");
        return new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObj = new JSONObject(transactionResponse);
                    final JsonTransactionResult jsonTransactionResult = new JsonTransactionResult(responseObj);
                    AuthenticationResponse response = sdk.authenticateTransaction(jsonTransactionResult, userPin);
                    AuthResult authResult = new AuthResult(response);
            
                    String status = response.getStatus();
                    if ("SUCCESS".equals(status)) {
                        callbackContext.success(authResult.toJson());
                    } else {
                        // A non-success response passes the SDK error code through, except that
                        // ERROR_INVALID_PIN is renamed to ERROR_INCORRECT_PIN.
                        String err = response.getErrorCode();
                        if ("ERROR_INVALID_PIN".equals(err))
                            err = "ERROR_INCORRECT_PIN";
                        Log.e("SCA", "authenticateUsingUserPin response failure: " + err);
                        callbackContext.error(err);
                    }
                } catch (final JSONException e) {
                    Log.e("SCA", "Result parsing failed (authenticateUsingUserPin)!");
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            };
        };
    };


    public static Runnable authenticateUsingUserPinWithAutoEnrollment(final AuthClient sdk, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject argObj = args.getJSONObject(0);
        final String userPin = argObj.getString("userPin");
        final String transactionResponse = argObj.getString("transactionResponse");
        final String displayName = argObj.getString("displayName");
        return new Runnable() {
            @Override
            public void run() {
                try {
                    String err;
                    JSONObject responseObj = new JSONObject(transactionResponse);
                    JsonTransactionResult jsonTransactionResult = new JsonTransactionResult(responseObj);
                    // The auto-enroll id is taken from the parsed transaction itself.
                    VerifyPinResponse response = sdk.verifyPinWithAutoEnroll(userPin, jsonTransactionResult, jsonTransactionResult.getAutoEnrollId());
            
                    String status = response.getStatus();
                    if ("SUCCESS".equals(status)) {
                        // Enrollment under the caller's displayName runs only after the PIN check
                        // succeeds, on the same thread. A failed autoEnroll sends its getError
                        // text, while a failed PIN check sends the remapped error code.
                        AutoEnrollmentResponse autoEnrollResponse = sdk.autoEnroll(displayName);
                        TransactionStatusResult autoEnrollResult = new TransactionStatusResult(autoEnrollResponse);
                        String responseStatus = autoEnrollResponse.getStatus();
                        if ("SUCCESS".equals(responseStatus)) {
                            callbackContext.success(autoEnrollResult.toJson());
                            return;
                        }
                        // Here if autoEnrollment failed
                        err = autoEnrollResponse.getError();
                    }
                    else {
                        err = response.getErrorCode();
                        if ("ERROR_INVALID_PIN".equals(err))
                            err = "ERROR_INCORRECT_PIN";
                        Log.e("SCA", "authenticateUsingUserPin response failure: " + err);
                    }
                    // A single exit for both failure paths, so the callback is answered once.
                    callbackContext.error(err);
                } catch (final JSONException e) {
                    Log.e("SCA", "Result parsing failed (authenticateUsingUserPin)!");
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            };
        };
    };

    public static Runnable authenticateUsingTouchID(final AuthClient sdk, final Context context, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject jo = args.getJSONObject(0);
        final String dialogueTitle = jo.getString("dialogueTitle");
        final String dialogueMessage = jo.getString("dialogueMessage");
        final String transactionResponse = jo.getString("transactionResponse");
        return new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObj = new JSONObject(transactionResponse);
                    final JsonTransactionResult jsonTransactionResult = new JsonTransactionResult(responseObj);
                    // This Runnable only sets up and shows the prompt. The CallbackContext is
                    // answered later by BiometricCallback when the authenticator reports a result,
                    // a fallback, an error or a cancel.
                    CryptoAuthCallback callback = new BiometricCallback(callbackContext);
                    FingerprintAuthenticator fingerprintAuthenticator = new FingerprintAuthenticator(callback, context, jsonTransactionResult);                    
                    fingerprintAuthenticator.setTitle(dialogueTitle);
                    fingerprintAuthenticator.setMessage(dialogueMessage);
                    fingerprintAuthenticator.show();
                } catch (JSONException ex) {
                    Log.e("SCA", "SDK JSON Error:" + ex.toString());
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                } catch (Exception ex) {
                    Log.e("SCA", "SDK Error:" + ex.toString());
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            };
        };
    };

    public static Runnable authenticateUsingBiometricWithAutoEnrollment(final AuthClient sdk, final Context context, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject jo = args.getJSONObject(0);
        final String displayName = jo.getString("displayName");
        final String dialogueTitle = jo.getString("dialogueTitle");
        final String dialogueMessage = jo.getString("dialogueMessage");
        final String transactionResponse = jo.getString("transactionResponse");
        return new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject responseObj = new JSONObject(transactionResponse);
                    final JsonTransactionResult jsonTransactionResult = new JsonTransactionResult(responseObj);
                    // AutoFingerCallback runs autoEnroll under displayName after a successful
                    // fingerprint result, instead of returning the authentication result.
                    CryptoAuthCallback callback = new AutoFingerCallback(callbackContext, sdk, displayName);
                    FingerprintAuthenticator fingerprintAuthenticator = new FingerprintAuthenticator(callback, context, jsonTransactionResult);
                    fingerprintAuthenticator.setTitle(dialogueTitle);
                    fingerprintAuthenticator.setMessage(dialogueMessage);
                    fingerprintAuthenticator.show();
                } catch (Exception ex) {
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            };
        };
    };
}
