package com.auth.ui.crypto;

import android.app.Activity;
import android.os.AsyncTask;

import auth.sdk.client.AuthClient;
import app.auth.model.AuthenticationResponse;
import app.auth.model.AutoEnrollResponse;
import app.fingerprint.AuthCallback;
import app.fingerprint.CryptoAuthCallback;

/**
 * Completes a fingerprint authentication with the PIN that the recognised finger unlocked: the
 * transaction is authenticated, or for an account still to be enrolled the PIN is verified for
 * auto-enrollment. The response reaches the callback's onCryptoResult on the main thread.
 */
public class CryptoAuthenticator {
    private final Activity activity;
    private final AuthCallback callback;
    private final AutoEnrollResponse transaction;
    private final String pin;

    public CryptoAuthenticator(Activity activity, AuthCallback callback, AutoEnrollResponse transaction, String pin) {
        this.activity = activity;
        this.callback = callback;
        this.transaction = transaction;
        this.pin = pin;
    }

    /**
     * Runs the server calls off the main thread.
     */
    public void authenticate() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AuthClient client = new AuthClient(activity);
                String autoEnrollId = transaction.getAutoEnrollId();
                final AuthenticationResponse response;
                if (autoEnrollId != null && !autoEnrollId.isEmpty()) {
                    response = AuthenticationResponse.fromError(client.verifyPinWithAutoEnroll(pin, transaction, autoEnrollId));
                } else {
                    response = client.authenticateTransaction(transaction, pin);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((CryptoAuthCallback) callback).onCryptoResult(response);
                    }
                });
            }
        });
    }
}
