package FenvoZa;

import java.util.List;

/** The OVER clause of a window function: PARTITION BY and ORDER BY keys, and whether it has a frame. */
public class WindowSpec {
    private final List<?> partitionKeys;
    private final List<?> orderKeys;
    private final boolean frame;

    public WindowSpec(List<?> partitionKeys, List<?> orderKeys, boolean frame) {
        this.partitionKeys = partitionKeys;
        this.orderKeys = orderKeys;
        this.frame = frame;
    }

    public List<?> getPartitionKeys() {
        return partitionKeys;
    }

    public List<?> getOrderKeys() {
        return orderKeys;
    }

    public boolean hasFrame() {
        return frame;
    }
}
