/*
 * An empty class with no members and no state.
 */
package FenvoZa;

class SessionContext {
}
