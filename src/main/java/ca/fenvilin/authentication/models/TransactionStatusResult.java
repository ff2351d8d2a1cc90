/*
 * Copies status, error code and transaction id from an auto-enrollment response into a flat JSON
 * object for the JavaScript layer.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AutoEnrollmentResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStatusResult {

  private final String status;
  private final String errorCode;
  private final String transactionId;

  public TransactionStatusResult(AutoEnrollmentResponse response) {
    status = response.getStatus();
    errorCode = response.getErrorCode();
    transactionId = response.getTransactionId();
  }

  /**
   * Any null field is left out by put rather than written as null, so callers must treat missing
   * keys as absent values.
   */
  public JSONObject toJson() throws JSONException {

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("status", status);
    jsonObject.put("transactionId", transactionId);
    jsonObject.put("errorCode", errorCode);

    return jsonObject;
  }
}
