package ca.fenvilin.authentication.models;

import app.auth.model.AccountStatusItem;
import app.auth.model.BatchResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BatchResult Object serialized related information to a Javascript structure.
 * @see BatchResult
 */
public class AccountActivationResult {

  private final List<AccountStatusItem> accounts;
  private final Boolean isPinRequired;
  private final String status;

  /**
   * Creates an Account Activation Result from a BatchResult received
   * from the client.
   * @param batchResult BatchResult object holding the status of each account.
   */
  public AccountActivationResult(BatchResult batchResult) throws ActivationException {
    // isPinRequired comes from whether the batch is partial.
    this.accounts = batchResult.getResults();
    this.isPinRequired = batchResult.isPartial();
    this.status = batchResult.getStatus();

    // A null result list is rejected with MISSING_DATA. An empty list is accepted and produces an
    // empty array.
    if(accounts == null){
      throw new ActivationException("MISSING_DATA");
    }

    // A single FAILURE account aborts the whole result with that account's message. toJson
    // therefore never lists a failed account.
    for(AccountStatusItem account: accounts){
      if("FAILURE".equals(account.getStatus())){
        throw new ActivationException(account.getErrorMessage());
      }
    }
  }


  /**
   * Formats the AccountActivationResult class into a JSON structure.
   * @see BatchResult
   * @return JSON
   */
  public JSONObject toJson() throws JSONException {

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("status", status);
    // The key is spelled isPINRequired, unlike the field name.
    jsonObject.put("isPINRequired", isPinRequired);

    JSONArray jsonArray = new JSONArray();
    for (AccountStatusItem account : accounts) {

      JSONObject jsonAccount = new JSONObject();
      jsonAccount.put("status", account.getStatus());
      jsonAccount.put("accountId", account.getAccountId());
      // The user name goes under displayName and the label under referenceId.
      jsonAccount.put("displayName", account.getUserName());
      jsonAccount.put("referenceId", account.getLabel());
      jsonAccount.put("errorCode", account.getErrorMessage());

      jsonArray.put(jsonAccount);
    }

    jsonObject.put("multipleAccountActivationStatusArray",jsonArray);

    return jsonObject;
  }
}
