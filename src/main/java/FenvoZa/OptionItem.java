/*
 * Describes one command-line option; its fields are set once in the constructor and only read
 * afterwards.
 */
package FenvoZa;

/** A command-line option: short name, long name, argument and description. */
public class OptionItem
{
    private String shortName;
    private String longName;
    private String argumentName;
    private String description;

    /** argumentName null: no argument; "": an argument without a name. */
    public OptionItem(String shortName, String longName, String argumentName, String description)
    {
        this.shortName = shortName;
        this.longName = longName;
        this.argumentName = argumentName;
        this.description = description;
    }

    public String getShortName()
    {
        return shortName;
    }

    public String getLongName()
    {
        return longName;
    }

    public boolean hasLongName()
    {
        return longName != null;
    }

    public boolean hasArgument()
    {
        return argumentName != null;
    }

    /**
     * An empty argumentName makes hasArgument true but this false, so only a named argument
     * passes.
     */
    public boolean hasArgumentName()
    {
        return argumentName != null && argumentName.length() > 0;
    }

    public String getArgumentName()
    {
        return argumentName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getSortKey()
    {
        // Falls back to the long name when there is no short one, so an option with neither has a
        // null key.
        return shortName != null ? shortName : longName;
    }
}
