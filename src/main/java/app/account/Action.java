/*
 * A single unit of work whose untyped result the caller casts.
 */
package app.account;

interface Action
{
     Object run();
}
