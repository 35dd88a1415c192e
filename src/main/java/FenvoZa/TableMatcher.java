package FenvoZa;

/** The system tables, served by SystemQueryExecutor: those of schema INFORMATION_SCHEMA or mysql. */
final class TableMatcher {
	static boolean matches(String catalog, String schema, String name) {
		return "INFORMATION_SCHEMA".equalsIgnoreCase(schema) || "mysql".equalsIgnoreCase(schema);
	}
}
