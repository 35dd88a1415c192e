package FenvoZa;

/** The response reader of a PollingResponseHandler. */
public interface PollSettings extends ResponseOptions {
}
