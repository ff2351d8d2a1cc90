/*
 * STAND-IN for the strong-authentication server, a sign-in service that is not rebuilt here. It
 * lets the SDK run: it serves the nine calls of the protocol (../shared/AUTH-SERVER.md) on a free
 * port of 127.0.0.1 and computes every answer from the request and its own state. It issues HOTP
 * credentials with fresh random keys, keeps accounts, their device keys and counters, checks each
 * OTP by recomputing it, and keeps the pending transactions that a test or the example creates.
 */
package authserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.card.auth.OcraProtocol;
import app.core.crypto.CryptoFacade;
import app.core.crypto.HexCodec;
import app.core.crypto.provider.DefaultCryptoProvider;
import app.params.ExtendedParams;
import otp.account.AccountProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request path reaches handle, which URL-decodes the form body after its first '=' as JSON
 * and picks the call by the last path segment; unknown calls get a 404 and any exception gets a
 * 500 with no body. The accounts, transactions, linked-activation batches, used references and id
 * sequence are shared by all calls and by the public methods, and are only touched while holding
 * the server's own lock. Linked accounts become active only through the acknowledge calls, and an
 * auto-enrollment needs a /verify-account whose accepted OTP is later sent back as its activation
 * code.
 */
public class StandInAuthServer {
    /** How many counter values past the last match an OTP may have been made with. */
    private static final int WINDOW = 10;
    private static final String ORG = "standin-org";

    /** One HOTP credential: its key, the device key it is bound to, and the next counter. */
    static class Credential {
        final byte[] key = new byte[20];
        final String user;
        final String deviceKey;
        long counter;

        Credential(String user, String deviceKey) {
            this.user = user;
            this.deviceKey = deviceKey;
        }
    }

    public static class Account {
        public final String id;
        public final String type;
        public boolean active;
        Credential userCredential;
        Credential deviceCredential;

