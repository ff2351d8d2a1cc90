/*
 * Two fixed lists of storage key names: nine account keys and two transaction keys.
 */
package app.error;

public class StorageKeys {
    public static final String[] accountKeys = {"ACCOUNTID", "ACCOUNTTYPE", "DEVICECREDPROFILE",
            "USERCREDPROFILE", "ORGNAME", "DISPLAYNAME", "SERVERURL", "DEVICECREDENTIAL", "USERCREDENTIAL"};
    public static final String[] transactionKeys = {"MODALITY", "STATUS"};
}
