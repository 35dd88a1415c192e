/*
 * Registers imports under a prefix and looks up script elements by identifier and type.
 */
package FenvoZa;

import java.util.List;

public interface NameResolver {
    public void addImport(String library, String identifier, String prefix) throws HttpException;

    public ScriptElement resolve(String identifier, int type) throws HttpException;
}
