package ca.fenvilin.authentication.models;

import app.auth.model.ErrorDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result with a simple error message.
 *
 * Simple result will result in the following JSON structure:
 *
 * { status: "FAILURE"
 *   errorCode: "NETWORK_UNAVAILABLE"
 * }
 *
 * Any null fields will be omitted in the JSON structure.
 *
 */
public class SimpleResult {

  private final String status;
  private final String errorCode;

  public SimpleResult(ErrorDetail errorDetail) {
    // The status takes the detail's code and errorCode takes its message.
    status = errorDetail.getCode();
    errorCode = errorDetail.getMessage();

  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    // With a code of FAILURE and a message of NETWORK_UNAVAILABLE, this gives the structure shown
    // above.
    json.put("status", status);
    json.put("errorCode", errorCode);

    return json;
  }
}
