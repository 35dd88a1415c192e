package FenvoZa;

/** JsonBuilder under the name BulkJobOperation builds its request bodies with. */
public class JsonPayloadBuilder extends JsonBuilder {
}
