/*
 * Exercises the plug-in's fingerprint actions against a local auth server and Robolectric's
 * emulated fingerprint sensor. Setup leaves each test with an initialised library, one activated
 * Savings account and a PIN, because biometric changes are sent with that PIN. Fingerprint actions
 * start through execute and report into the results queue later, so tests poll it with
 * PluginHost.await, where null means nothing arrived in time. startAction makes and fetches a
 * server transaction, showDialog also waits for its dialog, and showTouchIdDialog first enables
 * the fingerprint.
 */
package ca.fenvilin.authentication;

import android.app.Dialog;
import android.widget.TextView;

import app.core.crypto.HexCodec;
import app.crypto.keystore.KeyStoreHelper;
import authserver.StandInAuthServer;
import com.auth.example.FingerprintDevice;
import com.auth.example.PluginHost;
import com.auth.ui.R;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static ca.fenvilin.authentication.TestDevice.SERVICE;
import static com.auth.example.PluginHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FingerprintJobsTest {
    private static final String PIN = "2468";

    private StandInAuthServer server;
    private PluginHost host;
    /**
     * Results of execute calls are queued here because they arrive after execute returns, once a
     * finger or a button settles the action.
     */
    private final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        server = StandInAuthServer.start();
        host = TestDevice.start();
        // Same order as the happy path in PinAndTransactionJobsTest: initialise, activate one
        // account on this server, then set the PIN.
        host.call(SERVICE, "initSALib", "[{\"deviceToken\":\"token-1\"}]");
        JSONObject request = new JSONObject().put("serverURL", server.url()).put("multipleAccountActivationList", new JSONArray()
                .put(new JSONObject().put("activationRefId", "ref-1").put("activationCode", "code-1").put("displayName", "Savings")));
        host.call(SERVICE, "verifyActivationUsingMultipleAccountsParams", new JSONArray().put(request).toString());
        host.call(SERVICE, "setPin", "[{\"userPin\":\"" + PIN + "\"}]");
        FingerprintDevice.prepare(host.activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    private PluginResult updateBiometric(String status) {
        return host.call(SERVICE, "updateAuthenticationType", "[{\"authenticationType\":\"BIOMETRIC_AUTH\",\"authenticationTypeStatus\":\""
                + status + "\",\"userPin\":\"" + PIN + "\"}]");
    }

    /** Starts a fingerprint action on a new transaction. */
    private void startAction(String action, JSONObject transaction, JSONObject args) throws Exception {
        // The transaction is created first so that getTransaction has a pending one to return; its
        // raw answer text is then passed back as transactionResponse.
        server.createTransaction(transaction);
        args.put("dialogueTitle", "Approve").put("dialogueMessage", "Pay 80.00 to Hydro")
                .put("transactionResponse", text(host.call(SERVICE, "getTransaction", "[]")));
        host.execute(SERVICE, action, new JSONArray().put(args).toString(), results::add);
    }

    /** Starts a fingerprint action on a new transaction and waits for its dialog. */
    private Dialog showDialog(String action, JSONObject transaction, JSONObject args) throws Exception {
        startAction(action, transaction, args);
        // Null after 500 ms means the action is still open and waiting on its dialog, rather than
        // having ended early.
        assertNull(PluginHost.await(results, 500));
        return ShadowDialog.getLatestDialog();
    }

    private Dialog showTouchIdDialog() throws Exception {
        updateBiometric("ENABLED");
        return showDialog("authenticateUsingTouchID", new JSONObject().put("message", "Pay 80.00"), new JSONObject());
    }

    private String enabledTypes() {
        return text(host.call(SERVICE, "getEnabledAuthenticationTypes", "[]"));
    }

    @Test
    public void updateAuthenticationTypeEnablesTheFingerprintButNeverDisablesThePin() {
        assertEquals("[\"USER_PIN_AUTH\"]", enabledTypes());
        assertEquals("{\"status\":\"SUCCESS\"}", text(updateBiometric("ENABLED")));
        assertEquals("[\"USER_PIN_AUTH\",\"BIOMETRIC_AUTH\"]", enabledTypes());
        // Disabling the PIN is refused with bare operation_not_allowed text, not a status object.
        assertEquals("operation_not_allowed", text(host.call(SERVICE, "updateAuthenticationType",
                "[{\"authenticationType\":\"USER_PIN_AUTH\",\"authenticationTypeStatus\":\"DISABLED\",\"userPin\":\"" + PIN + "\"}]")));
    }

    @Test
    public void withoutAnEnrolledFingerTheFingerprintIsUnavailable() {
        updateBiometric("ENABLED");
        // With no enrolled finger, a second enable fails with ERROR_NO_BIOMETRIC_AVAILABLE, and
        // the earlier enable does not survive: only the PIN stays listed.
        FingerprintDevice.sensor(host.activity).setDefaultFingerprints(0);
        assertEquals("ERROR_NO_BIOMETRIC_AVAILABLE", text(updateBiometric("ENABLED")));
        assertEquals("[\"USER_PIN_AUTH\"]", enabledTypes());
    }

    @Test
    public void authenticateUsingTouchIdApprovesWithTheRecognisedFinger() throws Exception {
        Dialog dialog = showTouchIdDialog();
        // Title and message come from the dialogueTitle and dialogueMessage args, not from the
        // transaction's own message.
        assertEquals("Approve", ((TextView) dialog.findViewById(R.id.dialogue_view_title)).getText().toString());
        assertEquals("Pay 80.00 to Hydro", ((TextView) dialog.findViewById(R.id.dialogue_view_message)).getText().toString());
        FingerprintDevice.touch(host.activity, true);
        JSONObject result = new JSONObject(text(PluginHost.await(results, 10000)));
        assertEquals("SUCCESS", result.getString("status"));
        assertEquals("APPROVED", server.transaction(result.getString("transactionId")).status);
        // authMethod 3 is recorded for a fingerprint approval; the PIN path in
        // PinAndTransactionJobsTest records 2.
        assertEquals("3", server.transaction(result.getString("transactionId")).authMethod);
    }

    @Test
    public void authenticateUsingTouchIdFallsBackToThePinOrIsCancelled() throws Exception {
        showTouchIdDialog().findViewById(R.id.enter_pin_prompt_button).performClick();
        assertEquals("FALLBACK", text(PluginHost.await(results, 5000)));
        // A second transaction and dialog are needed because the first action already finished
        // with FALLBACK.
        showTouchIdDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals("CANCEL", text(PluginHost.await(results, 5000)));
    }

    @Test
    public void withoutItsKeyTheFingerprintFallsBackToThePinAndStopsListening() throws Exception {
        updateBiometric("ENABLED");
        // Without the keystore secret key the action falls back at once, with no dialog to wait
        // on.
        KeyStoreHelper.deleteSecretKey();
        startAction("authenticateUsingTouchID", new JSONObject().put("message", "Pay 80.00"), new JSONObject());
        assertEquals("FALLBACK", text(PluginHost.await(results, 5000)));
        assertNull(PluginHost.await(results, 500));
        // touch throwing IllegalStateException shows the sensor is no longer being listened to
        // after the fallback.
        assertThrows(IllegalStateException.class, () -> FingerprintDevice.touch(host.activity, true));
    }

    @Test
    public void threeUnrecognisedTouchesFallBackToThePin() throws Exception {
        showTouchIdDialog();
        for (int touch = 0; touch < 3; touch++) {
            // Each false touch reports an unrecognised finger to the open dialog.
            FingerprintDevice.touch(host.activity, false);
        }
        assertEquals("FALLBACK", text(PluginHost.await(results, 5000)));
    }

    @Test
    public void authenticateUsingBiometricWithAutoEnrollmentEnrollsTheNewAccount() throws Exception {
        updateBiometric("ENABLED");
        // auto_enroll on the server transaction makes the approval add an account, named by the
        // displayName arg.
        showDialog("authenticateUsingBiometricWithAutoEnrollment", new JSONObject().put("message", "Open a card account")
                .put("auto_enroll", true), new JSONObject().put("displayName", "Card"));
        FingerprintDevice.touch(host.activity, true);
        PluginResult result = PluginHost.await(results, 10000);
        assertEquals(text(result), PluginResult.Status.OK.ordinal(), result.getStatus());
        JSONArray accounts = new JSONArray(text(host.call(SERVICE, "getAllEnrolledAccounts", "[]")));
        // The Savings account from setup, plus Card at index 1.
        assertEquals(2, accounts.length());
        assertEquals("Card", accounts.getJSONObject(1).getString("displayName"));
    }

    @Test
    public void getBiometricDatabaseEntriesGivesOneEntryPerFinger() throws Exception {
        FingerprintDevice.sensor(host.activity).setDefaultFingerprints(2);
        JSONArray entries = new JSONObject(text(host.call(SERVICE, "getBiometricDatabaseEntries", "[]"))).getJSONArray("entries");
        assertEquals(2, entries.length());
        // Each entry holds a finger's name as upper-case hex, so only entry 0 contains the first
        // finger's name.
        String firstName = HexCodec.toHex("Fingerprint 0".getBytes()).toUpperCase();
        assertTrue(entries.getString(0).contains(firstName));
        assertFalse(entries.getString(1).contains(firstName));
    }
}
