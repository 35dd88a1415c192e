package FenvoZa;

/** A parameter naming a script variable; its value is the variable's. */
public class VariableParameter implements ParameterNode {
    private final String name;

    public VariableParameter(String name) {
        this.name = name;
    }

    public String getVariableName() {
        return name;
    }

    @Override
    public Object evaluate(EvaluationContext context, OutputWriter out) {
        return context.getVariable(name);
    }
}
