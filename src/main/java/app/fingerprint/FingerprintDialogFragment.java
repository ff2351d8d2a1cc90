package app.fingerprint;

import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import auth.sdk.client.AuthClient;
import app.crypto.keystore.CipherFactory;
import app.crypto.keystore.StringCipher;
import app.auth.model.AccountDetails;
import app.auth.model.AutoEnrollResponse;
import app.auth.model.ResponseMessage;
import app.error.AuthMethodCache;
import app.error.ServerException;
import com.auth.ui.R;
import com.auth.ui.crypto.CryptoAuthenticator;

import java.util.HashMap;

import javax.crypto.Cipher;

/**
 * <i>FingerprintDialogFragment.java</i> is an implementation of the android DialogFragment graphical User Interface class
 * It inherits from @{@link DialogFragment} and implements @{@link FingerprintUiHandler.UiListener#onSuccess()}, @{@link FingerprintUiHandler.UiListener#onFallbackToPin()}and
 * @{@link FingerprintUiHandler.UiListener#onError(String)}interaces methods in order to handle various actions that result from different results of Fingerprint Authentication.
 *
 * This class is intended to handle only fingerprint authentications and thus should not be invoked directly by an external entity.
 *
 * In case of FallbackToPin authentication, Execution is returned back to the appliactions callback via @{@link AuthCallback#onFallbackToPin()}
 */

public class FingerprintDialogFragment extends DialogFragment implements FingerprintUiHandler.UiListener {
    private ImageView iconView;

    private TextView messageView;

    private TextView statusView;

    private TextView titleView;

    private Button cancelButton;

    private Button pinButton;

    private String successText;

    private String pinText;

    /**
     * When null or empty, onSuccess generates a plain OTP; otherwise the value is sent as the
     * "signing_data" option.
     */
    private String signingData;

    private String failText;

    private String cancelText;

    private String hint;

    private FingerprintManager fingerprintManager;

    private AutoEnrollResponse config;

    private FingerprintUiHandler uiHandler;

    private String title;

    private String message;

    private AuthCallback callback;

    private AccountDetails request;

    /**
     * Wraps the decrypt cipher. The same object is passed to authenticate() and read back in
     * onSuccess.
     */
    private FingerprintManager.CryptoObject cryptoObject;

    /**
     * This method defines actions to execute on successful fingerprint authentication.
     * It decrypts the stored token with the authenticated cipher and completes the authentication.
     */
    @Override
    public void onSuccess(){
        // Every ServerException on either path ends in onFallbackToPin below, not in the
        // callback's onError.
        AuthClient auth;
        String token;
        // A CryptoAuthCallback gets the decrypted token handed to CryptoAuthenticator. Any other
        // callback gets an OTP and must be a ResultAuthCallback for the cast below.
        if(callback instanceof CryptoAuthCallback){
            try {
                token = StringCipher.decrypt(getActivity(), cryptoObject.getCipher());
                // Record the transaction as completed by biometrics and clear the shared failure
                // count before leaving the dialog.
                AuthMethodCache.getInstance(getActivity()).saveTransaction(config.getSaTransactionId(), AuthMethodCache.AuthMethod.BIOMETRIC_AUTH_METHOD.getCode(), 0);
                FingerprintUiHandler.failureCount = 0;
                dismissDialog();
                CryptoAuthenticator authenticator = new CryptoAuthenticator(getActivity(), callback, config, token);
                authenticator.authenticate();
                // Returning skips the PIN fallback at the end, which is reached only after an
                // exception.
                return;
            }  catch (ServerException e) {
                e.printStackTrace();
            }
        }else {
            auth = new AuthClient(getActivity());
            try {
                token = StringCipher.decrypt(getActivity(), cryptoObject.getCipher());
                ResponseMessage responseMessage = null;
                // Null and empty signing data are treated alike.
                if(signingData == null || signingData.isEmpty()) {
                    responseMessage = auth.generateOtp(request, token);
                }else{
                    HashMap<String,String> options = new HashMap<>();
                    options.put("signing_data",signingData);
                    responseMessage = auth.generateOtpWithInputs(request,token,options);
                }
                dismissDialog();
                ((ResultAuthCallback)callback).onAuthResult(responseMessage);
                return;
            } catch (ServerException e) {
                // do nothing
            }
        }
        onFallbackToPin();
    }

    /**
     * This method defines any actions to execute when the user falls back to pin authentication
     */
    @Override
    public void onFallbackToPin(){
        // Reached from the UI handler after the last attempt, from onSuccess after a
        // ServerException and from onCreateView when setup fails.
        dismissDialog();
        AuthMethodCache.getInstance(getActivity()).saveTransaction(config.getSaTransactionId(), AuthMethodCache.AuthMethod.FALLBACK_PIN_AUTH_METHOD.getCode(), 0);
        FingerprintUiHandler.failureCount = 0;
        uiHandler.stopAuthentication();
        callback.onFallbackToPin();
    }

