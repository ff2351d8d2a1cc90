/*
 * Holds a list of authentication methods and renders each as its toString text in a JSON array,
 * preserving order.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AuthMethod;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONArray;

public class AuthTypeNameList {

  private final ArrayList<AuthMethod> types;

  public AuthTypeNameList(ArrayList<AuthMethod> types) {
    this.types = types;
  }

  /**
   * Formats the AuthTypeNameList class into a JSON structure.
   * @return JSON
   */
  public JSONArray toJson() throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (AuthMethod type : types) {
      // Uses the string form, whereas TransactionDetails writes numeric codes via getCode.
      jsonArray.put(type.toString());
    }
    return jsonArray;
  }
}
