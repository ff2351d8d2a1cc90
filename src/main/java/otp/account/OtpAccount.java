package otp.account;

import app.core.text.DelimitedTokens;
import app.params.DeviceParams;
import app.params.ParamMap;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class holds the information about a given Identity that is stored on the device.
 */
public class OtpAccount {
    public String type = null;
    public String org = null;
    public String user = null;
    public String label;
    public String provUrl = null;
    public String logoUrl = null;
    public String identifier = null;
    public String displayName = null;
    public String accountId;
    public long lastUse;
    public long creation;
    public long expiry;
    public int uses;
    protected boolean rsupEnabled;
    protected Hashtable properties;
    protected ParamMap attributes;
    protected String version;
    protected String storedKey;

    /**
     * New accounts expire one year after creation. 365*24*3600 = 31,536,000 fits an int, and
     * multiplying by 1000L makes the product long: 31,536,000,000 ms.
     */
    private OtpAccount() {
        long milliseconds = new Date().getTime();
        this.lastUse = milliseconds;
        this.creation = milliseconds;
        this.expiry = milliseconds + 365 * 24 * 3600 * 1000L;
        this.uses = 0;
        this.properties = new Hashtable();
    }

    /**
     * user, org and type are read from the parsed checksum attributes. PTYP is parsed only to warn
     * when it is missing or not a number; its value is not kept.
     */
    protected OtpAccount(String checksum) throws OtpException {
        this();
        this.attributes = AccountProtocol.createRequest(checksum);
        this.user = this.attributes.get("USER");
        this.org = this.attributes.get("ORG_");
        this.type = this.attributes.get("TYPE");
        try {
            Integer.parseInt(this.attributes.get("PTYP"));
        } catch(Exception e) {
            System.out.println("Warning: Can't retrieving PINTYPE for the account" +
                               " ,reverting to default-  " + e);
        }
    }

    /**
     * Reserved names are compared after upper-casing the key and rejected with code 38, so
     * setAttribute cannot overwrite them.
     */
    private static void validateAttribute(String key) throws OtpException {
        String attribute = key.toUpperCase();
        boolean found = false;
        found = attribute != null && (!attribute.equals("USER") && !attribute.equals("ORG_") && !attribute.equals("TYPE") &&
                                      !attribute.equals("NAME") && !attribute.equals("DOMAIN") && !attribute.equals("PROVURL") &&
                                      !attribute.equals("LOGOURL") && !attribute.equals("CREATION") &&
                                      !attribute.equals("EXPIRY") && !attribute.equals("LAST") && !attribute.equals("USES") &&
                                      !attribute.equals("RSUP") && !attribute.equals("PVER")) ? found : true;
        found = attribute.equals("ORG_") || attribute.equals("TYPE") || attribute.equals("USER") || attribute.equals("VER_") ?
                true : found;
        found = attribute.equals("UDK_") || attribute.equals("UID_") || attribute.equals("UIDS") || attribute.equals("CTR_") ||
                attribute.equals("DIGS") || attribute.equals("PDK_") ? true : found;
        found = attribute.equals("TVAR") || attribute.equals("UCTR") || attribute.equals("TSTP") ? true : found;
        found = attribute.equals("AIP_") || attribute.equals("ATC_") || attribute.equals("CID_") || attribute.equals("IAF_") ||
                attribute.equals("IPB_") || attribute.equals("IAD_") || attribute.equals("PAN_") || attribute.equals("PANS") ||
                attribute.equals("PDKA") || attribute.equals("PDKB") || attribute.equals("UDKA") || attribute.equals("UDKB") ||
                attribute.equals("AO__") || attribute.equals("CVR_") || attribute.equals("TD__") || attribute.equals("TECC") ||
                attribute.equals("TT__") || attribute.equals("TVR_") || attribute.equals("AA__") || attribute.equals("TRCC") ||
                attribute.equals("UN__") ? true : found;
        // reserved attributes cannot be set
        if (found) {
            throw OtpErrors.createError(38);
        }
    }

