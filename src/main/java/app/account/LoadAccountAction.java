/*
 * Queries the accounts row with the given id and parses its data column into an OtpAccount with
 * AccountProtocol.parseAccountUri. Returns null when no row matches.
 */
package app.account;

import android.database.Cursor;
import otp.account.AccountProtocol;
import otp.account.OtpAccount;

final class LoadAccountAction implements Action
{
    private SqliteAccountStore store;
    private String key;

    LoadAccountAction(SqliteAccountStore store, String key)
    {
        this.store = store;
        this.key = key;
    }

    @Override
    public final Object run()
    {
        Cursor cur = null;
        OtpAccount account = null;
        try
        {
            cur = store.db.query("accounts", SqliteAccountStore.columns, "id=?", new String[] {key}, null, null, null);
            // Only the first row is read, and the UNIQUE id means at most one row exists.
            if (cur.moveToFirst())
            {
                account = AccountProtocol.parseAccountUri(cur.getString(cur.getColumnIndexOrThrow(SqliteAccountStore.columns[1])));
            }
        } 
        finally
        {
            // The cursor is closed even when parsing throws. It stays null only if query itself
            // threw.
            if (cur != null)
            {
                cur.close();
            }
        }
        return account;
    }
}
