package FenvoZa;

import java.util.concurrent.Executor;

/** The threads a query's slices run on. */
public interface ThreadPool extends Executor {
}
