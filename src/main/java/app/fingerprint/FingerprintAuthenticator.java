package app.fingerprint;

import android.app.Activity;
import android.content.Context;

import accounts.store.AccountServiceLocator;
import app.crypto.keystore.FingerprintSupport;
import app.auth.model.AuthMethod;
import app.auth.model.AuthSettings;
import app.auth.model.AutoEnrollResponse;
import app.auth.model.Enablement;

/**
 * This is the access object for Fingerprint authentication. It enables the client to integrate the animated user interface
 * for fingerprint authentication into apps with minimal code.
 *
 * To integrate, the clients custom application @{@link CryptoAuthCallback} must be supplied as the first argument.
 *
 * On integration, client has an option to set custom titles and messages or use inbuilt string values defined in
 * the resources.
 */

public class FingerprintAuthenticator {

    private AuthCallback callback;
    private FingerprintDialogFragment dialog;
    private Context context;

    /**
     * Constructor for instances of FingerprintAuthenticator.
     * @param callback a custom application client defined callback of type @{@link CryptoAuthCallback} for returning the
     *                 output of the Fingerprint authentication operation.
     * @param context an anchored application context.
     * @param config configuration for the specific request.
     */
    public FingerprintAuthenticator(CryptoAuthCallback callback, Context context, AutoEnrollResponse config){

        // Only argument and availability failures propagate. Any other exception from the account
        // store is logged and construction continues.
        try{
            // The context must be an Activity because show() casts it to get the fragment manager.
            if(callback == null || !(context instanceof Activity) || config == null) {
                throw new IllegalArgumentException("Invalid arguments supplied");
            }

            AccountServiceLocator.init(context);
            AuthSettings authSettings =  AccountServiceLocator.getInstance().getAccountDatabase().getModalityStatus(AuthMethod.BIOMETRIC_AUTH);
            // Check if authentication is is available.
            if(authSettings  == null || authSettings.getEnablement() != Enablement.ENABLED){
                throw new IllegalArgumentException(AuthMethod.BIOMETRIC_AUTH.name() + " is not available or disabled");
            }
        }catch(IllegalArgumentException e){
            throw e;
        }catch(Exception e){
            e.printStackTrace();
        }
        this.callback = callback;
        // One dialog per authenticator. setTitle and setMessage take effect only if called before
        // show().
        dialog = new FingerprintDialogFragment();
        dialog.setCallbacks(callback,config);
        this.context = context;

    }

    /**
     * This method checks that a fingerprint is enrolled before showing the animated FingerprintAuthenticationDialog.
     * Otherwise the error is reported to the callback.
     */
    public void show(){
        // Checked on every show() rather than at construction, so enrollment changes made in
        // between are seen.
        if(!FingerprintSupport.isFingerprintEnrolled(context)){
            callback.onError("Please enroll a fingerprint from device Settings before proceeding to authenticate");
            return;
        }
        dialog.show(((Activity)context).getFragmentManager(), null);
    }

    /**
     * This method can be used by clients to set custom messages to be shown within FP authentication dialog
     * @param message a custom client text to show
     */
    public void setMessage(String message){
        dialog.setMessage(message);
    }

    /**
     * This method can be used by clients to set custom titles to be shown  within FP authentication dialog
     * @param title a custom client text to show
     */
    public void setTitle(String title) {
        dialog.setTitle(title);
    }

}
