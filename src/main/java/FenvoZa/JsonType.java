package FenvoZa;

/** JsonValueType under the name InsertOperation uses. */
public class JsonType extends JsonValueType {
}
