package FenvoZa;

import java.util.concurrent.Callable;

/** Runs a step on a connection and leaves the connection idle after it. */
final class ConnectionGuard {
    private ConnectionGuard() {
    }

    static <T> T execute(ConnectionHandle connection, Callable<T> step) throws Exception {
        try {
            return step.call();
        } finally {
            connection.setStatus(null, ConnectionStatus.IDLE);
        }
    }
}
