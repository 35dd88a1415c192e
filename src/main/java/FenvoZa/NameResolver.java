package FenvoZa;

import java.util.List;

public interface NameResolver {
    public List<String> getNames();

    public String resolve(String host) throws Exception;
}
