package FenvoZa;

/** Function names the engine reserves: EXISTS and the aggregates, which need every row of their query. */
final class FunctionNames {
    private FunctionNames() {
    }

    static boolean isReserved(String name) {
        return name.equalsIgnoreCase("EXISTS") || new SqlCall(name, new NodeList<>()).isAggregate();
    }
}
