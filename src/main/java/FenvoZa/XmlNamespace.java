/*
 * Stores one namespace binding of a prefix to a URI, plus a dirty flag, renders it as an xmlns
 * attribute and matches it against prefix strings.
 */
package FenvoZa;

public class XmlNamespace extends XmlItem
{

    private String prefix = "";

    private String uri = "";

    /**
     * Starts false and changes only through setDirty.
     */
    private boolean dirty = false;

    public XmlNamespace()
    {
        this("", "");
    }

    public XmlNamespace(String aPrefix, String aUri)
    {
        prefix = aPrefix;
        uri = aUri;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getUri()
    {
        return uri;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    @Override
    public boolean equals(Object x)
    {
        // A string argument is tested against the prefix, and both branches reduce to exact
        // equality, so "a:b" matches only the prefix "a:b".
        if (x instanceof String)
        {
            String s = (String) x;
            if (s.indexOf(":") > 0)
                return (uri + ":" + s).equals(uri + ":" + prefix);
            return s.equals(prefix);
        }
        else
        {
            return super.equals(x);
        }
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("xmlns");
        // An empty prefix yields the default declaration xmlns="u", while the prefix "x" yields
        // xmlns:x="u".
        if (!prefix.equals(""))
        {
            sb.append(":" + prefix);
        }
        sb.append("=\"" + uri + "\"");
        return sb.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Unlike equals, this compares through StringUtil.sameText.
     */
    public boolean matchesPrefix(String aPrefix)
    {
        return StringUtil.sameText(prefix, aPrefix);
    }
}
