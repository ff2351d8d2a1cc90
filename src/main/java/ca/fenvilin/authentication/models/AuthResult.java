package ca.fenvilin.authentication.models;

import app.auth.model.AuthenticationResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthenticationResponse Object serialized related information to a Javascript structure.
 * @see AuthenticationResponse
 */
public class AuthResult {

  /**
   * toJson emits the values read in the constructor. Later changes to the response are not
   * reflected.
   */
  private final String status;
  private final String transactionId;
  private final boolean attemptAgain;
  private final String errorCode;

  /**
   * Creates an Authentication Result from an AuthenticationResponse received
   * from the client.
   * @param response AuthenticationResponse object received after every authentication.
   */
  public AuthResult(AuthenticationResponse response) {
    status = response.getStatus();
    transactionId = response.getTransactionId();
    attemptAgain = response.getAttemptAgain();
    errorCode = response.getErrorCode();
  }


  /**
   * Formats the AuthResult class into a JSON structure.
   * @see AuthenticationResponse
   * @return JSON
   */
  public JSONObject toJson() throws JSONException {

    // JSONObject.put with a null value removes the key, so a null transactionId or errorCode is
    // left out of the output.
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("status", status);
    jsonObject.put("transactionId", transactionId);
    jsonObject.put("attemptAgain", attemptAgain);
    jsonObject.put("errorCode", errorCode);

    return jsonObject;
  }
}
