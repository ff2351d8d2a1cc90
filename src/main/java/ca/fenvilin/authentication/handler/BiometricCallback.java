/*
 * Maps fingerprint authenticator outcomes to one Cordova callback answer. A crypto result becomes
 * AuthResult JSON, while fallback, error and cancel each become a fixed error string.
 */
package ca.fenvilin.authentication.handler;

import android.util.Log;

import app.auth.model.AuthenticationResponse;
import app.fingerprint.CryptoAuthCallback;

import ca.fenvilin.authentication.models.AuthResult;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class BiometricCallback implements CryptoAuthCallback {
    /**
     * Protected so that subclasses such as AutoFingerCallback answer the same call.
     */
    protected CallbackContext callbackContext;

    public BiometricCallback(CallbackContext callbackContext) {
    	this.callbackContext = callbackContext;
    }

    @Override
   	public void onCryptoResult(AuthenticationResponse response) {
        // Sent as success whatever the response's status; AutoFingerCallback overrides this method
        // to check the status first.
        AuthResult authResult = new AuthResult(response);
        try {
            callbackContext.success(authResult.toJson());
        } catch (JSONException e) {
            Log.e("SCA", "authenticateUsingUserTouchID onAuthenticationSuccess: " + e.toString());
            callbackContext.error("UNKNOWN_SDK_ERROR");
        }
    }

    @Override
	public void onFallbackToPin() {
        callbackContext.error("FALLBACK");
    }

    @Override
    public void onError(final String errResp) {
        // The authenticator's message is dropped and replaced by one fixed code.
        callbackContext.error("ERROR_BIOMETRIC_AUTH_FAILED");
    }

    @Override
    public void onCancel() {
        callbackContext.error("CANCEL");
    }
};
