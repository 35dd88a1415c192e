package FenvoZa;

import java.util.List;

/**
 * JsonPathReader under the names ActivityAttributesParser calls. A path ending in "[]" selects the elements of an
 * array, and nothing when the node is not an array.
 */
public class JsonReader extends JsonPathReader
{
    private String text;
    private Object root;

    public void setStrict(boolean strict)
    {
        setLenient(!strict);
    }

    public void config(String options)
    {
        setOptions(options);
    }

    @Override
    public void setInput(String input)
    {
        super.setInput(input);
        text = input;
    }

    @Override
    public void parse() throws HttpException
    {
        super.parse();
        root = PlatformUtils.isBlank(text) ? null : read(text);
    }

    public void setPath(String path)
    {
        boolean elements = path.endsWith("[]");
        String p = elements ? path.substring(0, path.length() - 2) : path;
        selectPath(elements && !(find(root, p) instanceof List) ? p + "/[0]" : p);
    }
}
