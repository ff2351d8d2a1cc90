/*
 * Builds Runnable tasks that answer Cordova calls about the PIN: whether one is set up, which
 * linked activations are acknowledged with a given PIN, and whether a PIN verifies. The factories
 * that take arguments read them from the first object of the JSON args array when they are called.
 * A missing key therefore throws JSONException to the caller before any task exists. The returned
 * Runnable calls the AuthClient and, on each path that completes, reports one result through the
 * CallbackContext, mapping SDK failures to a small set of error strings.
 */
package ca.fenvilin.authentication.handler;

import android.util.Log;

import app.auth.model.AccountOperationResult;
import app.auth.model.VerifyPinResponse;

import auth.sdk.client.AuthClient;

import ca.fenvilin.authentication.models.AccountStatusList;
import ca.fenvilin.authentication.models.PinResult;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PinCommands {

  /**
   * The status is computed when the task runs, not when it is built, so it reflects the client's
   * state at execution time.
   */
  public static Runnable sendStatusResult(final AuthClient client, final CallbackContext callbackContext){
    return new Runnable() {
      @Override
      public void run() {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, isReady(client));
        callbackContext.sendPluginResult(pluginResult);
      }
    };
  }

  public static boolean isReady(final AuthClient client) {
      return client.isPinSetUp();
  }


  public static Runnable listAccounts(final AuthClient client,final JSONArray args ,final CallbackContext callbackContext) throws JSONException {
    // Read eagerly: a missing first element or "userPin" key throws from this factory rather than
    // inside the task.
    final String userPin = args.getJSONObject(0).getString("userPin");

    return new Runnable() {
      @Override
      public void run() {
        // A null list is the only SDK failure handled here; an empty list still serializes to "[]"
        // and is reported as success.
        List<AccountOperationResult> accounts = client.acknowledgeLinkedActivations(userPin);

        if (accounts != null) {
          try {
            AccountStatusList accountList = new AccountStatusList(accounts);
            // The array is sent as its string form, so the JavaScript side receives a JSON string
            // rather than an array.
            String jsonResult = accountList.toJson().toString();
            callbackContext.success(jsonResult);
            return;
          } catch (JSONException e) {
            // Problem parsing json
            // fall through to default error below
          }
        }
        // Unknown SDK Error
        callbackContext.error("UNKNOWN_SDK_ERROR");
      }
    };
  }


  public static Runnable verifyPin(final AuthClient client, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

    final String pin = args.getJSONObject(0).getString("pin");

    return new Runnable() {
      @Override
      public void run() {
        VerifyPinResponse response = client.verifyPin(pin);

        // Putting the constant first means a null status falls to the error at the end instead of
        // throwing.
        if ("SUCCESS".equals(response.getStatus())) {
          try {
            PinResult pinResult = new PinResult(response);
            callbackContext.success(pinResult.toJson());
            return;

          } catch (JSONException e) {
            Log.e("SCA", "Result parsing failed (verifyPin)!");

          }

        } else if ("FAILURE".equals(response.getStatus())) {
          String errorCode = response.getErrorCode();
          Log.e("SCA", "PIN Verification Failed." + errorCode);
          // Only the SDK's invalid-PIN code is translated, renamed to "ERROR_INCORRECT_PIN"; any
          // other failure code is logged and then reported as unknown below.
          if ("ERROR_INVALID_PIN".equals(errorCode)) {
            callbackContext.error("ERROR_INCORRECT_PIN");
            return;

          }
        }

        // Reached when a successful result fails to serialize, when a failure carries any code
        // other than an invalid PIN, or for any other status.
        callbackContext.error("UNKNOWN_SDK_ERROR");
      }

    };

  }

}
