/*
 * Empty cloneable base class of the XML tree nodes.
 */
package FenvoZa;

public class XmlItem implements Cloneable
{
}
