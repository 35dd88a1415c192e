/*
 * When the first parameter is a variable, the session cached under that variable's name is reused
 * if present. Otherwise that parameter is evaluated as a script and loaded into a new session,
 * which is stored in the context. The remaining parameters are evaluated on every call, and the
 * named target is invoked with the engine as its first argument. Any other first parameter falls
 * back to the base evaluation.
 */
package FenvoZa;

import java.util.List;

/**
 * Function whose first parameter names a variable holding a script engine;
 * the engine is created on first use and passed as the first argument.
 */
public final class ScriptFunction extends FunctionCall
{
    public ScriptFunction(FunctionExpression parent, String name, List<ParameterNode> params)
    {
        super(parent, name, params);
    }

    @Override
    public Object evaluate(EvaluationContext context, OutputWriter out)
        throws Exception
    {
        if (getParameterCount() <= 0)
            return null;
        ParameterNode initParam = getParameter(0);
        if (initParam instanceof VariableParameter)
        {
            VariableParameter variable = (VariableParameter)initParam;
            String variableName = variable.getVariableName();
            ScriptSession session = (ScriptSession)context.getValue(variableName);
            if (session == null)
            {
                String initScript = (String)initParam.evaluate(context, out);
                // A null or empty script returns null and caches nothing, so the next call tries
                // again.
                if (PlatformUtils.isNullOrEmpty(initScript))
                    return null;
                session = new ScriptSession();
                session.load(initScript);
                context.setValue(variableName, session);
            }
            CallTarget boundObject = resolveTarget(context);
            // Slot 0 of the inherited arguments array is overwritten with the engine; every other
            // slot is re-evaluated on each call.
            arguments[0] = session.engine;
            for (int ind = 1; ind < arguments.length; ind++)
                arguments[ind] = getParameter(ind).evaluate(context, out);

            return boundObject.invoke(resolveCallName(context), arguments);
        } else
        {
            return super.evaluate(context, out);
        }
    }

    class ScriptSession
        implements DisposableResource
    {
        public final TemplateEngine engine;

        /**
         * Every session's engine starts active, with the same fixed configuration.
         */
        public ScriptSession()
        {
            engine = new TemplateEngine(null);
            engine.setActive(true);
            engine.config("CacheContent=False");
            engine.config("FireEventsOnBrackets=True");
            engine.config("StringProcessingOptions=1");
        }

        public void load(String script)
        {
            engine.setScript(script);
        }

        @Override
        public void close()
            throws Exception
        {
            engine.dispose();
        }
    }

}
