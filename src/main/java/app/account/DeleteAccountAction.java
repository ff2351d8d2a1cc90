/*
 * Deletes the accounts row with a matching id and returns the count as an Integer, which
 * SqliteAccountStore.deleteAccount checks for zero.
 */
package app.account;

final class DeleteAccountAction implements Action
{
    private SqliteAccountStore store;
    private String id;

    DeleteAccountAction(SqliteAccountStore store, String id)
    {
        this.store = store;
        this.id = id;
    }

    @Override
    public final Object run()
    {
        // delete() returns the number of affected rows
        return store.db.delete("accounts", "id=?", new String[] {id});
    }
}
