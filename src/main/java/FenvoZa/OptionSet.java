package FenvoZa;

import java.util.Vector;

/** The options of a command line. */
public class OptionSet
{
    private Vector options = new Vector();

    public OptionSet add(OptionItem item)
    {
        options.add(item);
        return this;
    }

    public Vector getOptions()
    {
        return options;
    }
}
