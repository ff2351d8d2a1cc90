/*
 * Activates one or more accounts through a single SDK batch call. The factory parses serverURL and
 * the multipleAccountActivationList array on the calling thread into ActivationRequest objects, so
 * malformed input fails before any work is queued. The returned Runnable then passes the whole
 * array to verifyActivation and turns the batch status, SUCCESS or FAILURE, into a callback
 * answer.
 */
package ca.fenvilin.authentication.handler;

import android.util.Log;

import auth.sdk.client.AuthClient;
import app.auth.model.ActivationRequest;
import app.auth.model.BatchResult;

import ca.fenvilin.authentication.common.SdkInitializer;
import ca.fenvilin.authentication.models.AccountActivationResult;
import ca.fenvilin.authentication.models.ActivationException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationHandler {
	public static Runnable verifyActivationUsingMultipleAccounts(final AuthClient sdk, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject value = args.getJSONObject(0);
        final JSONArray jsonList = value.getJSONArray("multipleAccountActivationList");
        JSONObject jsonObject;
        final String serverUrl = value.getString("serverURL");
        
        // Sized from the JSON list, with one request per entry in the same order. An empty list
        // gives an empty array, and that array is still sent to the SDK.
        final ActivationRequest[] accountList = new ActivationRequest[jsonList.length()];
        for (int index = 0; index < jsonList.length(); index++) {
            jsonObject = jsonList.getJSONObject(index);
            // Every entry needs activationRefId, activationCode and displayName. Any missing key
            // throws JSONException out of the factory, and execute reports it.
            String accountId = jsonObject.getString("activationRefId");
            String code = jsonObject.getString("activationCode");
            String displayName = jsonObject.getString("displayName");
            accountList[index] = new ActivationRequest(accountId, code, displayName);
        }
        return new Runnable() {
            @Override
            public void run() {
                BatchResult result = sdk.verifyActivation(accountList, serverUrl);
                String status = result.getStatus();
                if ("SUCCESS".equals(status)) {
                    try {
                        // Converting the batch can throw ActivationException. Both that exception
                        // and serialization errors become UNKNOWN_SDK_ERROR, and different log
                        // texts tell the two cases apart.
                        AccountActivationResult accountResult = new AccountActivationResult(result);
                        callbackContext.success(accountResult.toJson());
                    } catch (JSONException e) {
                        Log.e("SCA", "ActivationHandler.verifyActivationUsingMultipleAccountsParams failure 1: " + e.toString());
                        callbackContext.error("UNKNOWN_SDK_ERROR");                         
                    } catch (final ActivationException e) {
                        Log.e("SCA", "ActivationHandler.verifyActivationUsingMultipleAccountsParams failure 2: " + e.toString());
                        callbackContext.error("UNKNOWN_SDK_ERROR");
                    }
                }
                else if ("FAILURE".equals(status)) {
                    try {
                        @SuppressWarnings("unused")
                        SdkInitializer sdkInit = new SdkInitializer(result);
                        // The batch's own error string is sent to the caller as the error. Any
                        // exception from SdkInitializer's read of the results, or from getError,
                        // falls to the catch below.
                        String msg = result.getError();
                        Log.e("SCA", "ActivationHandler.verifyActivationUsingMultipleAccountsParams failure 3: " + msg);
                        callbackContext.error(msg);
                 	} catch (final Exception ex) {                 	
                 		Log.e("SCA", "ActivationHandler.verifyActivationUsingMultipleAccountsParams failure 5: " + ex.toString());
                        callbackContext.error("UNKNOWN_SDK_ERROR");
                 	}
                 }
             };
         };
	};
}
