package FenvoZa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * StoredProcedure is the base class for classes intended to be
 * executed as stored procedures.
 */
public abstract class StoredProcedure implements OperationHandler {

    /**
     * The request object.
     */
    protected final ProcedureRequest request;

    /**
     * The connection.
     */
    protected final MarketoContext connection;

    /**
     * The session.
     */
    protected final OperationContext session;
    /**
     * Logger
     */
    protected final LeveledLog logger;
    /**
     * The name of the operation.
     */
    protected final String operationName;
    /**
     * The parameter information.
     */
    protected final ParameterList paramInfo;
    /**
     * The result information.
     */
    protected final ParameterList resultInfo;

    /**
     * Indicates whether the operation supports cursors.
     */
    protected final boolean supportsCursor;

    /**
     * Constructs a new <code>StoredProcedure</code> from a request.
     */
    public StoredProcedure(ProcedureRequest request) throws HttpException {
        this.request = request;
        connection = request.getConnection();
        session = request.getSession();

        /* Set the output flag on */
        session.setOutputOn(true);

        supportsCursor = session.supportsCursor();

        logger = connection.getLogger();

        // getParameter reads this.session, so session must be assigned before this line.
        operationName = getParameter(
            "operationName");
        // The same catalog call fills both lists; only the boolean differs.
        paramInfo = ProcedureCatalog.fill(
            new ParameterList(),
            operationName, true);
        resultInfo = ProcedureCatalog.fill(
            new ParameterList(),
            operationName, false);

    }

    /**
     * The method that will be called to execute this stored procedure.
     * The user normally will implement the abstract doExecute() method to
     * perform his/her logic.
     * @param conn The connection object, unused here.
     * @param cb Unused here.
     * @param entry Unused
     * @throws HttpException Any exceptions.
     */
    @Override
    public void run(MarketoContext conn,
            HandlerCallback cb,
            ProcedureRequest entry) throws HttpException {
        // Only HttpExceptions that the policy turns into output are reported as a failed result;
        // all others propagate.
        try {
            /* execute the stored procedure */
            doExecute();
        } catch (HttpException e) {
            /* catch the exceptions caused by procedure itself */
            if (ProcedureErrorPolicy.becomesOutput(
                    e)) {
                logger.logMessage(3, ProcedureLogCategory.ak,
                    "Procedure execution failed! "
                        + StringUtil.getMessage(e));
                logger.logException(3, ProcedureLogCategory.ak, e);
                // set the error message
                setOutput("Success",
                    "false");
                // Line breaks are removed so the message fits one output value.
                setOutput("Details",
                    StringUtil.toSingleLine(StringUtil.getMessage(e)));
                // Success already holds "false" here, so finishResults does not default it to
                // "true"; the results are still committed.
                finishResults();
            } else {
                throw e;
            }
        } finally {
            // An exception from close replaces any exception still leaving the try block, because
            // a throw in finally discards it.
            try{
                close();
            }catch(Exception closeException){
                throw  ExceptionUtils.wrap(closeException,
                        Messages.format("Exception was thrown when closing the procedure. {0}",
                                StringUtil.getMessage(closeException)));
            }
        }
    }

    /**
     * the template method for stored procedure execution.
     * @exception HttpException if the procedure execution failed
     */
    protected abstract void doExecute() throws HttpException;

    /**
     * Runs after every execution, successful or not; subclasses release resources here.
     */
    protected void close() throws Exception {
    }

    /**
     * Gets the string value of the parameter with the given name.
     * @param name The name of the parameter to get.
     * @return string value of the parameter.
     * @throws HttpException If there is no such parameter, or the parameter data
     * type does not match that one defined in the operation.
     */
    public String getParameter(final String name) throws HttpException {
        return this.session.getString(name);
    }

    /**
     *  Gets list of input parameters for the  the parameter with the given name.
     *
     * @param  name  The name of the parameter.
     * @return parameter values
     */
    public List<String> getParameterList (final String name) throws HttpException {
        List<String> result = new ArrayList<String>();
        // Each value given under the name is split and the parts are appended in order, so
        // repeated and comma-listed values flatten into one list.
        for (String oneValue : session.getArguments().getAll(name)) {
            result.addAll(MarketoHelpers.splitCsv(oneValue));
        }
        return result;
    }

    /**
     * Sets a string value to the output param with the given name.
     * @param name The name of the output parameter.
     * @param value The value to set to the output parameter.
     * @throws HttpException If there is no such parameter, or the parameter data
     * type does not match that one defined in the operation.
     */
    protected void setOutput(
        final String name,
                final String value) throws HttpException {
        session.setOutput(name, value);
    }

    /**
     * Sets a set of values to the output param.
     * @param values the output values.
     * @throws HttpException If there is no such parameter, or the parameter data
     * type does not match that one defined in the operation.
     */
    protected void setOutputs(final PropertyBag values) throws HttpException {
        // Outputs are cleared first so only the given values remain; each value is placed at its
        // index under its name.
        session.setOutputs(new HashMap());
        for (String colName : values.getNames()) {
            for (int i = 0;
                    i < values.getCount(colName); i++) {
                session.setOutputAt(
                        colName, values.getAt(colName, i), i);
            }
        }
        finishResults();
    }

    /**
     * Perform the following logic for results return.
     * 1) If output param Success has no value,
     * then set the value to true.
     * 2) Call Session finish output to generate outputs
     * @exception HttpException
     */
    protected void finishResults() throws HttpException {
        // Success defaults to "true" only when the procedure set no value for it; the commit
        // always follows.
        if (session.getOutputCount("Success")
                == 0) {
            session.setOutput(
                "Success",
                "true");
        }

        session.commit();
    }

    /**
     * Executes a stored procedure.
     * @param procedureName The procedure name.
     * @param session The session object.
     * @param parameters Parameter values to the procedure or null.
     * @return the procedure result.
     * @exception HttpException If execution fails.
     */
    public static PropertyBag executeProcedure(
        final String procedureName,
            final OperationContext session,
            final PropertyBag parameters) throws HttpException {
        OperationCallback callback = new OperationCallback();
        // A null parameters bag falls back to the session's own arguments.
        PropertyBag arguments =
            parameters != null ? parameters : session.getArguments();
        MarketoHelpers.runOperation(procedureName,
            session, arguments, callback);
        // Only the first row is read; an empty result is an error rather than an empty bag.
        if (callback.getRows().size() == 0) {
            throw
                Messages.formatError(
                    "Executing the stored procedure {0} returned 0 results.",
                    procedureName);
        } else {
            PropertyBag value =
                callback.getRows().get(0);
            // The comparison ignores case, so "FALSE" also fails, with the Details text as the
            // message.
            if (StringUtil.equalsIgnoreCase(value.get(
                            "Success"),
                    "false")) {
                String details = value.get(
                    "Details");
                throw ExceptionUtils.wrap(new ErrorDetails.Builder()
                        .message(details)
                        .build().toException());
            }
            return value;
        }
    }
}
