package FenvoZa;

/** The error builder under the name UrlTemplate calls. */
public interface MessageBuilder {
   class Builder extends ErrorDetails.Builder {
   }
}
