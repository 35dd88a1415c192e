package FenvoZa;

/** A parameter of a script call. */
public interface ParameterNode {
    Object evaluate(EvaluationContext context, OutputWriter out) throws Exception;
}
