package app.fingerprint;

import app.auth.model.AuthenticationResponse;

/**
 * <i>CryptoAuthCallback</i> is an interface that extends the @{@link AuthCallback} and
 * defines a method <i> onCryptoResult()</i> that receives the authentication response.
 */
public interface CryptoAuthCallback extends AuthCallback {

    /**
     * Implementing this type sends a fingerprint success down the crypto authentication path.
     */
    void onCryptoResult(AuthenticationResponse authenticationResponse);
}
