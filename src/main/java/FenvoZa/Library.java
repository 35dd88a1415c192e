/*
 * Stores script elements under their name plus "#" plus their type, case-insensitively, so one
 * name can hold one element per type. find builds the same key to look an element up. Registered
 * libraries are looked up by name alone.
 */
package FenvoZa;

import java.util.Map;
import java.util.TreeMap;

/** A script library: its symbols, and the libraries it can import by name (the registry). */
public class Library {
    private final Map<String, Library> libraries = new TreeMap<String, Library>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ScriptElement> elements = new TreeMap<String, ScriptElement>(
            String.CASE_INSENSITIVE_ORDER);

    public Library addLibrary(String name, Library library) {
        libraries.put(name, library);
        return library;
    }

    public Library getLibrary(String name) {
        return libraries.get(name);
    }

    public Library add(ScriptElement element) {
        // A second element with the same name and type replaces the first.
        elements.put(element.getName() + "#" + element.getType(), element);
        return this;
    }

    public ScriptElement find(String identifier, int type) throws HttpException {
        return elements.get(identifier + "#" + type);
    }
}
