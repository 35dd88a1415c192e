/*
 * Declares an empty package-private interface with no members.
 */
package FenvoZa;

interface Marker {}
