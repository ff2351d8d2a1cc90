package app.fingerprint;

/**
 * <i>AuthCallback</i> is the base callback interface of fingerprint authentication.
 * It defines 3 methods to be implemented and is extended by @{@link CryptoAuthCallback} & @{@link ResultAuthCallback}.
 * Available methods are @{@link AuthCallback#onFallbackToPin()} to initiate pin authentication on failure of finger print authentication,
 * @{@link AuthCallback#onCancel()} which is invoked when the user cancels and
 * @{@link AuthCallback#onError(String)} which reports errors of fingerprint operations.
 */

public interface AuthCallback {

    /**
     * A method to be invoked when finger print authentication falls back to pin, e.g. after three failed attempts.
     * Method implementation can involve initialization of pin authentication task on invocation.
     */
    void onFallbackToPin();

    /**
     * Method to be invoked on any errors that accompany failures of fingerprint operation methods
     * @param errorMessage a description of the error
     */
    void onError(String errorMessage);

    /**
     * Method to be invoked on cancellation of fingerprint authentication by the user
     */
    void onCancel();
}
