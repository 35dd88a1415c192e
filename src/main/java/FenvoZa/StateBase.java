/*
 * Abstract base that requires each subclass to supply its own reset.
 */
package FenvoZa;

abstract class StateBase {

    public abstract void reset();
}
