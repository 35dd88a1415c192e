/*
 * A tree of XML nodes. load() streams a document through XmlHandlerBase, and a stack of open nodes
 * turns each start tag into a child element of the node on top, then pops it at the matching end
 * tag.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/** A node of a small XML tree: 0 = document, 1 = element. */
public class XmlNode extends XmlItem {
	/**
	 * Zero unless set, so a node made with the no-argument constructor counts as a document.
	 */
	private int nodeType;
	private String nodeName;
	private String localName;
	private List<XmlNode> children = new ArrayList<XmlNode>();

	public XmlNode() {
	}

	XmlNode(String nodeName, String localName) {
		this.nodeName = nodeName;
		this.localName = localName;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public int getNodeType() {
		return nodeType;
	}

	public int getChildCount() {
		return children.size();
	}

	public XmlNode getChild(int i) {
		return children.get(i);
	}

	public String getLocalName() {
		return localName;
	}

	public String getNodeName() {
		return nodeName;
	}

	/** Adds the elements of an XML document below this node. */
	public void load(String xml) {
		// Stack of open nodes; this node stays at the bottom, so top-level elements become its
		// children.
		final List<XmlNode> open = new ArrayList<XmlNode>();
		open.add(this);
		new XmlHandlerBase(null, null) {
			@Override
			public void startElement(String ns, String ln, String qn, boolean attrs) {
				XmlNode e = new XmlElement(qn, ln);
				open.get(open.size() - 1).children.add(e);
				open.add(e);
			}

			@Override
			public void endElement(String ns, String ln, String qn, boolean empty) {
				open.remove(open.size() - 1);
			}
		}.parse(xml);
	}
}
