/*
 * Constant expression wrapping a literal. evaluate converts the literal's value to the SQL type
 * from getTypeInfo, which is computed once and cached, so the session of the first context decides
 * it.
 */
package FenvoZa;

import java.math.BigDecimal;
import java.sql.Types;

public final class DecimalValueType extends ExpressionBase
{
	/**
	 * Shared instance that wraps the null literal.
	 */
	public static final DecimalValueType INSTANCE = new DecimalValueType(LiteralValue.nullValue());

	private final LiteralValue source;
	private TypeInfo typeInfo;
	private ValueConverter numberCalc;

	public DecimalValueType(LiteralValue val)
	{
		this.source = val;
	}

	@Override
	public Object evaluate(EvalContext qc, ValueProvider r) throws Exception
	{
		if(source == null)
			return null;

		ValueKind valueType = source.getKind();

		if(ValueKind.NULL == valueType)
			return null;

		TypeInfo ti = getTypeInfo(qc);

		ValueConverter calc;

		if(valueType == ValueKind.NUMBER)
		{
			// Number literals use one NumberConverter, created on first use and then reused. Other
			// kinds use the context's converter.
			if(null == this.numberCalc)
				this.numberCalc = new NumberConverter();

			calc = this.numberCalc;
		}
		else
			calc = qc.getConverter();

		return calc.convert(this.source.getValue(), ti.sqlType, -1, null);
	}

	@Override
	public TypeInfo getTypeInfo(EvaluationContext qc) throws Exception
	{
		if(this.typeInfo == null)
		{
			if(source.getTypeInfo() != null)
			{
				this.typeInfo = source.getTypeInfo();
			}
			else
			{
				int type = this.source.getSqlType();
				int[] metrics = null;

				String precision = null;
				String scale = null;

				// Precision and scale are derived only for DECIMAL literals, and for string values
				// only when they have more than 15 digits; otherwise both stay null for TypeUtils
				// to fill. A scale larger than the precision raises the precision: for example,
				// 0.005 has precision 1 and scale 3, giving precision 3.
				if(type == Types.DECIMAL)
				{
					if(this.source.getValue() instanceof String)
					{
						String num = (String)this.source.getValue();

						if(!PlatformUtils.isEmpty(num))
						{
							BigDecimal bigDecimal = qc.getConverter().toDecimal(num, new BigDecimal(0));

							int convPrecision = bigDecimal.precision();

							if(convPrecision > 15)
							{
								int convScale = bigDecimal.scale();

								if(convPrecision < convScale)
									convPrecision = convScale;

								precision = PlatformUtils.intToString(convPrecision);
								scale = PlatformUtils.intToString(convScale);
							}
						}
					}
					else if(this.source.getValue() instanceof BigDecimal)
					{
						BigDecimal num = (BigDecimal)this.source.getValue();

						int convPrecision = num.precision();
						int convScale = num.scale();

						if(convPrecision < convScale)
							convPrecision = convScale;

						precision = PlatformUtils.intToString(convPrecision);
						scale = PlatformUtils.intToString(convScale);
					}
				}

				metrics = TypeUtils.getTypeMetrics(qc.getSession(), type, precision, scale, null, false);

				// getTypeMetrics returns three values, which are passed in order to TypeInfo.
				this.typeInfo = new TypeInfo(type, metrics[0], metrics[1], metrics[2]);
			}
		}

		return this.typeInfo;
	}

	@Override
	public boolean isConstant() throws Exception
	{
		return true;
	}
}
