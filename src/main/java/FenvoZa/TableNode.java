package FenvoZa;

/**
 * A node of a FROM tree: a table (a TableReference) or a node built by a TreeRewriter, with the join that follows it
 * and, for a nested (parenthesised) node, its inner tree.
 */
public interface TableNode {
    String getName();

    /** The table this node stands for (null: a node that is no table). */
    default TableReference getReference() {
        return this instanceof TableReference ? (TableReference) this : null;
    }

    default TableNode getChild() {
        return null;
    }

    default boolean isNested() {
        return getChild() != null;
    }

    default JoinClause getJoin() {
        return null;
    }

    static Builder copyOf(TableNode node) {
        return new Builder(node.getName());
    }

    /** A node named like another, with its child and join set. */
    final class Node implements TableNode {
        private final String name;
        private final TableNode child;
        private final JoinClause join;

        Node(String name, TableNode child, JoinClause join) {
            this.name = name;
            this.child = child;
            this.join = join;
        }

        public String getName() {
            return name;
        }

        public TableNode getChild() {
            return child;
        }

        public JoinClause getJoin() {
            return join;
        }
    }

    final class Builder {
        private final String name;
        private TableNode child;
        private JoinClause join;

        Builder(String name) {
            this.name = name;
        }

        public Builder child(TableNode child) {
            this.child = child;
            return this;
        }

        public Builder join(JoinClause join) {
            this.join = join;
            return this;
        }

        public TableNode build() {
            return new Node(name, child, join);
        }
    }
}