    /**
     * Add domain information to the account
     *
     * @param domain Domain information to be added for the account
     */
    protected void addDomain(String domain) {
        try {
            // Domains are kept lowercased in one comma-separated "crossdomain" attribute and are
            // not added twice, so "a.com" then "A.com" leaves "a.com". Any failure is printed and
            // swallowed.
            String lowerDomain = domain.toLowerCase();
            String currentList = this.getAttribute("crossdomain");
            if (currentList == null) {
                this.setAttribute("crossdomain", lowerDomain);
            } else {
                boolean found = false;
                DelimitedTokens token = new DelimitedTokens(currentList, ",");
                String val;
                while((val = token.next()) != null) {
                    if (val.equals(lowerDomain)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    String newList = currentList + "," + lowerDomain;
                    this.setAttribute("crossdomain", newList);
                }
            }
        } catch(Exception e) {
            System.out.println("Error while adding domain" + e);
        }
    }

    /**
     * Retrieves the account attribute data based on the input key <b>key</b>.
     *
     * @param key Name of the account attribute value to be retrieved
     *
     * @return Value for the given <b>key</b>
     *
     * @throws OtpException Errors encountered while getting attributes
     */
    public String getAttribute(String key) throws OtpException {
        // A null key is rejected with code 38.
        if (key == null) {
            throw OtpErrors.createError(38);
        }
        // For ordinary keys, a locally set property shadows the stored attribute of the same key.
        if (!key.equals("amount") && !key.equals("currency") && !key.equals("challenge")) {
            String s = (String) this.properties.get(key);
            return s == null ? this.attributes.get(key) : s;
        }
        // amount, currency and challenge are computed from DeviceParams flags as "true"/"false".
        // For other parameter maps they are null.
        if (this.attributes instanceof DeviceParams) {
            DeviceParams dAttribs = (DeviceParams) this.attributes;
            return key.equals("amount") ? "" + dAttribs.isExtended() : (key.equals("currency") ? "" + dAttribs.isFlagUnset() :
                                                                        (key.equals("challenge") ? "" + true : null));
        }
        return null;
    }

    /**
     * Enumerates the keys of the locally set account properties.
     *
     * @return Enumeration with property keys
     */
    protected Enumeration attributeKeys() {
        return this.properties.keys();
    }

    /**
     * Retrieves the account key by combining user, organization and identifier
     *
     * @return key (account identifier)
     */
    public String getAccountKey() {
        // For example, user "Al", org null and identifier "Ex" give "al::ex".
        String user = this.user == null ? "" : this.user + "::";
        String org = this.org == null ? "" : this.org + "::";
        String name = this.identifier == null ? "" : this.identifier;
        return (user + org + name).toLowerCase();
    }

    /**
     * Fetches maximum allowable passcode length.
     *
     * @return max passcode length allowed.
     */
    public int getMaxPasscodeLength() {
        // A missing or non-numeric MPL_ and the value -1 both give 1. The value 0 is returned as
        // is, and generation then uses the fixed passcode.
        int number;
        try {
            number = Integer.parseInt(this.getAttribute("MPL_"));
        } catch(Exception e) {
            System.out.println("No MPL attrib set! ");
            return 1;
        }
        return number == -1 ? 1 : number;
    }

    /**
     * Serializes out the information into a string that is stored on the device
     *
     * @return serialized parameter values
     */
    protected String serialize() {
        // The public user, org and type fields are copied into the attribute map first, so their
        // current values are what gets serialized.
        this.attributes.put("USER", this.user);
        this.attributes.put("ORG_", this.org);
        this.attributes.put("TYPE", this.type);
        return this.attributes.serialize();
    }

    /**
     * Sets the value of a given account attribute
     *
     * @param key   Name of the account attribute to be set
     * @param value value of the attribute
     *
     * @throws OtpException Errors encountered while processing attribute value set
     */
    public void setAttribute(String key, String value) throws OtpException {
        // amount, currency, challenge and TITR can never be set. Other keys must pass the
        // reserved-name check and are stored in local properties, not the attribute map.
        if (!key.equals("amount") && !key.equals("currency") && !key.equals("challenge") && !key.equals("TITR")) {
            OtpAccount.validateAttribute(key);
            this.properties.put(key, value);
        } else {
            throw OtpErrors.createError(38);
        }
    }
}
