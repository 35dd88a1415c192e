package FenvoZa;

/** A tree node. */
class NodeBase implements Cloneable {
    @Override
    public Object clone() {
        try {
            // A shallow copy: fields and child nodes are shared with the original. The catch
            // cannot run, since NodeBase is Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
