package FenvoZa;

import java.util.HashMap;

/** The session under the names StoredProcedure calls; e() is the output, which is the session itself. */
public class qse extends OperationContext {
    public qse(qwb connection, PropertyBag arguments, PropertyBag options) {
        super(connection, arguments, options);
    }

    public qse e() {
        return this;
    }

    /** Turns the output on or off. */
    public void a(boolean on) {
        outputOn = on;
    }

    /** Starts the output row over with these values. */
    public void a(HashMap values) {
        setOutputs(values);
    }

    public void a(String name, String value, int index) {
        output.setAt(name, value, index);
    }

    /** The number of values of an output. */
    public int b(String name) {
        return output.getCount(name);
    }

    /** A parameter's value. */
    public String c(String name) {
        return arguments.get(name);
    }

    /** The parameters, as nef reads them. */
    public PropertyBag c() {
        return arguments;
    }

    public void b(String name, String value) {
        setOutput(name, value);
    }

    /** Finishes the output row. */
    public void f() {
        commit();
    }

    /** The parameters. */
    public PropertyBag getParameters() {
        return a();
    }

    /** The current parameters. */
    public PropertyBag a() {
        return arguments;
    }
}
