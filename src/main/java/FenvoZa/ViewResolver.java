package FenvoZa;

/** The query of a view: its definition parsed. */
public class ViewResolver {
    public static QueryStatement getViewQuery(TableRef view) throws Exception {
        return (QueryStatement) QueryParser.parse(view.getViewText());
    }
}
