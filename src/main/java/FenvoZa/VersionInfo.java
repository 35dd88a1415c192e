/*
 * XML node that holds version and edition strings and joins them as version-edition. findChild
 * walks a slash-separated path down from this node, matching each step first by local name and
 * then by full node name. It returns the node only when its type is 1.
 */
package FenvoZa;

public class VersionInfo extends XmlNode {
	private String label = "";

	private String version = "";

	private String edition = "";

	public VersionInfo() {
		super.setNodeType(0);
	}

	public String getFullVersion() {
		// Both fields start empty, so by default this returns "-".
		return version + '-' + edition;
	}

	public String getEdition() {
		return edition;
	}

	public String getVersion() {
		return version;
	}

	public XmlElement findChild(String xPath) {
		XmlNode node = findNode(this, xPath);

		if (node == null || node.getNodeType() != 1)
			return null;
		return (XmlElement) node;
	}

	private static String stripLeadingSlash(String xPath) {
		if (xPath.startsWith("/"))
			xPath = xPath.substring(1);
		return xPath;
	}

	private static XmlNode findNode(XmlNode root, String xPath) {
		xPath = stripLeadingSlash(xPath);

		String nodeName = xPath;
		String tail = null;
		int pos = nodeName.indexOf('/');
		// Only one leading slash is removed at each level; a path such as a/b/c splits into a and
		// b/c, and b/c is searched below the match.
		if (pos > 0) {
			nodeName = nodeName.substring(0, pos);
			tail = xPath.substring(pos + 1);
		}

		XmlNode node = null;

		for (int z = 0; z < root.getChildCount(); ++z) {
			node = root.getChild(z);
			if (nodeName.equals(node.getLocalName()))
				break;
			else
				node = null;
		}

		// Full node names are tried only when no child matched by local name; in both passes the
		// first match wins.
		if (node == null) {
			for (int z = 0; z < root.getChildCount(); ++z) {
				node = root.getChild(z);
				if (nodeName.equals(node.getNodeName()))
					break;
				else
					node = null;
			}
		}

		if (node == null)
			return null;

		if (tail == null)
			return node;

		return findNode(node, tail);
	}
}
