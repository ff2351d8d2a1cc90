/*
 * Creates one OTP manager and one AccountDatabase on first init, links them, and hands both out
 * through a static instance. getInstance returns null until init has run; later init calls keep
 * the first objects.
 */
package accounts.store;

import android.content.Context;

import app.account.AccountStore;

import otp.account.AndroidOtpManager;

/**
 * Locator for services and data stores for OTP accounts
 */
public class AccountServiceLocator {

    private static AccountServiceLocator instance;
    private static AccountStore dataStore;
    private AndroidOtpManager service;

    public static AccountServiceLocator getInstance() {
        return instance;
    }
    
    public static void init(Context context) {
    	if (instance == null) {
       	 	instance = new AccountServiceLocator();
       	 	AndroidOtpManager otpMgr = new AndroidOtpManager(context);
       	 	// The same store is given to the manager, so the service and AccountFacade share one
       	 	// database.
       	 	dataStore = new AccountDatabase(context);
       		otpMgr.setStore(dataStore);
       		instance.setService(otpMgr);
    	}
    }
    
    public AccountDatabase getAccountDatabase() {
    	// The cast holds because init assigns only an AccountDatabase.
    	return (AccountDatabase) dataStore;
    }

    public AndroidOtpManager getService() {
        return service;
    }

    public AccountStore getDataStore() {
        return dataStore;
    }

    public void setService(AndroidOtpManager serv) {
        service = serv;
    }
}
