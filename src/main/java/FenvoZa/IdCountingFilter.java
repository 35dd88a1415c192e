/*
 * Counts how many elements in a parsed document have an id attribute equal to a chosen value, so
 * incorrectCount can report duplicates.
 */
package FenvoZa;

class IdCountingFilter extends XmlHandlerBase {
    private String id = "";
    private int count = 0;

    public IdCountingFilter(Object reader, Object parent) {
        super(reader, parent);
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean incorrectCount() {
        // True once the value has been seen at least twice; a single match is allowed.
        return count > 1;
    }

    @Override
    public void startElement(String uri, String localName, String qName, boolean empty) {
        super.startElement(uri, localName, qName, empty);

        for (int i = 0; i < getAttributes().size(); i++) {
            XmlAttribute attribute = ((XmlAttribute) getAttributes().get(i));
            String name = attribute.getName();
            if (StringUtil.sameText("id", name)
                || name.toLowerCase().endsWith(":id")) {
                if (StringUtil.sameText(id, attribute.getValue())) {
                    count++;
                }
            }
        }
    }
}
