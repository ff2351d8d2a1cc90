/*
 * Extends the biometric callback so that a successful fingerprint authentication is followed by
 * automatic enrollment under a display name the caller gives. A failed authentication answers at
 * once with the SDK error code. Otherwise autoEnroll runs through AsyncTask.execute, and its
 * outcome answers the same CallbackContext, as JSON or as an error string. Fallback, error and
 * cancel handling are inherited unchanged.
 */
package ca.fenvilin.authentication.handler;

import android.os.AsyncTask;
import android.util.Log;

import auth.sdk.client.AuthClient;
import app.auth.model.AuthenticationResponse;
import app.auth.model.AutoEnrollmentResponse;

import ca.fenvilin.authentication.models.AuthResult;
import ca.fenvilin.authentication.models.TransactionStatusResult;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class AutoFingerCallback extends BiometricCallback {
    protected AuthClient sdk;
	protected String displayName;

    public AutoFingerCallback(CallbackContext callbackContext, final AuthClient sdk, final String displayName) {
    	super(callbackContext);
    	this.sdk = sdk;
        this.displayName = displayName;
    }

    @Override
   	public void onCryptoResult(final AuthenticationResponse biometricResponse) {
        @SuppressWarnings("unused")
        AuthResult bioResult = new AuthResult(biometricResponse);
        // Any status other than SUCCESS stops here with the raw error code; no ERROR_INVALID_PIN
        // renaming applies on this path.
        if (!"SUCCESS".equals(biometricResponse.getStatus())) {
            String err = biometricResponse.getErrorCode();
            Log.e("SCA", "AutoFingerCallback.onCryptoResult - authentication failure: " + err);
            callbackContext.error(err);
            return;
        }
        // Perform autoenrollment

        AsyncTask.execute(new Runnable(){
            @Override
            public void run() {

                // Runs through AsyncTask.execute, the shared serial executor, instead of on the
                // thread that delivered onCryptoResult.
                AutoEnrollmentResponse autoEnrollResponse = sdk.autoEnroll(displayName);
                TransactionStatusResult autoEnrollResult = new TransactionStatusResult(autoEnrollResponse);
                String status = autoEnrollResponse.getStatus();
                if ("SUCCESS".equals(status)) {
                    try {
                        callbackContext.success(autoEnrollResult.toJson());
                    } catch (JSONException e) {
                        Log.e("SCA", "authenticateUsingBiometrics onAuthenticationSuccess error: " + e.toString());
                        callbackContext.error("UNKNOWN_SDK_ERROR");
                    }
                } else {
                    // A failed enrollment sends the response's error string unchanged.
                    String errResp = autoEnrollResponse.getError();
                    Log.e("SCA", "AutoFingerCallback.onAuthenticationSuccess - autoEnrollment error: " + errResp);
                    callbackContext.error(errResp);
                }
            };
        });
    };

}
