/*
 * Serializes the per-account results of acknowledging linked activations into a JSON array, one
 * object per account with status, id, name and error code.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AccountOperationResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountStatusList {

  private final List<AccountOperationResult> accounts;

  public AccountStatusList(List<AccountOperationResult> accounts){
    this.accounts = accounts;
  }

  public JSONArray toJson() throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (AccountOperationResult account : accounts) {

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("status", account.getStatus());
      jsonObject.put("accountId", account.getAccountId());
      // Published under "displayName", the same key AccountList uses.
      jsonObject.put("displayName", account.getName());
      // A null error code is dropped by put, so successful accounts may lack this key.
      jsonObject.put("errorCode", account.getErrorCode());

      jsonArray.put(jsonObject);
    }

    return jsonArray;
  }

}