        Account(String id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    public static class Transaction {
        public final String id;
        public String accountId;
        public String accountType;
        public final String message;
        public final String signingData;
        public final String autoEnrollId;
        /** PENDING, APPROVED or CANCELLED. */
        public String status = "PENDING";
        /** The auth_method of the approving /authenticate-txn. */
        public String authMethod;
        /** The OTP that /verify-account accepted for this auto-enrollment. */
        String verifiedPassword;

        Transaction(String id, String accountId, String accountType, String message, String signingData, String autoEnrollId) {
            this.id = id;
            this.accountId = accountId;
            this.accountType = accountType;
            this.message = message;
            this.signingData = signingData;
            this.autoEnrollId = autoEnrollId;
        }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Map<String, List<String>> batches = new HashMap<>();
    private final List<String> usedReferences = new ArrayList<>();
    private int sequence;

    private StandInAuthServer() throws Exception {
        CryptoFacade.setProvider(new DefaultCryptoProvider());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInAuthServer start() throws Exception {
        return new StandInAuthServer();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized Account account(String id) {
        return accounts.get(id);
    }

    public synchronized Transaction transaction(String id) {
        return transactions.get(id);
    }

    /**
     * Creates a pending transaction from {"message", "signing_data", "account_id"} or, for an
     * account still to be enrolled, {"message", "auto_enroll": true}. Without account_id it is
     * for the first active user account. Returns its id.
     */
    public synchronized String createTransaction(JSONObject spec) throws JSONException {
        String id = next("txn");
        String message = spec.optString("message", "Approve the transaction");
        String signingData = spec.has("signing_data") ? spec.getString("signing_data") : null;
        if (spec.optBoolean("auto_enroll")) {
            transactions.put(id, new Transaction(id, next("acct"), "TM", message, signingData, next("enroll")));
            return id;
        }
        Account account = spec.has("account_id") ? accounts.get(spec.getString("account_id")) : firstUserAccount();
        if (account == null) {
            throw new IllegalArgumentException("No such account");
        }
        transactions.put(id, new Transaction(id, account.id, account.type, message, signingData, null));
        return id;
    }

    private Account firstUserAccount() {
        for (Account account : accounts.values()) {
            if (account.active && !"MASTER".equals(account.type)) {
                return account;
            }
        }
        return null;
    }

    private String next(String prefix) {
        return prefix + "-" + (++sequence);
    }

    private void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = new JSONObject(URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8"));
            String path = exchange.getRequestURI().getPath();
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), request);
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.has("not_found") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the connection is gone
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String call, JSONObject request) throws JSONException {
        switch (call) {
            case "activate-linked-accounts": return activateLinkedAccounts(request);
            case "acknowledge-linked-activation": return acknowledgeLinkedActivation(request);
            case "verify-account": return verifyAccount(request);
            case "get-txn": return getTransaction(request);
            case "authenticate-txn": return authenticateTransaction(request);
            case "cancel-txn": return cancelTransaction(request);
            case "auto-enroll-account": return autoEnrollAccount(request);
            case "acknowledge-activation": return acknowledgeActivation(request);
            case "unenroll-accounts": return unenrollAccounts(request);
            default: return new JSONObject().put("not_found", call);
        }
    }

    private JSONObject activateLinkedAccounts(JSONObject request) throws JSONException {
        JSONArray params = request.getJSONArray("activation_params");
        String batchId = next("batch");
        List<String> batch = new ArrayList<>();
        JSONArray success = new JSONArray();
        JSONArray errors = new JSONArray();
        JSONObject master = null;
        for (int i = 0; i < params.length(); i++) {
            String reference = params.getJSONObject(i).getString("transaction_ref_id");
            String code = params.getJSONObject(i).optString("activation_code");
            if (usedReferences.contains(reference) || code.isEmpty()) {
                errors.put(new JSONObject().put("transaction_ref_id", reference).put("error_code", "invalid_activation"));
                continue;
            }
            usedReferences.add(reference);
            Account account = newAccount(next("acct"), "TM", code);
            batch.add(account.id);
            success.put(accountJson(account).put("transaction_ref_id", reference));
            if (master == null && request.optBoolean("master_account_required")) {
                Account masterAccount = newAccount(next("master"), "MASTER", code);
                masterAccount.deviceCredential = null;
                batch.add(masterAccount.id);
                master = new JSONObject().put("account_id", masterAccount.id).put("user_profile_name", "master-profile")
                        .put("user_credential", credentialXml(masterAccount.userCredential)).put("org_name", ORG)
                        .put("transaction_ref_id", reference);
            }
        }
        batches.put(batchId, batch);
        JSONObject answer = new JSONObject().put("sa_transaction_id", batchId).put("success", success).put("error", errors);
        return master == null ? answer : answer.put("master_account", master);
    }

    private JSONObject acknowledgeLinkedActivation(JSONObject request) throws JSONException {
        List<String> batch = batches.remove(request.optString("transaction_ref_id"));
        if (batch == null) {
            return new JSONObject().put("status", "FAILURE").put("error_code", "invalid_request");
        }
        JSONArray success = new JSONArray();
        JSONArray acknowledged = request.optJSONArray("success");
        for (int i = 0; acknowledged != null && i < acknowledged.length(); i++) {
            String id = acknowledged.getJSONObject(i).getString("account_id");
            if (batch.contains(id)) {
                accounts.get(id).active = true;
                success.put(new JSONObject().put("account_id", id));
            }
        }
        JSONObject master = request.optJSONObject("master_account");
        if (master != null && batch.contains(master.getString("account_id"))) {
            accounts.get(master.getString("account_id")).active = true;
        }
        for (String id : batch) {
            if (!accounts.get(id).active) {
                accounts.remove(id);
            }
        }
        return new JSONObject().put("success", success);
    }

    private JSONObject verifyAccount(JSONObject request) throws JSONException {
        Account master = activeAccount(request.optString("account_id"));
        if (master == null) {
            return new JSONObject().put("status", "FAILURE").put("error_code", "inactive_account");
        }
        String password = request.optString("password");
        if (!checkOtp(master.userCredential, password, null)) {
            return new JSONObject().put("status", "FAILURE").put("error_code", "invalid_credentials").put("attempt_again", "true");
        }
        JSONObject answer = new JSONObject().put("status", "SUCCESS");
        Transaction enrollment = autoEnrollment(request.optString("auto_enroll_id"));
        if (enrollment != null) {
            enrollment.verifiedPassword = password;
            answer.put("sa_transaction_id", enrollment.id);
        }
        return answer;
    }

    private JSONObject getTransaction(JSONObject request) throws JSONException {
        JSONArray accountIds = request.optJSONArray("account_ids");
        for (Transaction transaction : transactions.values()) {
            if (!"PENDING".equals(transaction.status)) {
                continue;
            }
            boolean asked = accountIds == null ? transaction.id.equals(request.optString("sa_transaction_id"))
                    : transaction.autoEnrollId != null || contains(accountIds, transaction.accountId);
            if (asked) {
                return transactionJson(transaction);
            }
        }
        return new JSONObject().put("status", "FAILURE").put("error_code", "no_pending_transactions");
    }

    private JSONObject authenticateTransaction(JSONObject request) throws JSONException {
        String id = request.optString("sa_transaction_id");
        Transaction transaction = pending(id);
        Account account = activeAccount(request.optString("account_id"));
        JSONObject answer = new JSONObject().put("sa_transaction_id", id);
        if (transaction == null || account == null || !account.id.equals(transaction.accountId)) {
            return answer.put("status", "FAILURE").put("error_code", "no_pending_transactions").put("attempt_again", false);
        }
        if (!checkOtp(account.userCredential, request.optString("password"), transaction.signingData)) {
            return answer.put("status", "FAILURE").put("error_code", "invalid_credentials").put("attempt_again", true);
        }
        transaction.status = "APPROVED";
        transaction.authMethod = request.optString("auth_method");
        return answer.put("status", "SUCCESS");
    }

    private JSONObject cancelTransaction(JSONObject request) throws JSONException {
        String id = request.optString("sa_transaction_id");
        Transaction transaction = pending(id);
        JSONObject answer = new JSONObject().put("sa_transaction_id", id);
        if (transaction == null) {
            return answer.put("status", "FAILURE").put("error_code", "no_pending_transactions");
        }
        transaction.status = "CANCELLED";
        return answer.put("status", "SUCCESS");
    }

    private JSONObject autoEnrollAccount(JSONObject request) throws JSONException {
        Transaction enrollment = autoEnrollment(request.optString("auto_enroll_id"));
        String code = request.optString("activation_code");
        if (enrollment == null || code.isEmpty() || !code.equals(enrollment.verifiedPassword) || accounts.containsKey(enrollment.accountId)) {
            return new JSONObject().put("error_code", "invalid_auto_enroll_request");
        }
        Account account = newAccount(enrollment.accountId, enrollment.accountType, code);
        return accountJson(account).put("status", "SUCCESS").put("sa_transaction_id", enrollment.id);
    }

    private JSONObject acknowledgeActivation(JSONObject request) throws JSONException {
        String id = request.optString("account_id");
        Account account = accounts.get(id);
        if (account == null || account.active) {
            return new JSONObject().put("status", "FAILURE").put("error", new JSONObject().put("error_code", "invalid_account"));
        }
        if (!"SUCCESS".equals(request.optString("status"))) {
            accounts.remove(id);
            return new JSONObject().put("status", "FAILURE").put("account_id", id);
        }
        account.active = true;
        return new JSONObject().put("status", "SUCCESS").put("account_id", id);
    }

    private JSONObject unenrollAccounts(JSONObject request) throws JSONException {
        JSONArray users = request.optJSONArray("user_accounts");
        for (int i = 0; users != null && i < users.length(); i++) {
            accounts.remove(users.getJSONObject(i).getString("account_id"));
        }
        JSONObject master = request.optJSONObject("master_account");
        if (master != null) {
            accounts.remove(master.getString("account_id"));
        }
        return new JSONObject().put("status", "SUCCESS");
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private Account activeAccount(String id) {
        Account account = accounts.get(id);
        return account != null && account.active ? account : null;
    }

    private Transaction pending(String id) {
        Transaction transaction = transactions.get(id);
        return transaction != null && "PENDING".equals(transaction.status) ? transaction : null;
    }

    private Transaction autoEnrollment(String autoEnrollId) {
        for (Transaction transaction : transactions.values()) {
            if ("PENDING".equals(transaction.status) && autoEnrollId.equals(transaction.autoEnrollId)) {
                return transaction;
            }
        }
        return null;
    }

    /** A new account with a user and a device credential, both bound to the device key. */
    private Account newAccount(String id, String type, String deviceKey) {
        Account account = new Account(id, type);
        account.userCredential = newCredential(id + "-user", deviceKey);
        account.deviceCredential = newCredential(id + "-device", deviceKey);
        accounts.put(id, account);
        return account;
    }

    private Credential newCredential(String user, String deviceKey) {
        Credential credential = new Credential(user, deviceKey);
        random.nextBytes(credential.key);
        return credential;
    }

    private JSONObject accountJson(Account account) throws JSONException {
        return new JSONObject().put("account_id", account.id).put("account_type", account.type)
                .put("device_profile_name", "device-profile").put("user_profile_name", "user-profile").put("org_name", ORG)
                .put("device_credential", credentialXml(account.deviceCredential))
                .put("user_credential", credentialXml(account.userCredential));
    }

    private JSONObject transactionJson(Transaction transaction) throws JSONException {
        JSONObject json = new JSONObject().put("sa_transaction_id", transaction.id)
                .put("transaction_message", transaction.message).put("account_id", transaction.accountId)
                .put("account_type", transaction.accountType).put("credential_type", "1");
        if (transaction.signingData != null) {
            json.put("additional_input", new JSONArray().put(new JSONObject().put("key", "signing_data").put("value", transaction.signingData)));
        }
        return transaction.autoEnrollId == null ? json : json.put("auto_enroll_id", transaction.autoEnrollId);
    }

    /** The provisioning answer that AccountProtocol parses. */
    private String credentialXml(Credential credential) {
        return "<response xmlns=\"urn:standin:otp:2.0\"><status>success</status><aid>" + credential.user
                + "</aid><displayName>" + credential.user + "</displayName><logoUrl>" + url() + "/logo.png</logoUrl>"
                + "<algoType>hotp</algoType><cs>::TYPE=hotp::UDK_=" + HexCodec.toHex(credential.key)
                + "::CTR_=" + counterHex(credential.counter) + "::DIGS=6::USER=" + credential.user
                + "::ORG_=" + ORG + "::PTYP=1::</cs></response>";
    }

    private static String counterHex(long counter) {
        return String.format("%016x", counter);
    }

    /**
     * Recomputes the OTP for the counter and a few after it with the credential's key unlocked by
     * its device key, and moves the counter past a match.
     */
    private boolean checkOtp(Credential credential, String password, String challenge) {
        String key = HexCodec.toHex(AccountProtocol.applyKeystream(credential.key, credential.deviceKey.getBytes(StandardCharsets.UTF_8)));
        for (int step = 0; step < WINDOW; step++) {
            ExtendedParams params = new ExtendedParams("::CTR_=" + counterHex(credential.counter + step) + "::PDK_=" + key + "::DIGS=6::");
            Hashtable<String, String> options = new Hashtable<>();
            if (challenge != null) {
                options.put("challenge", challenge);
            }
            try {
                if (new OcraProtocol(params).generate(options).equals(password)) {
                    credential.counter += step + 1;
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
