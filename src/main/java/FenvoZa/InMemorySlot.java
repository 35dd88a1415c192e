package FenvoZa;

/** A stored slot whose values always stay in memory. */
public class InMemorySlot extends StoredSlot {
    @Override
    public void init(Object first, Object second, QueryContext context) throws Exception {
        super.init(first, second, null);
    }
}
