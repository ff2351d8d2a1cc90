/*
 * Builds Runnables for account-wide SDK operations. Each one runs on a worker thread and answers
 * its callback once, with either a plain status string or a JSON account list.
 */
package ca.fenvilin.authentication.handler;

import java.util.ArrayList;

import auth.sdk.client.AuthClient;
import app.auth.model.AccountDetails;

import ca.fenvilin.authentication.models.AccountList;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;

public class AccountHandler {
    public static Runnable deleteAllEnrolledAccounts(final AuthClient sdk, final CallbackContext callbackContext) {
        return new Runnable() {
            @Override
            public void run() {
                // The two flags are passed to unenrollAll as given; a false result is answered as
                // FAILURE.
                Boolean status = sdk.unenrollAll(true, false);
                if (status) {
                    callbackContext.success("SUCCESS");
                }
                else {
                    callbackContext.error("FAILURE");
                }
            }
        };
    }
    
    public static Runnable getAllEnrolledAccounts(final AuthClient sdk, final CallbackContext callbackContext) {
        return new Runnable() {
            @Override
            public void run() {
                // The SDK list is wrapped in AccountList and serialized. A JSONException during
                // serialization is reported as UNKNOWN_SDK_ERROR instead of escaping the pool
                // thread.
                ArrayList<AccountDetails> list = sdk.getAccounts();
                try {
                    AccountList accountList = new AccountList(list);
                    callbackContext.success(accountList.toJson());
                } catch (final JSONException e) {
                    callbackContext.error("UNKNOWN_SDK_ERROR");
                }
            }
        };
    }
}
