/*
 * Converts SDK authentication settings into AuthTypeStatus entries at construction and emits them
 * as a JSON array of objects in the same order.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AuthSettings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONArray;

public class AuthTypeList {

  private final ArrayList<AuthTypeStatus> items = new ArrayList<>();

  /**
   * Conversion is eager, so a malformed setting fails here rather than in toJson.
   */
  public AuthTypeList(ArrayList<AuthSettings> list){

    for (AuthSettings item : list) {
      items.add(new AuthTypeStatus(item));
    }
  }


  public JSONArray toJson() throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (AuthTypeStatus status : items) {
      jsonArray.put(status.toJson());
    }
    return jsonArray;
  }

}
