/*
 * Runs the plug-in's PIN and transaction actions synchronously through PluginHost.call against a
 * local auth server, which the tests also query directly for account and transaction state. Setup
 * only initialises the library. Tests then pick activate, which activates Savings and Cheque in
 * that order, or activateWithPin, which also sets the PIN. Transactions are created on the server
 * and fetched with getTransaction. The fetched text is handed back as transactionResponse to
 * approve, cancel or enrol.
 */
package ca.fenvilin.authentication;

import android.content.Context;
import android.net.ConnectivityManager;

import authserver.StandInAuthServer;
import com.auth.example.PluginHost;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static ca.fenvilin.authentication.TestDevice.SERVICE;
import static com.auth.example.PluginHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinAndTransactionJobsTest {
    /**
     * Status ordinals, because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    private static final String PIN = "2468";

    private StandInAuthServer server;
    private PluginHost host;

    @Before
    public void start() throws Exception {
        server = StandInAuthServer.start();
        host = TestDevice.start();
        host.call(SERVICE, "initSALib", "[{\"deviceToken\":\"token-1\"}]");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Sends args.toString(), so either a ready JSON string or a JSONArray can be passed.
     */
    private PluginResult call(String action, Object args) {
        return host.call(SERVICE, action, args.toString());
    }

    private JSONObject activate() throws Exception {
        JSONObject request = new JSONObject().put("serverURL", server.url()).put("multipleAccountActivationList", new JSONArray()
                .put(new JSONObject().put("activationRefId", "ref-1").put("activationCode", "code-1").put("displayName", "Savings"))
                .put(new JSONObject().put("activationRefId", "ref-2").put("activationCode", "code-2").put("displayName", "Cheque")));
        // The activation message is parsed as a JSON object holding status, isPINRequired and a
        // per-account status array.
        return new JSONObject(text(call("verifyActivationUsingMultipleAccountsParams", new JSONArray().put(request))));
    }

    private void activateWithPin() throws Exception {
        activate();
        call("setPin", "[{\"userPin\":\"" + PIN + "\"}]");
    }

    private PluginResult getTransaction() {
        return call("getTransaction", "[]");
    }

    private String transactionArgs(PluginResult transaction, String pinKey, String pin) throws Exception {
        JSONObject args = new JSONObject().put("transactionResponse", text(transaction));
        // With a null pin only transactionResponse is sent, as for cancelTransaction; otherwise
        // pinKey, for example userPin, carries the PIN beside it.
        return new JSONArray().put(pin == null ? args : args.put(pinKey, pin)).toString();
    }

    @Test
    public void verifyActivationActivatesEachAccountAndAsksForAPin() throws Exception {
        JSONObject result = activate();
        assertEquals("SUCCESS", result.getString("status"));
        // Activation alone does not finish setup: isPINRequired signals that setPin comes next.
        assertTrue(result.getBoolean("isPINRequired"));
        JSONArray accounts = result.getJSONArray("multipleAccountActivationStatusArray");
        assertEquals(2, accounts.length());
        assertEquals("SUCCESS", accounts.getJSONObject(0).getString("status"));
        assertEquals("SUCCESS", accounts.getJSONObject(1).getString("status"));
    }

    @Test
    public void setPinAcknowledgesTheAccountsAndSetsUpThePin() throws Exception {
        activate();
        // setPin answers with one acknowledged entry per activated account.
        JSONArray accounts = new JSONArray(text(call("setPin", "[{\"userPin\":\"" + PIN + "\"}]")));
        assertEquals(2, accounts.length());
        assertEquals("SUCCESS", accounts.getJSONObject(0).getString("status"));
        // The accountId in setPin's answer is the server's key, and the server now marks that
        // account active.
        assertTrue(server.account(accounts.getJSONObject(0).getString("accountId")).active);
        assertEquals("true", call("isPINSetup", "[]").getMessage());
    }

    @Test
    public void verifyPinAcceptsOnlyThePin() throws Exception {
        activateWithPin();
        assertEquals("SUCCESS", new JSONObject(text(call("verifyPIN", "[{\"pin\":\"" + PIN + "\"}]"))).getString("status"));
        // A wrong PIN gives an ERROR status with ERROR_INCORRECT_PIN text, not an OK status with a
        // failure code.
        PluginResult wrong = call("verifyPIN", "[{\"pin\":\"1357\"}]");
        assertEquals(ERROR, wrong.getStatus());
        assertEquals("ERROR_INCORRECT_PIN", text(wrong));
    }

    @Test
    public void getAllEnrolledAccountsListsTheActivatedAccounts() throws Exception {
        activateWithPin();
        JSONArray accounts = new JSONArray(text(call("getAllEnrolledAccounts", "[]")));
        assertEquals(2, accounts.length());
        assertEquals("Savings", accounts.getJSONObject(0).getString("displayName"));
        // Activated accounts report accountType TM, the same value getTransactionUsingParams is
        // given later.
        assertEquals("TM", accounts.getJSONObject(0).getString("accountType"));
    }

    @Test
    public void authenticationTypesAreThePinOnceItIsSet() throws Exception {
        activateWithPin();
        assertEquals("[{\"authenticationType\":\"USER_PIN_AUTH\",\"authenticationTypeStatus\":\"ENABLED\"}]",
                text(call("getAllAuthenticationTypes", "[]")));
        assertEquals("[\"USER_PIN_AUTH\"]", text(call("getEnabledAuthenticationTypes", "[]")));
    }

    @Test
    public void getTransactionGivesThePendingOneOrNone() throws Exception {
        activateWithPin();
        // With nothing pending, the answer is a JSON object holding errorCode instead of a
        // transaction.
        assertEquals("{\"errorCode\":\"ERROR_NO_TRANSACTION_AVAILABLE\"}", text(getTransaction()));
        String id = server.createTransaction(new JSONObject().put("message", "Pay 10.00"));
        JSONObject transaction = new JSONObject(text(getTransaction()));
        assertEquals(id, transaction.getString("transactionId"));
        assertEquals("Pay 10.00", transaction.getString("transactionMessage"));
        // A transaction created without account_id is shown under the first account, Savings.
        assertEquals("Savings", transaction.getString("displayName"));
    }

    @Test
    public void getTransactionUsingParamsFindsTheNamedTransaction() throws Exception {
        activateWithPin();
        // Index 1 is Cheque, the second account activated.
        String accountId = new JSONArray(text(call("getAllEnrolledAccounts", "[]"))).getJSONObject(1).getString("accountId");
        server.createTransaction(new JSONObject().put("message", "First"));
        // Two transactions exist, so getting back Second under Cheque shows the lookup follows
        // transactionId and account instead of taking the first pending one.
        String id = server.createTransaction(new JSONObject().put("message", "Second").put("account_id", accountId));
        JSONObject args = new JSONObject().put("transactionId", id).put("accountId", accountId).put("accountType", "TM");
        JSONObject transaction = new JSONObject(text(call("getTransactionUsingParams", new JSONArray().put(args))));
        assertEquals(id, transaction.getString("transactionId"));
        assertEquals("Cheque", transaction.getString("displayName"));
    }

    @Test
    public void authenticateUsingUserPinSignsTheTransaction() throws Exception {
        activateWithPin();
        String id = server.createTransaction(new JSONObject().put("message", "Pay 25.00").put("signing_data", "PAY 25.00 CAD ACME"));
        PluginResult transaction = getTransaction();
        // Both attempts reuse one fetched transaction: the wrong PIN is refused without using it
        // up, so the right PIN still approves it.
        PluginResult wrong = call("authenticateUsingUserPin", transactionArgs(transaction, "userPin", "1357"));
        assertEquals("ERROR_INCORRECT_PIN", text(wrong));
        PluginResult result = call("authenticateUsingUserPin", transactionArgs(transaction, "userPin", PIN));
        assertEquals(OK, result.getStatus());
        assertEquals("SUCCESS", new JSONObject(text(result)).getString("status"));
        assertEquals("APPROVED", server.transaction(id).status);
        // authMethod 2 is what the server records for a PIN approval; the fingerprint path records
        // 3.
        assertEquals("2", server.transaction(id).authMethod);
    }

    @Test
    public void authenticateUsingUserPinWithAutoEnrollmentEnrollsTheNewAccount() throws Exception {
        activateWithPin();
        String id = server.createTransaction(new JSONObject().put("message", "Open a card account").put("auto_enroll", true));
        JSONObject args = new JSONObject().put("userPin", PIN).put("displayName", "Card").put("transactionResponse", text(getTransaction()));
        PluginResult result = call("authenticateUsingUserPinWithAutoEnrollment", new JSONArray().put(args));
        assertEquals(text(result), OK, result.getStatus());
        assertEquals(id, new JSONObject(text(result)).getString("transactionId"));
        assertEquals("APPROVED", server.transaction(id).status);
        JSONArray accounts = new JSONArray(text(call("getAllEnrolledAccounts", "[]")));
        // Approving an auto_enroll transaction adds a third account after Savings and Cheque,
        // named by the displayName arg.
        assertEquals(3, accounts.length());
        assertEquals("Card", accounts.getJSONObject(2).getString("displayName"));
    }

    @Test
    public void cancelTransactionCancelsItOnTheServer() throws Exception {
        activateWithPin();
        String id = server.createTransaction(new JSONObject().put("message", "Log in"));
        // Cancelling needs only transactionResponse, so transactionArgs gets no PIN key or value.
        PluginResult result = call("cancelTransaction", transactionArgs(getTransaction(), null, null));
        assertEquals("SUCCESS", new JSONObject(text(result)).getString("status"));
        assertEquals("CANCELLED", server.transaction(id).status);
    }

    @Test
    public void deleteAllEnrolledAccountsEmptiesTheDevice() throws Exception {
        activateWithPin();
        assertEquals("SUCCESS", text(call("deleteAllEnrolledAccounts", "[]")));
        assertEquals("[]", text(call("getAllEnrolledAccounts", "[]")));
        // Deleting every account also clears the PIN, so isPINSetup is false again.
        assertEquals("false", call("isPINSetup", "[]").getMessage());
    }

    @Test
    public void anActionWithoutANetworkIsRefused() throws Exception {
        activateWithPin();
        server.createTransaction(new JSONObject().put("message", "Open a card account").put("auto_enroll", true));
        JSONObject args = new JSONObject().put("userPin", PIN).put("displayName", "Card").put("transactionResponse", text(getTransaction()));
        // The arguments are built first, while getTransaction can still reach the server. Setting
        // the active network info to null then makes the device look offline.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PluginResult result = call("authenticateUsingUserPinWithAutoEnrollment", new JSONArray().put(args));
        // With no active network, the plug-in answers ERROR_NETWORK_UNAVAILABLE.
        assertEquals("ERROR_NETWORK_UNAVAILABLE", text(result));
    }
}
