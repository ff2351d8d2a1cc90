/*
 * Robolectric tests of how server JSON answers become response models and how parsing changes
 * AuthMethodCache, the shared store of pending transactions. Before each test, start resets the
 * test device and fetches the cache. Each test then seeds transactions with cached, parses
 * answers, and checks both the mapped fields and whether the transaction is still cached
 * afterwards. Account batches and activation results are checked against the records and requests
 * that are passed in.
 */
package app.auth.model;

import android.content.Context;

import accounts.store.AccountRecord;
import app.error.AuthMethodCache;
import ca.fenvilin.authentication.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {
    private Context context;
    private AuthMethodCache cache;

    @Before
    public void start() throws Exception {
        TestDevice.reset();
        context = RuntimeEnvironment.getApplication();
        cache = AuthMethodCache.getInstance(context);
    }

    private static AccountRecord account(String id, String name) {
        AccountRecord record = new AccountRecord();
        record.setAccountId(id);
        record.setDisplayName(name);
        return record;
    }

    /**
     * Seeds a pending transaction with the PIN method code, so that later parse calls have a cache
     * entry to keep or remove.
     */
    private void cached(String transactionId) {
        cache.saveTransaction(transactionId, AuthMethodCache.AuthMethod.PIN_AUTH_METHOD.getCode(), 0);
    }

    @Test
    public void anActivationErrorOverridesTheSuccessOfItsReference() throws Exception {
        // ref-2 is both the master account's reference and an entry in the error list. This shows
        // that an error entry turns its success into FAILURE.
        ActivationRequest[] requests = {new ActivationRequest("ref-1", "code-1", "Savings"), new ActivationRequest("ref-2", "code-2", "Cheque")};
        TransactionResponse response = TransactionResponse.parse("{\"sa_transaction_id\":\"batch-1\","
                + "\"master_account\":{\"account_id\":\"m-1\",\"transaction_ref_id\":\"ref-2\"},"
                + "\"success\":[{\"account_id\":\"a-1\",\"transaction_ref_id\":\"ref-1\"},{\"account_id\":\"a-2\",\"transaction_ref_id\":\"ref-2\"}],"
                + "\"error\":[{\"transaction_ref_id\":\"ref-2\",\"error_code\":\"code_expired\"}]}", "https://auth.example.com", requests);
        // The master activation code comes from the request whose reference id matches
        // master_account's transaction_ref_id, here ref-2 giving code-2.
        assertEquals("code-2", response.getMasterActivationCode());
        AccountChallenge first = response.getTransactionResults().get("ref-1");
        assertEquals("SUCCESS", first.getStatus());
        assertEquals("code-1", first.getActivationCode());
        assertEquals("Savings", first.getAccount().getDisplayName());
        AccountChallenge second = response.getTransactionResults().get("ref-2");
        assertEquals("FAILURE", second.getStatus());
        assertEquals("code_expired", second.getErrorCode());
    }

    @Test
    public void acknowledgementsNameTheOutcomeOfEachAccount() throws Exception {
        Map<String, AccountRecord> accounts = new LinkedHashMap<>();
        accounts.put("a-1", account("a-1", "Savings"));
        accounts.put("a-2", account("a-2", "Cheque"));
        // Success and failure entries are matched by account id to the given records, which supply
        // the names.
        List<AccountOperationResult> batch = AccountOperationResult.parseBatch(
                "{\"success\":[{\"account_id\":\"a-1\"}],\"failure\":[{\"account_id\":\"a-2\",\"error_code\":\"revoked\"}]}", accounts);
        assertEquals("SUCCESS", batch.get(0).getStatus());
        assertEquals("Savings", batch.get(0).getName());
        assertEquals("revoked", batch.get(1).getErrorCode());
        // A top-level FAILURE without per-account lists still gives one result per record passed
        // in, here two, and the second carries the top-level error code.
        List<AccountOperationResult> refused = AccountOperationResult.parseBatch("{\"status\":\"FAILURE\",\"error_code\":\"closed\"}", accounts);
        assertEquals(2, refused.size());
        assertEquals("closed", refused.get(1).getErrorCode());
        assertEquals("SUCCESS", AccountOperationResult.parseAccountStatus("{\"status\":\"SUCCESS\",\"account_id\":\"a-3\"}", "Card", "a-3").getStatus());
        // The answer's account id a-4 differs from the expected a-3, so a SUCCESS status still
        // yields FAILURE.
        assertEquals("FAILURE", AccountOperationResult.parseAccountStatus("{\"status\":\"SUCCESS\",\"account_id\":\"a-4\"}", "Card", "a-3").getStatus());
    }

    @Test
    public void pinVerificationCodesAreMappedAndAFinalAutoEnrollFailureForgetsTheTransaction() {
        assertEquals("ERROR_INVALID_PIN", VerifyPinResponse.parseResponse("{\"status\":\"FAILURE\",\"error_code\":\"invalid_credentials\"}", context, null).getErrorCode());
        assertEquals("attempts_exhausted", VerifyPinResponse.parseResponse("{\"status\":\"FAILURE\",\"error_code\":\"attempts_exhausted\"}", context, null).getErrorCode());
        assertEquals("ERROR_SERVER_INTERNAL", VerifyPinResponse.parseResponse("{\"status\":\"FAILURE\",\"error_code\":\"db_down\"}", context, null).getErrorCode());
        assertEquals("FAILURE", VerifyPinResponse.parseResponse("not json", context, null).getStatus());
        cached("t-1");
        cache.setAuthFlow("t-1", "flow_autoenroll");
        // With t-1 in the auto-enroll flow, attempt_again "true" keeps the entry; the next
        // failure, sent without it, removes the entry.
        VerifyPinResponse.parseResponse("{\"status\":\"FAILURE\",\"error_code\":\"invalid_credentials\",\"attempt_again\":\"true\"}", context, "t-1");
        assertNotNull(cache.getTransactionAuthMethod("t-1"));
        VerifyPinResponse.parseResponse("{\"status\":\"FAILURE\",\"error_code\":\"invalid_credentials\"}", context, "t-1");
        assertNull(cache.getTransactionAuthMethod("t-1"));
    }

    @Test
    public void authenticationCodesAreMappedAndFinalAnswersForgetTheTransaction() {
        cached("t-1");
        // The transaction id comes from the answer's sa_transaction_id. Here attempt_again is a
        // JSON boolean, unlike the string that VerifyPinResponse compares.
        AuthenticationResponse retry = AuthenticationResponse.parse(context,
                "{\"sa_transaction_id\":\"t-1\",\"status\":\"FAILURE\",\"attempt_again\":true,\"error_code\":\"invalid_credentials\"}");
        assertEquals("ERROR_INVALID_PIN", retry.getErrorCode());
        assertNotNull(cache.getTransactionAuthMethod("t-1"));
        // The unmapped code "locked" passes through unchanged, and attempt_again false removes t-1
        // from the cache.
        AuthenticationResponse locked = AuthenticationResponse.parse(context,
                "{\"sa_transaction_id\":\"t-1\",\"status\":\"FAILURE\",\"attempt_again\":false,\"error_code\":\"locked\"}");
        assertEquals("locked", locked.getErrorCode());
        assertNull(cache.getTransactionAuthMethod("t-1"));
        cached("t-2");
        // no_pending_transactions maps to ERROR_NO_TRANSACTION_AVAILABLE and removes t-2, even
        // though attempt_again is absent.
        assertEquals("ERROR_NO_TRANSACTION_AVAILABLE", AuthenticationResponse.parse(context,
                "{\"sa_transaction_id\":\"t-2\",\"status\":\"FAILURE\",\"error_code\":\"no_pending_transactions\"}").getErrorCode());
        assertNull(cache.getTransactionAuthMethod("t-2"));
        cached("t-3");
        // A SUCCESS answer also removes the transaction.
        AuthenticationResponse.parse(context, "{\"sa_transaction_id\":\"t-3\",\"status\":\"SUCCESS\"}");
        assertNull(cache.getTransactionAuthMethod("t-3"));
        // A FAILURE without error_code leaves the error code null.
        AuthenticationResponse bare = AuthenticationResponse.parse(context, "{\"sa_transaction_id\":\"t-4\",\"status\":\"FAILURE\"}");
        assertEquals("FAILURE", bare.getStatus());
        assertNull(bare.getErrorCode());
    }

    @Test
    public void cancellationCodesAreMappedAndEveryAnswerForgetsTheTransaction() {
        // Cancellation removes the cached transaction whether the answer is a failure or a
        // success.
        cached("t-1");
        assertEquals("ERROR_NO_TRANSACTION_AVAILABLE", CancelTransactionResponse.parse(context,
                "{\"sa_transaction_id\":\"t-1\",\"status\":\"FAILURE\",\"error_code\":\"no_pending_transactions\"}").getErrorCode());
        assertNull(cache.getTransactionAuthMethod("t-1"));
        cached("t-2");
        assertEquals("SUCCESS", CancelTransactionResponse.parse(context, "{\"sa_transaction_id\":\"t-2\",\"status\":\"SUCCESS\"}").getStatus());
        assertNull(cache.getTransactionAuthMethod("t-2"));
        // Text that is not JSON gives a response with a null status, whereas VerifyPinResponse
        // falls back to FAILURE.
        assertNull(CancelTransactionResponse.parse(context, "Service Unavailable").getStatus());
    }

    @Test
    public void theCacheCountsStrikesAndKeepsTheAutoEnrollFlowOfKnownTransactions() {
        // setAuthFlow on a transaction that was never cached is ignored, so getAuthFlow reports
        // flow_none.
        cache.setAuthFlow("t-0", "flow_autoenroll");
        assertEquals("flow_none", cache.getAuthFlow("t-0"));
        cached("t-1");
        // Strike counts are returned as decimal strings: two increments give "2".
        cache.incrementStrikes("t-1");
        cache.incrementStrikes("t-1");
        assertEquals("2", cache.getStrikeCount("t-1"));
        assertEquals("2", cache.getTransactionAuthMethod("t-1"));
        cache.setAuthFlow("t-1", "flow_autoenroll");
        assertEquals("flow_autoenroll", cache.getAuthFlow("t-1"));
        // Saving t-1 again resets its flow to flow_none and its strike count to "0".
        cache.saveTransaction("t-1", AuthMethodCache.AuthMethod.BIOMETRIC_AUTH_METHOD.getCode(), 0);
        assertEquals("flow_none", cache.getAuthFlow("t-1"));
        assertEquals("0", cache.getStrikeCount("t-1"));
    }
}
