package FenvoZa;

/** The evaluation context under another name. */
public interface EvalContext extends EvaluationContext {
}
