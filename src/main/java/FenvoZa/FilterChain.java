/*
 * Declares an empty package-private class with no members.
 */
package FenvoZa;

class FilterChain {
}
