package FenvoZa;

/** A REST URL being built (RequestParams) whose path and param calls chain as RestRequest. */
public class RestRequest extends RequestParams
{
    public RestRequest(String base)
    {
        super(base);
    }

    @Override
    public RestRequest path(String[] segments)
    {
        super.path(segments);
        return this;
    }

    /** A query parameter; one without a value is left out. */
    public RestRequest param(String name, String value)
    {
        put(name, value);
        return this;
    }
}
