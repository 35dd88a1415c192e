/*
 * Lets XML text arrive in pieces. characters() buffers it, and processInput() reparses the whole
 * buffer with a StAX reader. It skips the element events already handed on and calls startElement
 * and endElement for the new ones. Input that stops mid-document is kept for the next call. After
 * each pass the buffer is cut back to the root start tag plus the text after the last closed child
 * of the root, so later passes read less text. Subclasses override the two hooks and read getText,
 * getAttributes and getAttribute from inside them.
 */
package FenvoZa;

import java.io.StringReader;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Push XML parser: text is fed in pieces with characters(), processInput() hands
 * every element completed so far to startElement/endElement. The tokenizing is
 * done by javax.xml.stream over the text buffered since the last top-level element.
 */
class XmlHandlerBase {
    /**
     * When true, a stream error inside the buffered text is swallowed instead of being thrown as
     * invalid data.
     */
    protected boolean lenientMode = false;
    /**
     * Copied into the reader's SUPPORT_DTD property on every processInput pass.
     */
    private boolean validate = true;
    private StringBuilder buf = new StringBuilder();
    private String head; // text up to the end of the root start tag
    private int delivered; // element events already handed on for buf
    /**
     * Set by characters() when the new text holds a '>', since only then can another tag have been
     * completed; processInput does nothing while it is false.
     */
    private boolean pending;
    /**
     * Set once the reader gets through the whole buffer without an error; parse() refuses the
     * document without it.
     */
    private boolean complete;
    /**
     * Stored by reportError and thrown after the next event that is handed on.
     */
    private Exception error;
    /**
     * Reused for every start tag, cleared and refilled, so a caller that keeps it past the next
     * start tag must copy it.
     */
    private Vector attributes = new Vector();
    private String text = "";
    private final XMLInputFactory factory = XMLInputFactory.newInstance();

