/*
 * Upserts an account. It stores the account key as id and the AccountProtocol serialization as
 * data. It inserts when loadAccount finds nothing for that key and updates the existing row
 * otherwise.
 */
package app.account;

import android.content.ContentValues;
import otp.account.AccountProtocol;
import otp.account.OtpAccount;

final class SaveAccountAction implements Action
{
    private SqliteAccountStore store;
    private OtpAccount account;

    SaveAccountAction(SqliteAccountStore store, OtpAccount account)
    {
        this.store = store;
        this.account = account;
    }

    @Override
    public final Object run()
    {
        String key = account.getAccountKey();
        String uri = AccountProtocol.serializeAccount(account);

        ContentValues values = new ContentValues(SqliteAccountStore.columns.length);
        values.put(SqliteAccountStore.columns[0], key);     // id
        values.put(SqliteAccountStore.columns[1], uri); 

        if (store.loadAccount(key) == null)
        {
            store.db.insert("accounts", null, values);
        }
        else
        {
            store.db.update("accounts", values, "id=?", new String[]{key});
        }

        // Always returns null; saveAccount ignores the result.
        return null;
    }
}
