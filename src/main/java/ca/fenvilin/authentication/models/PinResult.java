/*
 * Copies status, error code and transaction id from a PIN verification response and renders them
 * as a JSON object; verifyPin sends it only for a "SUCCESS" status.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.VerifyPinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PinResult {

  private final String status;
  private final String errorCode;
  private final String transactionId;

  public PinResult(VerifyPinResponse info) {
    status = info.getStatus();
    errorCode = info.getErrorCode();
    transactionId = info.getTransactionId();

  }

  /**
   * Null fields are dropped by put, so a success without an error code has no errorCode key.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("status", status);
    json.put("errorCode", errorCode);
    json.put("transactionId", transactionId);

    return json;
  }
}
