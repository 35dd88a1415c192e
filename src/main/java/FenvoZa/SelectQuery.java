package FenvoZa;

import java.util.List;

/** The parts of a compiled SELECT that decide whether it may run on several threads. */
public interface SelectQuery {
    Object getTop();
    boolean isDistinct();
    boolean hasHaving();
    List<?> getOrderBy();
    List<?> getGroupBy();
    List<QueryColumn> getColumns();
}
