package FenvoZa;

public interface SchemaLookup extends MetadataSource {
   ObjectDescriptor findObject(String catalog, String schema, String table) throws Exception;

   FieldDef[] describeFields(String catalog, String schema, String table) throws Exception;
}
