/*
 * Keeps per-transaction authentication state in the private SharedPreferences file
 * auth_method_preference, one entry per transaction id whose value is a JSON string holding
 * nStrikes, transAuthMethod and optionally auth_flow. saveTransaction creates or replaces an
 * entry; setAuthFlow and incrementStrikes rewrite only an entry that already exists, so they do
 * nothing before saveTransaction has run for that id. Readers parse the entry on each call and
 * return null, or flow_none for the flow, when it is missing or unreadable. Writes use commit,
 * which stores to disk before returning. The class is a process-wide singleton bound to the first
 * Context it gets.
 */
package app.error;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthMethodCache {
    /**
     * Numeric codes 1 to 4 for the ways a transaction can be authenticated; getCode returns the
     * number.
     */
    public enum AuthMethod{
        NONE(1),
        PIN_AUTH_METHOD(2),
        BIOMETRIC_AUTH_METHOD(3),
        FALLBACK_PIN_AUTH_METHOD(4);

        private int code;

        AuthMethod(int code){
            this.code = code;
        }

        public int getCode(){
            return code;
        }
    }

    /**
     * Context from the first getInstance call; every SharedPreferences lookup goes through it.
     */
    private Context context;
    private static AuthMethodCache instance;

    private AuthMethodCache(Context context){
        this.context = context;
    }


    private static String logTag = "AUTHMETHOD_CACHE";

    /**
     * Synchronized so two threads cannot create two instances; the context argument matters only
     * on the first call and is ignored afterwards.
     */
    public static synchronized AuthMethodCache getInstance(Context context){
        if (instance == null){
            instance = new AuthMethodCache(context);
        }
        return instance;
    }

    /**
     * Logs each entry of the preferences file as key and JSON value after a change.
     */
    private void dumpCache(){
        String uniqueID = "auth_method_preference";
        SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        Map<String, ?> transactions = sharedPref.getAll();
        if(transactions!=null) {
            for(String key: transactions.keySet() ){
            Logger.debug(logTag, key+"--->"+transactions.get(key));
            }
        }else
            Logger.debug(logTag, "EMPTY authmethod cache");
    }

    /**
     * Returns transAuthMethod as text: an entry saved with authMethod 2 reads back "2", an empty
     * value gives "NONE", and a missing entry, missing key or bad JSON gives null.
     */
    public String getTransactionAuthMethod(String transactionId){
        String uniqueID = "auth_method_preference";
        String authMethod;
        SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        String transaction = sharedPref.getString(transactionId, null);
        if (!TextUtils.isEmpty(transaction)) {
            try {
                JSONObject transOBJ = new JSONObject(transaction);
                // getString throws JSONException when transAuthMethod is absent, which lands in
                // the catch below and yields null.
                if(!TextUtils.isEmpty(transOBJ.getString("transAuthMethod")))
                    authMethod = transOBJ.getString("transAuthMethod");
                else
                    authMethod = AuthMethod.NONE.name();
                return authMethod;
            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
                Logger.logError(logTag,
                        "ERROR_SDK_INTERNAL :: Exception during JSON conversion ", new Throwable().getStackTrace()[0].getLineNumber());
            }
        }
        return null;
    }

    /**
     * Returns the stored auth_flow, or flow_none when the entry, the key or its value is missing,
     * or when the JSON cannot be parsed.
     */
    public String getAuthFlow(String transactionId){
        String uniqueID = "auth_method_preference";
        String authFlow = "flow_none";
        SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        String transaction = sharedPref.getString(transactionId, null);
        if (!TextUtils.isEmpty(transaction)) {
            try {
                JSONObject transOBJ = new JSONObject(transaction);
                // has() is checked first so a missing auth_flow keeps the default instead of
                // throwing.
                if(transOBJ.has("auth_flow") && !TextUtils.isEmpty(transOBJ.getString("auth_flow")))
                    authFlow = transOBJ.getString("auth_flow");
                return authFlow;
            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
                Logger.logError(logTag,
                        "ERROR_SDK_INTERNAL :: Exception during JSON conversion ", new Throwable().getStackTrace()[0].getLineNumber());
            }
        }
        return authFlow;
    }

    /**
     * Returns nStrikes as a string, e.g. an entry saved with 0 reads "0"; null when the entry, key
     * or value is missing or the JSON is bad.
     */
    public String getStrikeCount(String transactionId){
        String uniqueID = "auth_method_preference";
        String strikeCount;
        SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        String transaction = sharedPref.getString(transactionId, null);
        if (!TextUtils.isEmpty(transaction)) {
            try {
                JSONObject transOBJ = new JSONObject(transaction);
                if(!TextUtils.isEmpty(transOBJ.getString("nStrikes")))
                    strikeCount = transOBJ.getString("nStrikes");
                else
                    return null;
                return strikeCount;
            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
                Logger.logError(logTag,
                        "ERROR_SDK_INTERNAL :: Exception during JSON conversion ", new Throwable().getStackTrace()[0].getLineNumber());
            }
        }
        return null;
    }

    /**
     * Adds one to nStrikes and writes the entry back, e.g. "2" becomes 3; nothing is written when
     * the entry or nStrikes is missing or empty.
     */
    public void incrementStrikes(String transactionId){
        String uniqueID = "auth_method_preference";
        SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        String transaction = sharedPref.getString(transactionId, null);
        if (!TextUtils.isEmpty(transaction)) {
            try {
                JSONObject transOBJ = new JSONObject(transaction);
                if(!TextUtils.isEmpty(transOBJ.getString("nStrikes"))) {
                    // A non-numeric nStrikes makes parseInt throw NumberFormatException, which the
                    // catch below does not handle, so it reaches the caller.
                    int strikeloc = (Integer.parseInt(transOBJ.getString("nStrikes")) + 1);
                    // put stores an int; getString later turns it back into its decimal text.
                    transOBJ.put("nStrikes", strikeloc);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(transactionId, transOBJ.toString());
                    editor.commit();
                }
            }catch (JSONException | NullPointerException e){
                e.printStackTrace();
                Logger.logError(logTag,
                        "ERROR_SDK_INTERNAL :: Exception during JSON conversion ", new Throwable().getStackTrace()[0].getLineNumber());
            }
        }
        dumpCache();
    }

    /**
     * Deletes the entry for transactionId; removing an id that is not stored changes nothing.
     */
    public void removeTransaction(String transactionId){
        String uniqueID = "auth_method_preference";
        SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        sharedPref.edit().remove(transactionId).commit();
        Logger.debug(logTag, "Removing transaction with ID: "+transactionId);
        dumpCache();
    }
    /**
     * Writes a fresh entry with nStrikes and transAuthMethod, replacing any entry for the same id,
     * so an auth_flow set earlier is lost and has to be set again after this call.
     */
    public void saveTransaction(String transactionId, int authMethod, int strikeCount){
        String uniqueID = "auth_method_preference";
        try {
            JSONObject transOBJ = new JSONObject();
            transOBJ.put("nStrikes", strikeCount);
            transOBJ.put("transAuthMethod", authMethod);


            SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(transactionId, transOBJ.toString());
            editor.commit();
        }catch (JSONException e){
            e.printStackTrace();
            Logger.logError(logTag,
                    "ERROR_SDK_INTERNAL :: Exception during JSON conversion ", new Throwable().getStackTrace()[0].getLineNumber());
        }
        dumpCache();
    }

    /**
     * Adds or replaces auth_flow in an existing entry; saveTransaction must run first, because
     * with no stored entry nothing is written.
     */
    public void setAuthFlow(String transactionId, String flow){
        String uniqueID = "auth_method_preference";
        SharedPreferences sharedPref = context.getSharedPreferences(uniqueID, Context.MODE_PRIVATE);
        String transaction = sharedPref.getString(transactionId, null);
        if (!TextUtils.isEmpty(transaction)) {
            try {
                JSONObject transOBJ = new JSONObject(transaction);
                transOBJ.put("auth_flow", flow);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(transactionId, transOBJ.toString());
                editor.commit();
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                Logger.logError(logTag,
                        "ERROR_SDK_INTERNAL :: Exception during JSON conversion ", new Throwable().getStackTrace()[0].getLineNumber());
            }
        }
    }
}
