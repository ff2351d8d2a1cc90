package app.fingerprint;

import app.auth.model.ResponseMessage;

/**
 * <i>ResultAuthCallback</i> is an interface that extends the @{@link AuthCallback} and
 * defines a method <i> onAuthResult()</i> to be invoked with the response on successful fingerprint authentication.
 */
public interface ResultAuthCallback extends AuthCallback {

    /**
     * Receives the generated OTP response when the callback is not a CryptoAuthCallback.
     */
    void onAuthResult(ResponseMessage responseMessage);
}
