/*
 * Copies status, transaction id and error code from a cancel response and renders them as a flat
 * JSON object, which TransactionCommands sends after a successful cancel.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.CancelTransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelTransactionResult {

  private final String status;
  private final String transactionId;
  private final String errorCode;

  public CancelTransactionResult(CancelTransactionResponse response) {
    status = response.getStatus();
    transactionId = response.getTransactionId();
    errorCode = response.getErrorCode();
  }

  /**
   * JSONObject.put with a null value removes the key, so null fields are absent from the output.
   */
  public JSONObject toJson() throws JSONException {

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("status", status);
    jsonObject.put("transactionId", transactionId);
    jsonObject.put("errorCode", errorCode);

    return jsonObject;

  }
}
