/*
 * Rebuilds an AutoEnrollResponse from JSON laid out like TransactionDetails.toJson, so a
 * transaction sent to JavaScript can be handed back to the client, as cancelTransaction does. The
 * constructor reads every key eagerly and the overridden getters return the parsed values.
 */
package ca.fenvilin.authentication.models;

import app.auth.model.AuthMethod;
import app.auth.model.AutoEnrollResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom implementation of the AutoEnrollResponse from the SDK.
 */
public class JsonTransactionResult extends AutoEnrollResponse {

  private String status;
  private String transactionId;
  private String transactionMessage;
  private String displayName;
  private ArrayList<AuthMethod> authenticationTypes;
  private String autoEnrollId;


  /**
   * @param jsonObject JSON Result of the CordovaInterface
   */
  public JsonTransactionResult(JSONObject jsonObject) throws JSONException {
	// All four strings are required; getString throws JSONException when a key is missing.
	status = jsonObject.getString("status");
    transactionId = jsonObject.getString("transactionId");
    transactionMessage = jsonObject.getString("transactionMessage");
    displayName = jsonObject.getString("displayName");

    // Optional because TransactionDetails drops a null autoEnrollId, so its absence leaves this
    // field null.
    if(jsonObject.has("autoEnrollId")){
      autoEnrollId = jsonObject.getString("autoEnrollId");
    }

    JSONArray methods = jsonObject.getJSONArray("authenticationTypes");
    int length = methods.length();
    authenticationTypes = new ArrayList<>(length);

    for (int i=0; i<length; i++ ) {
      // Each entry must be an integer code, turned back into a method with fromCode; for example
      // [1, 3] yields two methods in that order.
      authenticationTypes.add(AuthMethod.fromCode(methods.getInt(i)));
    }

  }

  @Override
  public ArrayList<AuthMethod> getAuthMethods() {
    return authenticationTypes;
  }

  @Override
  public String getAutoEnrollId() {
    return autoEnrollId;
  }

  @Override
  public String getAccountId() {
    // Returns displayName as the account id, mirroring TransactionDetails, which stores
    // getAccountId under "displayName".
    return displayName;
  }
  
  @Override
  public String getStatus() {
    return status;
  }

  @Override
  public String getSaTransactionId() {
    return transactionId;
  }

  @Override
  public String getTransactionMessage() {
    return transactionMessage;
  }
}
