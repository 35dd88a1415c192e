package FenvoZa;

/** JsonDocument under the name DeleteRecords writes its request body with. */
public class RequestBody extends JsonDocument {
}
