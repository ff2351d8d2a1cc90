/*
 * Wraps a list of SDK account details and turns each into a JSON object with its type, id and
 * display name, in list order, for the JavaScript layer.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AccountDetails;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

/** Contains an ArrayList of Account Information.*/
public class AccountList {

  private final ArrayList<AccountDetails> accounts;

  /**
   * The list is stored without copying, so later changes to it appear in toJson output.
   */
  public AccountList(ArrayList<AccountDetails> accounts){
    this.accounts = accounts;
  }

  public JSONArray toJson() throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (AccountDetails account : accounts) {

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("accountType", account.getAccountType());
      jsonObject.put("accountId", account.getAccountId());
      jsonObject.put("displayName", account.getDisplayName());

      jsonArray.put(jsonObject);
    }

    return jsonArray;
  }

}