    /**
     * This method defines any actions to execute on error
     * @param message a description of the error
     */
    @Override
    public void onError(String message){
        // The transaction is recorded as a PIN fallback even though the client receives onError.
        dismissDialog();
        uiHandler.stopAuthentication();
        AuthMethodCache.getInstance(getActivity()).saveTransaction(config.getSaTransactionId(), AuthMethodCache.AuthMethod.FALLBACK_PIN_AUTH_METHOD.getCode(), 0);
        FingerprintUiHandler.failureCount = 0;
        callback.onError(message);
    }

    /**
     * This is an inner method that dismisses the FP dialog fragment
     */
    private void dismissDialog(){
        // Undo the orientation lock set in onCreateView. The activity may already be detached.
        if(getActivity() != null){
            getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // An exception from dismissal is only logged, so callers still reach the client callback.
        try{
            if(getDialog() != null && getDialog().isShowing()) {
                getDialog().dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method sets the callback object supplied by client and the configuration of the selected transaction.
     * @param callback custom application callback
     * @param config configuration details object for the selected transaction
     */
    public void setCallbacks(AuthCallback callback, AutoEnrollResponse config) {
        // Must be called before the dialog is shown, because callback and config are dereferenced
        // on every outcome path.
        this.callback = callback;
        this.config = config;
    }

    /**
     * This method creates and initializes a Cipher object to be used for encrypt/decrypt operations involved in Fingerprint authentication.
     * @param context anchored application context
     */
    private Cipher createCipher(Context context) throws ServerException {
        // A ServerException here is turned into a PIN fallback by onCreateView.
        return CipherFactory.getDecryptCipher(context);
    }

    /**
     * This method sets the title of the fingerprint dialog. If not specified, a default title is picked from strings.xml file.
     * @param title string title to set
     */
    public void setTitle(String title){
        // Takes effect only if set before onCreateView. Null or empty uses
        // R.string.fingerprint_dialog_title.
        this.title = title;
    }

    /**
     * This method sets the message to be shown on the fingerprint dialog. If not specified, a default message is displayed.
     * @param message string message to set.
     */
    public void setMessage(String message){
        // Takes effect only if set before onCreateView. Null or empty uses
        // R.string.fingerprint_dialog_message.
        this.message = message;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Orientation stays locked while the dialog is up; dismissDialog restores UNSPECIFIED.
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog closes only through the PIN or cancel buttons or an outcome callback.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View v = inflater.inflate(R.layout.safp_fingerprint_authentication_dialog_view, container, false);
        titleView = v.findViewById(R.id.dialogue_view_title);
        // Use the SDK defined string if nothing is provided.
        titleView.setText((title != null && !title.isEmpty()) ? title :
                getResources().getString(R.string.fingerprint_dialog_title));
        pinButton = v.findViewById(R.id.enter_pin_prompt_button);
        cancelButton = v.findViewById(R.id.cancel_button);
        messageView = v.findViewById(R.id.dialogue_view_message);

        messageView.setText((message != null && !message.isEmpty()) ? message :
                getResources().getString(R.string.fingerprint_dialog_message));
        iconView = v.findViewById(R.id.fingerprint_icon);
        statusView = v.findViewById(R.id.fingerprint_status);

        // This text also becomes the default status that FingerprintUiHandler restores after each
        // error.
        statusView.setText((hint != null && !hint.isEmpty()) ? hint :
                getResources().getString(R.string.fingerprint_hint));


        cancelButton.setText((cancelText != null && !cancelText.isEmpty()) ? cancelText :
                getResources().getString(R.string.CancelText));


        // Unlike onFallbackToPin, this path leaves FingerprintUiHandler.failureCount unchanged.
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiHandler != null) uiHandler.stopAuthentication();
                AuthMethodCache.getInstance(getActivity()).saveTransaction(config.getSaTransactionId(), AuthMethodCache.AuthMethod.FALLBACK_PIN_AUTH_METHOD.getCode(), 0);
                dismissDialog();
                callback.onFallbackToPin();
            }
        });

        // Cancel records no transaction and resets no count. Only onCancel reaches the client.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (uiHandler != null) uiHandler.stopAuthentication();
                dismissDialog();
                callback.onCancel();
            }
        });

        try{
            fingerprintManager = getActivity().getSystemService(FingerprintManager.class);

            // Must come after the status text is set above, because the handler captures that text
            // as its reset default.
            uiHandler = new FingerprintUiHandler(fingerprintManager, pinButton, cancelButton, iconView, statusView, this, failText, successText, pinText);
            // add a crypto object in order to proceed with the operations
            cryptoObject = new FingerprintManager.CryptoObject(createCipher(getActivity()));
        }catch (ServerException e){
            System.out.println(e.getMessage());
            onFallbackToPin();
        }catch(NullPointerException e){
            System.out.println(e.getMessage());
            onFallbackToPin();
        }


        return v;
    }

    /**
     * Stop the sensor while paused. onResume starts a new request with the same cryptoObject.
     */
    @Override public void onPause() {
        super.onPause();
        if (uiHandler!= null) uiHandler.stopAuthentication();
    }

    @Override public void onResume() {
        super.onResume();
        // Authentication starts here rather than in onCreateView, so it restarts after every
        // pause. Without a crypto object, onCreateView has already fallen back to the PIN.
        if(uiHandler != null && cryptoObject != null) uiHandler.startAuthentication(cryptoObject);
    }


}
