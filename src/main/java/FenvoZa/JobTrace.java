package FenvoZa;

/** The page of a bulk query that an export runs for; newJob() is the job the export's rows go to. */
public class JobTrace
{
    private final QueryJob source;
    private QueryJob job;

    public JobTrace(QueryJob source)
    {
        this.source = source;
    }

    /** A job for the same statement, token and state, with a session of its own. */
    public QueryJob newJob() throws HttpException
    {
        MarketoContext connection = (MarketoContext) source.getConfig();
        SqlStatement statement = source.getDataContext().getTableInfo();
        job = new QueryJob(connection, statement, SelectOperation.loadColumns(connection, statement.getTableName()),
                source.getContinuationToken());
        job.setState(source.getState());
        return job;
    }

    public QueryJob getJob()
    {
        return job;
    }
}
