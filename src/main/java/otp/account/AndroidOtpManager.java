/*
 * Configures the OTP manager for Android: it sets the process-wide log and crypto facades, then
 * plugs a SQLite account store and an Android ID key source into the base manager.
 */
package otp.account;

import android.content.Context;

import app.account.AndroidIdKeySource;
import app.account.SqliteAccountStore;
import app.config.ConfigHolder;
import app.core.crypto.CryptoFacade;
import app.core.crypto.provider.DefaultCryptoProvider;
import app.core.log.AndroidLogSink;
import app.core.log.LogFacade;

public class AndroidOtpManager extends OtpManager {
    private SqliteAccountStore store;

    private void registerCallback(ConfigHolder holder) {
    }

    public AndroidOtpManager(Context context) {

        // The base constructor has already run and logged before this sink is installed.
        LogFacade.setSink(new AndroidLogSink("ArcotOTP"));
        CryptoFacade.setProvider(new DefaultCryptoProvider());

        this.store = new SqliteAccountStore(context);
        this.setStore(this.store);
        this.setDeviceLock(new AndroidIdKeySource(context));
        this.registerCallback(new ConfigHolder(this));
    }
}
