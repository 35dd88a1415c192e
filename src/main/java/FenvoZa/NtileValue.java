package FenvoZa;

import java.util.List;

/** NTILE's bucket count over a window, and the bucket of each row of a partition. */
public class NtileValue extends WindowValue {
    private long buckets;
    private List<?> partitionKeys;
    private List<?> orderKeys;

    public NtileValue(long buckets) {
        this.buckets = buckets;
    }

    public void setBuckets(long buckets, List<?> partitionKeys, List<?> orderKeys) {
        this.buckets = buckets;
        this.partitionKeys = partitionKeys;
        this.orderKeys = orderKeys;
    }

    public List<?> getPartitionKeys() {
        return partitionKeys;
    }

    public List<?> getOrderKeys() {
        return orderKeys;
    }

    /**
     * The bucket (from 1) of the row at index (from 0) of a partition of rows rows: the first rows % buckets buckets
     * hold one row more.
     */
    public long bucketOf(long index, long rows) {
        long size = rows / buckets, big = rows % buckets * (size + 1);
        return index < big ? index / (size + 1) + 1 : rows % buckets + (index - big) / size + 1;
    }

    @Override
    public int getType() {
        return -5;
    }

    @Override
    public Object getValue() {
        return buckets;
    }
}
