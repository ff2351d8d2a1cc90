/*
 * Tests the OTP account engine beneath the plug-in: HOTP generation, provisioning answers saved
 * through AccountFacade, PIN-gated codes, card counter limits, account keys from server URLs, and
 * account serialisation. Setup drops the SDK's static state, reinitialises the account store on
 * the Robolectric application and installs the default crypto provider, so each test works on a
 * fresh store. credential builds a provisioning XML answer. provision saves it and returns a
 * record that points at the stored account by key.
 */
package otp.account;

import accounts.store.AccountFacade;
import accounts.store.AccountRecord;
import accounts.store.AccountServiceLocator;
import app.card.auth.CardDataProtocol;
import app.card.auth.OcraProtocol;
import app.core.crypto.CryptoFacade;
import app.core.crypto.HexCodec;
import app.core.crypto.provider.DefaultCryptoProvider;
import app.error.ServerException;
import app.params.BaseParams;
import app.params.ExtendedParams;
import app.params.ParamMap;
import ca.fenvilin.authentication.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OtpEngineTest {
    /** RFC 4226's test key and its HOTP values for the counters 0 to 4. */
    private static final byte[] RFC_KEY = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
    private static final String[] RFC_OTPS = {"755224", "287082", "359152", "969429", "338314"};
    /**
     * Provisioning URL; its host auth.bank.co.uk becomes the last part of each account key.
     */
    private static final String SERVER = "https://auth.bank.co.uk/otp";

    @Before
    public void start() throws Exception {
        TestDevice.reset();
        AccountServiceLocator.init(RuntimeEnvironment.getApplication());
        CryptoFacade.setProvider(new DefaultCryptoProvider());
    }

    /** A provisioning answer whose key, unlocked by the device key, is RFC 4226's test key. */
    private static String credential(String deviceKey, String extraTags) {
        // The masked key goes as hex into UDK_ inside the cs parameter string, beside a
        // 16-hex-digit zero counter and DIGS=6.
        String key = HexCodec.toHex(AccountProtocol.applyKeystream(RFC_KEY, deviceKey.getBytes(StandardCharsets.UTF_8)));
        return "<response xmlns=\"urn:otp:2.0\"><status>success</status><aid>alice</aid><displayName>Alice</displayName>"
                + "<logoUrl>https://bank.example.com/logo.png</logoUrl><algoType>hotp</algoType>" + extraTags
                + "<cs>::TYPE=hotp::UDK_=" + key + "::CTR_=0000000000000000::DIGS=6::USER=alice::ORG_=bank::PTYP=1::</cs></response>";
    }

    private static AccountRecord provision(String credential, String deviceKey, String pin) throws ServerException {
        AccountRecord record = new AccountRecord();
        // The record keeps only the key returned by saveAccount, made of user, organisation and
        // server host joined by ::.
        record.setUserCredential(AccountFacade.saveAccount(credential, SERVER, deviceKey, pin.getBytes()).getAccountKey());
        return record;
    }

    /**
     * Passes only if action throws with exactly this message. fail's AssertionError is an Error,
     * not an Exception, so it escapes the catch and fails the test.
     */
    private static void assertFails(Runnable action, String message) {
        try {
            action.run();
            fail("expected " + message);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void identifyModeGivesRfc4226ValuesAndAdvancesTheCounter() throws Exception {
        ExtendedParams params = new ExtendedParams("::CTR_=0000000000000000::PDK_=" + HexCodec.toHex(RFC_KEY) + "::DIGS=6::");
        for (String otp : RFC_OTPS) {
            // A new OcraProtocol on each pass still counts on, because the counter lives in the
            // shared params.
            assertEquals(otp, new OcraProtocol(params).generate(new Hashtable()));
        }
        // Five codes move the counter from 0 to 5, written back as 16 hex digits.
        assertEquals("0000000000000005", params.get("CTR_"));
    }

    @Test
    public void anAccountGivesItsKeysOtpOnlyWithItsPin() throws Exception {
        AccountRecord record = provision(credential("code-1", ""), "code-1", "2468");
        assertEquals(RFC_OTPS[0], AccountFacade.identify(record, "user_credential", "2468"));
        // identify advances the counter even with a wrong PIN. The wrong-PIN call at counter 1
        // gives some other code, and the next right-PIN call gives the counter-2 value.
        assertNotEquals(RFC_OTPS[1], AccountFacade.identify(record, "user_credential", "1357"));
        assertEquals(RFC_OTPS[2], AccountFacade.identify(record, "user_credential", "2468"));
    }

    @Test
    public void aCardCounterAtItsMaximumGivesNoMoreCodes() {
        // FFFF is the largest four-hex-digit counter, so the increment is refused and the stored
        // value stays FFFF.
        BaseParams card = new BaseParams("::ATC_=FFFF::");
        try {
            new CardDataProtocol(card).incrementCounter();
            fail("expected the counter to be refused");
        } catch (Exception e) {
            assertEquals("ATC missing, wrong length, at max value", e.getMessage());
        }
        assertEquals("FFFF", card.get("ATC_"));
    }

    @Test
    public void theServerUrlsHostNamesTheAccount() throws Exception {
        // Paths, query strings, colons in the path, a missing scheme and even a URL inside the
        // query all reduce to the same host in the key.
        for (String url : new String[] {SERVER, "https://auth.bank.co.uk?next=/home", "https://auth.bank.co.uk/otp/v1:activate",
                "auth.bank.co.uk/otp?next=https://shop.example.com/cart"}) {
            assertEquals(url, "alice::bank::auth.bank.co.uk", AccountFacade.saveAccount(credential("code-1", ""), url, "code-1", "2468".getBytes()).getAccountKey());
        }
    }

    @Test
    public void expiredAndUnknownAccountsGiveNoOtp() throws Exception {
        // Expiry is given in seconds, one second ahead; sleeping 1.1 s puts the clock past it.
        long soon = System.currentTimeMillis() / 1000 + 1;
        final AccountRecord expiring = provision(credential("code-1", "<expiry>" + soon + "</expiry>"), "code-1", "2468");
        Thread.sleep(1100);
        assertFails(() -> AccountFacade.identify(expiring, "user_credential", "2468"), "Account has expired");
        final AccountRecord unknown = new AccountRecord();
        // A key in the user::org::host form that the store never saved is reported as an invalid
        // account.
        unknown.setUserCredential("nobody::bank::auth.bank.co.uk");
        assertFails(() -> AccountFacade.identify(unknown, "user_credential", "2468"), "Invalid account");
    }

    @Test
    public void failedAndIncompleteProvisioningAnswersAreRefused() {
        String failed = "<response xmlns=\"urn:otp:2.0\"><status>failure</status><msg>Activation code used</msg></response>";
        // A failure status passes the answer's msg text through as the error message.
        assertFails(() -> saveQuietly(failed), "Activation code used");
        String incomplete = credential("code-1", "").replace("<aid>alice</aid>", "");
        // Without its aid tag, the answer fails with a generic processing error.
        assertFails(() -> saveQuietly(incomplete), "Error processing account XML");
    }

    private static void saveQuietly(String credential) {
        try {
            provision(credential, "code-1", "2468");
        } catch (ServerException e) {
            // ServerException is checked and Runnable.run cannot throw it, so it is rethrown
            // unchecked with the same message for assertFails to compare.
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Test
    public void aStoredAccountReadsBackWithItsAttributesCounterAndDates() throws Exception {
        OtpAccount account = new OtpAccount("::TYPE=hotp::UDK_=00FF::CTR_=0000000000000007::DIGS=6::USER=alice::ORG_=bank::");
        account.identifier = "auth.bank.co.uk";
        account.displayName = "Savings & Co 100%";
        account.provUrl = SERVER;
        account.creation = 1700000000000L;
        account.expiry = 1800000000000L;
        account.lastUse = 1750000000000L;
        account.uses = 3;
        account.setAttribute("crossdomain", "bank.co.uk");
        // Serialises to an account URI and parses it back; fields, attributes and the derived
        // account key must all match.
        OtpAccount read = AccountProtocol.parseAccountUri(AccountProtocol.serializeAccount(account));
        assertEquals("0000000000000007", read.getAttribute("CTR_"));
        assertEquals("bank.co.uk", read.getAttribute("crossdomain"));
        assertEquals("Savings & Co 100%", read.displayName);
        assertEquals(SERVER, read.provUrl);
        assertEquals(1700000000000L, read.creation);
        assertEquals(1800000000000L, read.expiry);
        assertEquals(1750000000000L, read.lastUse);
        assertEquals(3, read.uses);
        assertEquals(account.getAccountKey(), read.getAccountKey());
    }

    @Test
    public void cardParametersKeepPanAsUidAndMarkThePinLevel() {
        // PAN_ and PANS are read back as UID_ and UIDS, so card parameters answer under the UID
        // names.
        ParamMap card = new ParamMap("::PAN_=4111111111111111::PANS=01::");
        assertEquals("4111111111111111", card.get("UID_"));
        assertEquals("01", card.get("UIDS"));
        // A roam tag makes getMplLevel report 0 even with MPL_=4 present; without roam it reads 4,
        // and with no MPL_ it gives -1.
        assertEquals(0, AccountProtocol.getMplLevel("<roam>true</roam><cs>::MPL_=4::</cs>"));
        assertEquals(4, AccountProtocol.getMplLevel("<cs>::TYPE=hotp::MPL_=4::</cs>"));
        assertEquals(-1, AccountProtocol.getMplLevel("<cs>::TYPE=hotp::</cs>"));
    }
}
