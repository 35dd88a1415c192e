/*
 * A fluent Builder collects the operation, header flag and lists. build then hands them to
 * RowChange's constructor, with the second, fourth and seventh arguments fixed at true, 0 and
 * null.
 */
package FenvoZa;

import java.util.List;

/** RowChange made with a builder, under the name InsertOperation uses; a row's columns default to its values. */
public class CsvRow extends RowChange {
    /** The operations of a row (RowChange.Operation). */
    public interface Kind {
        /**
         * These let callers write CsvRow.Kind.INSERT; they are the same RowChange.Operation
         * constants.
         */
        RowChange.Operation INSERT = RowChange.Operation.INSERT;
        RowChange.Operation UPDATE = RowChange.Operation.UPDATE;
        RowChange.Operation DELETE = RowChange.Operation.DELETE;
    }

    private CsvRow(Builder b) {
        // The column list is chosen here, before the super call, because the constructor can't run
        // statements first.
        super(b.kind, true, b.header, 0, b.columns != null ? b.columns : b.values, b.values, null);
    }

    public static class Builder {
        /**
         * The kind is INSERT unless kind() is called. Each setter returns the builder so calls
         * chain, and each build call makes a new row from the fields as they are then.
         */
        private RowChange.Operation kind = RowChange.Operation.INSERT;
        private boolean header;
        private List<String> columns;
        private List<String> values;

        public static Builder create() {
            return new Builder();
        }

        public Builder kind(RowChange.Operation kind) {
            this.kind = kind;
            return this;
        }

        public Builder header(boolean header) {
            this.header = header;
            return this;
        }

        public Builder columns(List<String> columns) {
            this.columns = columns;
            return this;
        }

        public Builder values(List<String> values) {
            this.values = values;
            return this;
        }

        public CsvRow build() {
            return new CsvRow(this);
        }
    }
}
