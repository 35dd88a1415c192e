package FenvoZa;

import java.net.URI;

/** The parts of a URL. */
public class UrlInfo {
    private final URI uri;

    public UrlInfo(String url) throws Exception {
        this.uri = new URI(url);
    }

    /** The host name. */
    public String getDomain() {
        return uri.getHost();
    }
}
