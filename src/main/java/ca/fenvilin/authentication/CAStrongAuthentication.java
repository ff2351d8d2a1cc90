/*
 * Bridges JavaScript calls from a Cordova web view to an authentication SDK client. initialize
 * builds one AuthClient and keeps the activity as the context. execute maps each action name to a
 * handler factory, which parses arguments on the calling thread and returns a Runnable that is
 * then run on Cordova's thread pool. Results go back through the CallbackContext passed with each
 * call, either from that Runnable or, for initSALib, directly. All handlers share the sdk and
 * context fields, so initialize must have run before execute.
 */
package ca.fenvilin.authentication;

import android.app.Activity;
import android.content.Context;

import auth.sdk.client.AuthClient;

import ca.fenvilin.authentication.handler.AccountHandler;
import ca.fenvilin.authentication.handler.ActivationHandler;
import ca.fenvilin.authentication.handler.AuthenticationHandler;
import ca.fenvilin.authentication.handler.PinCommands;
import ca.fenvilin.authentication.handler.TransactionCommands;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CAStrongAuthentication extends CordovaPlugin {
    /**
     * Created once in initialize and passed to every handler; it is null until then.
     */
    private AuthClient sdk;
    private Context context;

	/**
	 * Reads deviceToken from the first argument object and calls the static AuthClient.initialize
	 * on the current activity, answering on the calling thread. A missing first element or a
	 * missing deviceToken key throws JSONException, which is reported as
	 * ERROR_SDK_LIB_NOT_INITIALIZED instead of propagating.
	 */
	private void initSdk(JSONArray args, final CallbackContext callbackContext) {
        try
        {
            String token = args.getJSONObject(0).getString("deviceToken");
            Activity activity = cordova.getActivity();
		    AuthClient.initialize(activity, token, "APPLICATION_ID_PLACEHOLDER");
		    callbackContext.success("SUCCESS");
        } catch (JSONException e) {
            callbackContext.error("ERROR_SDK_LIB_NOT_INITIALIZED");
        }
	}

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
    	try {
            // Stays null for initSALib, which answers inline, so nothing is queued for that
            // action.
            Runnable singleRunnable = null;
            if (action.equals("initSALib")) {
                initSdk(args, callbackContext);
            }
            else if (action.equals("verifyActivationUsingMultipleAccountsParams")) {
                singleRunnable = ActivationHandler.verifyActivationUsingMultipleAccounts(sdk, args, callbackContext);
            }
            else if (action.equals("isPINSetup")) {
                singleRunnable = PinCommands.sendStatusResult(sdk, callbackContext);
            }
            else if (action.equals("setPin")) {
                singleRunnable = PinCommands.listAccounts(sdk, args, callbackContext);
            }
            else if (action.equals("verifyPIN")) {
                singleRunnable = PinCommands.verifyPin(sdk, args, callbackContext);
            }
            else if (action.equals("getAllEnrolledAccounts")) {
                singleRunnable = AccountHandler.getAllEnrolledAccounts(sdk, callbackContext);
            }
            else if (action.equals("getAllAuthenticationTypes")) {
                singleRunnable = AuthenticationHandler.getAllAuthenticationTypes(sdk, callbackContext);
            }
            else if (action.equals("getEnabledAuthenticationTypes")) {
                singleRunnable = AuthenticationHandler.getEnabledAuthenticationTypes(sdk, callbackContext);
            }
            else if (action.equals("updateAuthenticationType")) {
                singleRunnable = AuthenticationHandler.updateAuthenticationType(sdk, args, callbackContext);
            }
            else if (action.equals("authenticateUsingUserPin")) {
                singleRunnable = AuthenticationHandler.authenticateUsingUserPin(sdk, args, callbackContext);
            }
            else if (action.equals("authenticateUsingTouchID")) {
                singleRunnable = AuthenticationHandler.authenticateUsingTouchID(sdk, context, args, callbackContext);
            }
            else if (action.equals("authenticateUsingUserPinWithAutoEnrollment")) {
                singleRunnable = AuthenticationHandler.authenticateUsingUserPinWithAutoEnrollment(sdk, args, callbackContext);
            }
            else if (action.equals("authenticateUsingBiometricWithAutoEnrollment")) {
                singleRunnable = AuthenticationHandler.authenticateUsingBiometricWithAutoEnrollment(sdk, context, args, callbackContext);
            }
            else if (action.equals("getTransaction")) {
                // Passing null instead of the call's arguments is what separates this action from
                // getTransactionUsingParams, which uses the same handler.
                singleRunnable = TransactionCommands.getTransaction(sdk, null, callbackContext);
            }
            else if (action.equals("getTransactionUsingParams")) {
                singleRunnable = TransactionCommands.getTransaction(sdk, args, callbackContext);
            }
            else if (action.equals("cancelTransaction")) {
                singleRunnable = TransactionCommands.cancelTransaction(sdk, args, callbackContext);
            }
            else if (action.equals("deleteAllEnrolledAccounts")) {
                singleRunnable = AccountHandler.deleteAllEnrolledAccounts(sdk, callbackContext);
            }
            else if (action.equals("getBiometricDatabaseEntries")) {
                singleRunnable = AuthenticationHandler.getBiometricDatabaseEntries(context, callbackContext);
            }
            else {
                // Returning false tells Cordova the action name is not handled by this plugin.
                return false;
            }

            if (singleRunnable != null) {
                // The handler factories only parse arguments; the SDK work runs here, off the
                // thread that called execute.
                cordova.getThreadPool().execute(singleRunnable);
            }
        } catch (JSONException ex) {
            // A handler factory throws while parsing, before any Runnable exists, so the parser's
            // message is sent here and false is returned.
            callbackContext.error(ex.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The activity doubles as the Context handed to the biometric handlers.
        context = cordova.getActivity();
        sdk = new AuthClient((Activity) context);
    }

}
