package FenvoZa;

/** A script variable: its name and value. */
public class ScriptVariable {
	public final String name;
	public final Object value;

	public ScriptVariable(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
