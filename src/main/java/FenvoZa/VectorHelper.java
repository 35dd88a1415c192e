/*
 * Appends an item to the end of a Vector.
 */
package FenvoZa;

import java.util.Vector;

class VectorHelper {
    public static void append(Object item, Vector list) {
        list.addElement(item);
    }
}
