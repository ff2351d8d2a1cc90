package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.auth.ui.R;

/**
 * This class handles interaction with the fingerprint authentication dialog.
 * It extends @{@link FingerprintManager.AuthenticationCallback} and uses a @{@link CancellationSignal}
 * to stop an ongoing fingerprint authentication.
 */

public class FingerprintUiHandler extends FingerprintManager.AuthenticationCallback {
    private final FingerprintManager fingerprintManager;
    private final ImageView iconView;
    private final TextView statusView;
    private CancellationSignal cancellationSignal;
    private String defaultStatus;
    private boolean cancelled;
    private Button pinButton;
    private String successText;
    private Button cancelButton;
    private String pinText;
    private String failText;
    /**
     * Each error, failed match or help message uses up one attempt, and the count is never reset.
     * With 3, the third showError call triggers the PIN fallback.
     */
    private int remainingAttempts = 3;
    /**
     * Static, so it is shared by all handler instances. The dialog resets it to 0 when it records
     * an outcome.
     */
    public static int failureCount = 0;

    /**
     * Callback for getting notified about the outcome of fingerprint authentication.
     */
    public interface UiListener {
        void onSuccess();
        void onFallbackToPin();
        void onError(String message);
    }

    private UiListener listener;

    /**
     * Constructor for {@link FingerprintUiHandler}
     * @param fingerprintManager a systems fingerprint hardware manager
     * @param pinButton button for fallback to pin authentication
     * @param cancelButton button to cancel fingerprint authentication task
     * @param iconView view showing a graphic icon identifying progress of related tasks
     * @param errorTextView a text view describing the current progress of a fingerprint authentication task
     * @param listener a custom ui listener that implements @{@link UiListener}
     * @param failText a client defined string description for failed fp authentication task
     * @param successText a client defined string description for successful fp  authentication
     * @param pinText a client defined string for fallback to pin authentication
     */
    public FingerprintUiHandler(FingerprintManager fingerprintManager,
                                Button pinButton,
                                Button cancelButton,
                                ImageView iconView,
                                TextView errorTextView, UiListener listener,
                                String failText, String successText,
                                String pinText) {
        this.fingerprintManager = fingerprintManager;
        this.pinButton = pinButton;
        this.cancelButton = cancelButton;
        this.iconView = iconView;
        this.statusView = errorTextView;
        // Captured once here, so the caller must set the status text before constructing the
        // handler. resetStatusTask restores it.
        defaultStatus = errorTextView.getText().toString();
        this.listener = listener;
        this.failText = failText;
        this.successText = successText;
        this.pinText = pinText;
    }

    /**
     * Method for displaying errors. After the last remaining attempt the listener falls back to pin.
     * @param errMsgId a description for error to show
     */
    private void showError(CharSequence errMsgId) {
        // Decrement first, so the check below sees the count after this attempt.
        remainingAttempts--;
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.setText(errMsgId);
        statusView.setTextColor(statusView.getResources().getColor(R.color.warning_color, null));
        // Drop a pending reset so an earlier message's timer does not clear this one early.
        statusView.removeCallbacks(resetStatusTask);


        // Only the call that brings the count to exactly 0 triggers the fallback.
        if (remainingAttempts == 0) {
            // Stop the sensor, then leave the error on screen for 1.6 s before handing off to PIN.
            stopAuthentication();
            statusView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null) {
                            listener.onFallbackToPin();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },1600);
        } else {
            // From the first failure on, the PIN button is offered as an alternative.
            if (pinButton.getVisibility() != View.VISIBLE) {
                pinButton.setVisibility(View.VISIBLE);
                pinButton.setText((pinText != null && !pinText.isEmpty()) ? pinText :
                        statusView.getResources().getString(R.string.userpin_dialog_message));
            }

            // The warning stays for 1.6 s before the default status returns.
            statusView.postDelayed(resetStatusTask, 1600);
        }
    }

    /**
     * This method initiates authorization of the CryptoObject used for encryption/decryption.
     * It initialises an @{@link CancellationSignal} and sends it along with CryptoObject
     * to {@link FingerprintManager#authenticate} for initialisation of the authentication process.
     * the call is made with no additional flags or handler.
     * @param cryptoObject an object containing a Cipher object, used for different operations on the
     *                     KeyStore backed Encryption Keys.
     */
    public void startAuthentication(FingerprintManager.CryptoObject cryptoObject){
        // Each start gets a new signal, and clearing the flag lets errors from this request be
        // reported.
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        try {
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
            iconView.setImageResource(R.drawable.ic_action_fingerprint);
        }catch (SecurityException e){
            if(listener != null){
                listener.onError(e.getMessage());
            }
        }

    }

    /**
     * method for cancelling and resetting cancellation signal instance.
     */
    public void stopAuthentication(){
        // Repeat calls do nothing once the signal has been cleared.
        if(cancellationSignal != null){
            // Set before cancel(): cancelling makes the framework report an error, which
            // onAuthenticationError must then ignore.
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * This method is called when an unrecoverable error has been encountered and the
     * operation is complete. No further callbacks will be made on this object.
     * @param errorCode An integer identifying the error message
     * @param errString A human-readable error string that can be shown in UI
     */
    @Override
    public void onAuthenticationError(int errorCode, final CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // Errors after our own cancel are ignored. Other errors use up an attempt and reach the
        // listener after 1.6 s.
        if (!cancelled) {
            showError(errString);
            iconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null) {
                            failureCount++;
                            listener.onError(errString.toString());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },1600);
        }
    }

    /**
     * This method is called when a fingerprint is valid but not recognized.
     */
    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        String message;
        failureCount++;
        if (failText != null && !failText.isEmpty()) {
            message = failText;
        } else {
            message = statusView.getResources().getString(R.string.fingerPrintAuthFail);
        }
        showError(message);
    }

    /**
     * This method defines any actions to perform during intermittent Helps received.
     * @param helpMsgId message identifier of the help received
     * @param helpString string description of the helps received
     */
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        // Help messages also go through showError and so use up an attempt.
        showError(helpString);
    }

    /**
     * This method defines actions to perform upon successful completion of fingerprint Authentication.
     * It updates the icon and status text to reflect the outcome and posts a delayed call to
     * the listener's onSuccess.
     *
     * @param result the result of the fingerprint authentication
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        //freeze the Fp buttons while the finger print image visualizer displays success
        cancelButton.setEnabled(false);
        // Cancel a pending reset so it cannot overwrite the success text.
        statusView.removeCallbacks(resetStatusTask);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusView.setTextColor(statusView.getResources().getColor(R.color.success_color, null));

        statusView.setText((successText != null && !successText.isEmpty()) ? successText :
                 statusView.getResources().getString(R.string.fingerPrintAuthSuccess));

        // The 1.3 s delay keeps the success state visible before onSuccess dismisses the dialog.
        iconView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },1300);
    }

    /**
     * Runnable that restores the default status text, color and icon.
     */
    private Runnable resetStatusTask = new Runnable() {
        @Override
        public void run() {
            statusView.setTextColor(
                    statusView.getResources().getColor(R.color.hint_color, null));
            statusView.setText(defaultStatus);
            iconView.setImageResource(R.drawable.ic_action_fingerprint);
        }
    };

}
