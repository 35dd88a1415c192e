package FenvoZa;

/** The compiled statement a query runs, with its parameters, rules, schema and server configuration. */
public interface CompileContext {
    ParameterList getParameters();
    RuleSet getRules();
    QuerySchema getSchema();
    Object getConfig();
    CompiledQuery getStatement();
}
