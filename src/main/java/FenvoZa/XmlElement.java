/*
 * An element node of the XML tree, given node type 1.
 */
package FenvoZa;

public class XmlElement extends XmlNode {
	public XmlElement(String nodeName, String localName) {
		super(nodeName, localName);
		setNodeType(1);
	}
}
