/*
 * Unit of database work that runTask invokes, returning its result untyped.
 */
package accounts.store;

interface DbTask {
	Object run();
}
