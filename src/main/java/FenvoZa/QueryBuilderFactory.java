package FenvoZa;

public interface QueryBuilderFactory
{
	QueryBuilder create(SqlStatement s, TableMap tableMap, SourceMetadata meta) throws HttpException;
}
