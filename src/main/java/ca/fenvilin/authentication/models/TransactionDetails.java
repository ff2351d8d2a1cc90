/*
 * Snapshots an AutoEnrollResponse into a JSON object that is sent to JavaScript and can later be
 * parsed back by JsonTransactionResult. Authentication methods are written as numeric codes and
 * the account id is published as "displayName", the layout that class expects.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AuthMethod;
import app.auth.model.AutoEnrollResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionDetails {

  private final String status;
  private final String transactionId;
  private final String transactionMessage;
  private final String displayName;
  private final ArrayList<AuthMethod> authenticationTypes;
  private final String errorCode;
  private final String autoEnrollId;

  public TransactionDetails(AutoEnrollResponse response){
    status = response.getStatus();
    transactionId = response.getSaTransactionId();
    transactionMessage = response.getTransactionMessage();
    // The account id is stored as the display name and emitted under "displayName".
    displayName = response.getAccountId();
    authenticationTypes = response.getAuthMethods();
    // The SDK's error message is emitted under the "errorCode" key.
    errorCode = response.getErrorMessage();
    autoEnrollId = response.getAutoEnrollId();
  }

  public JSONObject toJson() throws JSONException {

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("status", status);
    jsonObject.put("transactionId", transactionId);
    jsonObject.put("transactionMessage", transactionMessage);
    jsonObject.put("displayName", displayName);

    JSONArray jsonArray = new JSONArray();
    // authenticationTypes must be non-null here; each method becomes its getCode value, the form
    // fromCode reads back.
    for (AuthMethod type : authenticationTypes) {
      jsonArray.put(type.getCode());
    }
    jsonObject.put("authenticationTypes", jsonArray);

    jsonObject.put("errorCode", errorCode);
    // A null autoEnrollId is dropped by put, which is why JsonTransactionResult treats the key as
    // optional.
    jsonObject.put("autoEnrollId", autoEnrollId);

    return jsonObject;

  }
}