    public XmlHandlerBase(Object source, Object options) {
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void characters(String s) throws ProtocolException {
        buf.append(s);
        pending |= s.indexOf('>') >= 0;
    }

    /**
     * Clears the buffer and the parse position so that the next text is read as a new document;
     * lenientMode, validate, text and attributes keep their values.
     */
    public void reset() {
        buf.setLength(0);
        head = null;
        delivered = 0;
        pending = complete = false;
        error = null;
    }

    /** Parses a whole document. */
    public void parse(String xml) throws ProtocolException {
        reset();
        characters(xml);
        processInput();
        // Text with no '>' at all is never parsed, so it also ends here as incomplete.
        if (!complete)
            throw new ProtocolException(603, "XML data is incomplete.");
    }

    public void processInput() throws ProtocolException {
        if (!pending)
            return;
        pending = false;
        String s = buf.toString();
        // events counts element events in this pass and depth tracks nesting; cut and atCut hold
        // the offset and event count at the end of the last closed child of the root; lastStart is
        // the offset of the latest start tag, used to spot empty elements.
        int events = 0, depth = 0, cut = -1, atCut = 0, lastStart = -1;
        StringBuilder t = new StringBuilder();
        try {
            XMLInputFactory f = factory;
            // Set on every pass because the factory is shared and validate may have changed since;
            // external entities are never resolved.
            f.setProperty(XMLInputFactory.SUPPORT_DTD, validate);
            f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader r = f.createXMLStreamReader(new StringReader(s));
            while (r.hasNext()) {
                int e = r.next();
                // Text, CDATA included, gathers in t until the next start tag clears it.
                if (e == XMLStreamReader.CHARACTERS || e == XMLStreamReader.CDATA) {
                    t.append(r.getText());
                    continue;
                }
                if (e != XMLStreamReader.START_ELEMENT && e != XMLStreamReader.END_ELEMENT)
                    continue;
                // Clamped so that head can never be cut past the end of the buffered text.
                int off = Math.min(r.getLocation().getCharacterOffset(), s.length());
                String p = r.getPrefix(), ns = r.getNamespaceURI(), ln = r.getLocalName();
                String qn = p == null || p.isEmpty() ? ln : p + ":" + ln;
                boolean start = e == XMLStreamReader.START_ELEMENT;
                events++;
                if (start)
                    depth++;
                else if (--depth == 1) {
                    cut = off;
                    atCut = events;
                }
                // Events already delivered by an earlier pass are replayed silently, only to keep
                // t and lastStart in step with the text.
                if (events <= delivered) {
                    if (start)
                        t.setLength(0);
                    lastStart = start ? off : -1;
                    continue;
                }
                delivered++;
                if (start) {
                    // The root start tag: everything before the reader's offset here, prolog
                    // included, is kept as head to begin the trimmed buffer.
                    if (depth == 1 && head == null)
                        head = s.substring(0, off);
                    attributes.clear();
                    for (int i = 0; i < r.getAttributeCount(); i++) {
                        String ap = r.getAttributePrefix(i), an = r.getAttributeLocalName(i);
                        attributes.add(new XmlAttribute(ap == null || ap.isEmpty() ? an : ap + ":" + an,
                                r.getAttributeValue(i)));
                    }
                    t.setLength(0);
                    // The last argument tells whether the element has any attributes.
                    startElement(ns == null ? "" : ns, ln, qn, !attributes.isEmpty());
                    lastStart = off;
                } else {
                    text = t.toString();
                    // The last argument is true when the end is reported at the same offset as the
                    // start just before it, with no element in between, such as a self-closing
                    // tag.
                    endElement(ns == null ? "" : ns, ln, qn, off == lastStart);
                    lastStart = -1;
                }
                // An error that a hook stored through reportError stops the pass here; one that is
                // not a ProtocolException is wrapped in one.
                if (error != null)
                    throw error instanceof ProtocolException ? (ProtocolException) error : new ProtocolException(error);
            }
            complete = true;
        } catch (XMLStreamException x) {
            int off = x.getLocation() == null ? -1 : x.getLocation().getCharacterOffset();
            // An error inside the buffered text means invalid data. One at or past its end, or
            // with no location, means the text merely stops, so the pass ends and waits for more.
            // With lenientMode on, both kinds are swallowed and complete stays false.
            if (off >= 0 && off < s.length() && !lenientMode)
                throw new ProtocolException(x, 603, "XML data is invalid: " + x.getMessage());
        }
        // keep only the root start tag and what follows the last complete top-level element
        if (cut > 0 && head != null && !complete) {
            // Example: root <r>, then <a/> closed as events 2 and 3 (atCut 3), then <b> opened as
            // event 4 before the text ran out. The buffer becomes head plus the text after </a>,
            // and delivered = 1 + 4 - 3 = 2, so the next pass skips the root start and <b>.
            buf.replace(0, cut, head);
            delivered = 1 + events - atCut;
        }
    }

    /**
     * Called for each new start tag while getAttributes holds that tag's attributes; it does
     * nothing here.
     */
    public void startElement(String namespace, String localName, String qualifiedName, boolean flag) {
    }

    /**
     * Called for each new end tag; getText then holds the text since the latest start tag, which
     * for an element with children begins at its last child's start.
     */
    public void endElement(String namespace, String localName, String qualifiedName, boolean flag) {
    }

    /**
     * Stores an error for processInput to throw once the current hook returns.
     */
    public void reportError(Exception e) {
        error = e;
    }

    /** Text of the element that has just closed. */
    public String getText() {
        return text;
    }

    /** Attributes of the element that has just opened. */
    public Vector getAttributes() {
        return attributes;
    }

    /**
     * Returns the value of the first attribute of the current start tag whose qualified name
     * matches exactly, or null.
     */
    public String getAttribute(String name) {
        for (Object o : attributes) {
            XmlAttribute a = (XmlAttribute) o;
            if (a.getName().equals(name))
                return a.getValue();
        }
        return null;
    }
}
