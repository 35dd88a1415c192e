package FenvoZa;

import java.sql.Types;

public class ConcatFunction extends SqlFunction {

    private final boolean skipNulls;
    
    public ConcatFunction(boolean skipNulls)
    {
        super("CONCAT", Types.VARCHAR, 1, -1);
        this.skipNulls = skipNulls;
    }

    @Override
    public Object evaluate(EvaluationContext vm, Object[] arguments) throws Exception {
        this.validateArguments(arguments);
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < arguments.length; i++) 
        {
            Object value = arguments[i];
            // Only when skipNulls is set are null arguments dropped. Otherwise every argument,
            // null included, goes through ValueFormatter with an empty default.
            if(skipNulls && isNull(value)) continue;
            sb.append(ValueFormatter.format(value, ""));
        }
        return sb.toString();
    }

}
