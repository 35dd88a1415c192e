package FenvoZa;

final class ChainedStatement extends voc {
    private vnb context;

    public ChainedStatement(voc stmt, vnb context){
        super(stmt);
        this.context = context;
    }

    @Override
    protected void a(OperationCallback cb) throws Exception {
        new ghc(context).a(cb);
    }

}
