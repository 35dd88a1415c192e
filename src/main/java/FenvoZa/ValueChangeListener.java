/*
 * A single callback that receives the source object of a change.
 */
package FenvoZa;

interface ValueChangeListener {
    void valueChanged(Object source);
}
