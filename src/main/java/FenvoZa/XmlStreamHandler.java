/*
 * Splits an XML stream into its opening, each top-level child, and its close, by tracking element
 * depth. Every character is copied into a buffer while being fed to the parser one at a time. When
 * the root opens, a depth-1 element closes, or the root closes, the raw text buffered since the
 * previous event goes to the listener. Without a listener, nothing is buffered and depth is not
 * tracked.
 */
package FenvoZa;

/**
 * XML handler for an XMPP stream: checks that the root element is the
 * stream element and hands the buffered raw text to the stream listener.
 */
class XmlStreamHandler extends XmlHandlerBase {
    private StreamListener streamHandler = null;
    private int depth = 0;
    private StringBuffer savebuf = null;


    public XmlStreamHandler(StreamListener streamh, Object source) {
        super(null, source);
        setValidate(false);
        streamHandler = streamh;
        if(streamHandler != null)
            savebuf = new StringBuffer();
    }

    @Override
    public void characters(String s)
        throws ProtocolException
    {
        if(s == null || s.length() == 0)
            return;
        // Feeding one character at a time and processing after each means element callbacks fire
        // while the buffer ends at the character just read.
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(savebuf != null)
                savebuf.append(c);
            super.characters(StringUtil.substring(s, i, i + 1));
            processInput();
        }

    }

    @Override
    public void reset()
    {
        // Clearing depth and the buffer lets a new stream start again as a root element.
        depth = 0;
        if(savebuf != null)
            savebuf.setLength(0);
        super.reset();
    }

    /**
     * Returns the buffered text and empties the buffer, so each event receives only the text that
     * arrived since the previous one.
     */
    private String takeBuffer()
    {
        String s = savebuf.toString();
        savebuf.setLength(0);
        return s;
    }

    @Override
    public void startElement(String ns, String ln, String qname, boolean hasAttrs)
    {
        if(streamHandler != null)
        {
            if(depth == 0)
            {
                if(!ln.equalsIgnoreCase("stream") || !ns.equalsIgnoreCase("http://etherx.jabber.org/streams") ) {
                    String emsg = "XML data is invalid: expected \"stream\" open tag but found \"" + ln + "\".";
                    // A wrong root name or namespace is reported as an error, but the start is
                    // still delivered and depth still rises.
                    reportError(new ProtocolException(603, emsg));
                }
                streamHandler.onStreamStart(takeBuffer());
            }

            depth++;
        }
    }

    @Override
    public void endElement(String ns, String ln, String qname, boolean hasAttrs)
    {
        if(streamHandler != null)
        {
            // Depth back at 0 means the root closed; depth 1 means a direct child of the root
            // closed. For <stream><message>…</message>, closing message drops depth from 2 to 1,
            // and onElement gets the message text.
            depth--;
            if(depth == 0)
            {
                if(!ln.equalsIgnoreCase("stream") || !ns.equalsIgnoreCase("http://etherx.jabber.org/streams") )
                {
                    String emsg = "XML data is invalid: expected \"stream\" close tag but found \"" + ln + "\".";
                    reportError(new ProtocolException(603, emsg));
                    if ( lenientMode && ln.equalsIgnoreCase("stream:stream") ) {
                        // in lenient mode a "stream:stream" close tag clears the error again
                        reportError((Exception) null);
                    }
                }

                streamHandler.onStreamEnd(takeBuffer());
            }
            else
            if(depth == 1)
            {
                streamHandler.onElement(takeBuffer());
            }
        }

    }
}
