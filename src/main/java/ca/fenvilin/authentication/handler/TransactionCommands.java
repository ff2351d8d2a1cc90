/*
 * Builds Runnable tasks that cancel a transaction or fetch transaction details through the
 * AuthClient and report the outcome to a Cordova CallbackContext. Cancelling takes a transaction
 * that was serialized to JSON on the JavaScript side and rebuilds it as a JsonTransactionResult,
 * so the client receives an AutoEnrollResponse. On failure it passes the SDK's error code back
 * unchanged. Fetching reads its identifiers eagerly in getTransaction, then the shared
 * createTransactionTask chooses between an account-specific lookup and a plain one. Argument
 * problems in cancelTransaction surface as "UNKNOWN_SDK_ERROR" inside the task, while
 * getTransaction lets them throw to its caller.
 */
package ca.fenvilin.authentication.handler;

import android.util.Log;

import app.auth.model.AutoEnrollResponse;
import app.auth.model.CancelTransactionResponse;

import auth.sdk.client.AuthClient;

import ca.fenvilin.authentication.common.ErrorResult;
import ca.fenvilin.authentication.common.StatusErrorResult;
import ca.fenvilin.authentication.models.CancelTransactionResult;
import ca.fenvilin.authentication.models.JsonTransactionResult;
import ca.fenvilin.authentication.models.TransactionDetails;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCommands {


  /**
   * Unlike getTransaction, all argument parsing happens when the task runs, so malformed input is
   * reported through the callback instead of thrown.
   */
  public static Runnable cancelTransaction(final AuthClient client,final JSONArray args ,final CallbackContext callbackContext) {


    return new Runnable() {
      @Override
      public void run() {

        if (args == null) {
          Log.e("SCA", "Cancel transaction is missing arguments.");
          callbackContext.error("UNKNOWN_SDK_ERROR");
          return;
        }

        try {
          // The transaction arrives as a JSON string inside the argument object, not as a nested
          // object, hence the second parse below.
          String transactionResponse = args.getJSONObject(0).getString("transactionResponse");

          try {
              JSONObject jsonTransaction = new JSONObject(transactionResponse);
              // Requires status, transactionId, transactionMessage, displayName and
              // authenticationTypes; a missing key lands in the inner catch.
              JsonTransactionResult jsonTxn = new JsonTransactionResult(jsonTransaction);

              CancelTransactionResponse cancelResponse = client.cancelTransaction(jsonTxn);

              // Any status other than "SUCCESS", including null, sends the SDK's error code
              // unchanged as the error.
              if ("SUCCESS".equals(cancelResponse.getStatus())) {
                CancelTransactionResult result = new CancelTransactionResult(cancelResponse);
                callbackContext.success(result.toJson());

              } else {

                String errorCode = cancelResponse.getErrorCode();
                Log.e("SCA", "Error cancelling transaction: " + errorCode);
                callbackContext.error(errorCode);
              }

          } catch(JSONException e) {
            // The transaction response is invalid
            Log.e("SCA", "Cancel transaction response could not be JSON parsed from:" + transactionResponse);
            // Also reached when the success result fails to serialize, since toJson runs inside
            // this inner try.
            callbackContext.error("UNKNOWN_SDK_ERROR");
          }

        } catch (JSONException e) {
          // Reached when args has no object at index 0 or that object lacks "transactionResponse".
          Log.e("SCA", "Unable to retrieve arguments for cancel transaction.");
          callbackContext.error("UNKNOWN_SDK_ERROR");
        }

      };
    };
}

  /**
   * Identifiers may be null, which selects the plain lookup.
   */
  private static Runnable createTransactionTask(final AuthClient client, final String txnId, final String accountId, final String accountType, final CallbackContext callbackContext) {

    return new Runnable() {
      @Override
      public void run() {

        // With all three identifiers the transaction is looked up for that account
        AutoEnrollResponse response = null;
        // If any one is null the others are ignored; for example txnId "T1" with a null accountId
        // falls back to getTransaction().
        if(txnId != null && accountId != null && accountType != null){
          response = client.getTransactionForAccount(txnId, accountId, accountType);
        } else {
          response = client.getTransaction();
        }

        // A status other than "SUCCESS" or "FAILURE" sends nothing through the callback, so the
        // caller gets no reply.
        if ("SUCCESS".equals(response.getStatus())) {

          try {
            TransactionDetails result = new TransactionDetails(response);
            callbackContext.success(result.toJson());

          } catch (JSONException e) {
            callbackContext.error("Result parsing failed (getTransaction)!");
          }

        } else if ("FAILURE".equals(response.getStatus())) {

          try {
            // The failure is wrapped as a StatusErrorResult and sent as a JSON object through
            // error.
            ErrorResult result = new StatusErrorResult(response);
            callbackContext.error(result.toJson());

          } catch (JSONException e) {
            callbackContext.error("Error parsing failed (getTransaction)!");
          }
        }

      }

    };
  }


  /**
   * When args is non-null all three keys must exist or JSONException is thrown before any task is
   * created; null args yields a task that fetches without identifiers.
   */
  public static Runnable getTransaction(final AuthClient client, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    String txnId = null;
    String acctId = null;
    String type = null;

    if(args != null){
      JSONObject arg = args.getJSONObject(0);
      txnId = arg.getString("transactionId");
      acctId = arg.getString("accountId");
      type = arg.getString("accountType");
    }

    return createTransactionTask(client, txnId, acctId, type, callbackContext);
  }

}
