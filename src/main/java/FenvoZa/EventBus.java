package FenvoZa;

/** The event bus of the server context. */
public interface EventBus {
}
