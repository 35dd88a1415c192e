/*
 * Chain link whose step runs a new StatementRunner over the stored context and passes the callback
 * to it.
 */
package FenvoZa;

final class ChainedStatement extends StatementChain {
    private ChainContext context;

    public ChainedStatement(StatementChain stmt, ChainContext context){
        super(stmt);
        this.context = context;
    }

    @Override
    protected void runStep(OperationCallback cb) throws Exception {
        new StatementRunner(context).run(cb);
    }

}
