package FenvoZa;

/** Makes the FieldQuery of a select item from a query that knows its column. */
public class FieldQueryBuilder {
    private Selectable field;

    public FieldQueryBuilder forField(Selectable field) {
        this.field = field;
        return this;
    }

    public FieldQuery build(InternalQuery query) throws HttpException {
        Object column = query.findField(field);
        if (!(column instanceof FieldDef)) throw Messages.formatError("The column of [{0}] is not known.", field);
        return new FieldQuery(field, (FieldDef) column);
    }
}
