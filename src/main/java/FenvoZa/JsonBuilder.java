package FenvoZa;

/** JsonDocument under the name QueryFilterBuilder and ExportJobRequest call. */
public class JsonBuilder extends RequestBody {
}
