/*
 * A name and value attribute of an XML element, kept as a Header.
 */
package FenvoZa;

class XmlAttribute extends Header {
    public XmlAttribute(String name, String value) {
        super(name, value);
    }
}
