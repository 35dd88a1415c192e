package FenvoZa;

/** Told of each record a JsonRecordReader maps; the record is the serializer's current one. */
public interface RecordCallback {
   void onRecord(JsonSerializer json) throws HttpException;
}
