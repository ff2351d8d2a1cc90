/*
 * Captures one authentication setting as two strings, its method and its enablement, and renders
 * them as a two-field JSON object; AuthTypeList builds one per setting.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AuthSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTypeStatus {

  private final String authenticationType;
  private final String authenticationTypeStatus;


  public AuthTypeStatus(AuthSettings settings){
    // Both values are turned into strings here, so toJson never touches the settings object again.
    authenticationType = settings.getAuthMethod().toString();
    authenticationTypeStatus = settings.getEnablement().toString();
  }


  /**
   * Formats the AuthTypeStatus class into a JSON structure.
   * @return JSON
   */
  public JSONObject toJson() throws JSONException {

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("authenticationType", authenticationType);
    jsonObject.put("authenticationTypeStatus", authenticationTypeStatus);

    return jsonObject;
  }
}
