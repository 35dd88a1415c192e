/*
 * Expression rewriter that turns escaped "fn" scalar calls into native function names and rewrites
 * comparisons against date functions into plain range tests. Function nodes pass through
 * rewriteFunction and criteria through rewriteCriteria, and both hand their result on to the base
 * ExpressionRewriter. Date handling relies on DateLiteralConverter producing a lower and an upper
 * bound for a function; comparisons are then rebuilt around those bounds. setOptions must be
 * called before functions are rewritten, because rewriteFunction reads the options without a null
 * check. copyOf carries the options over to a fresh instance.
 */
package FenvoZa;

import java.sql.Types;

/**
 * Rewrites FN escape functions and date comparisons.
 */
public class ScalarFunctionRewriter extends ExpressionRewriter {

    /**
     * Connection context. It supplies the AllowScalarFunctions option and the
     * EnablePowerBICriteriaModifier setting, and is passed to DateLiteralConverter.
     */
    protected ServerContext options;

    public void setOptions(ServerContext options) {
        this.options = options;
    }

    /**
     * Maps an escaped "fn" function to its native name.
     */
    @Override
    protected NamedExpression rewriteFunction(NamedExpression function) throws Exception {
        // The option defaults to true, so escape functions are rewritten unless it is turned off.
        if (options.getBooleanOption(ConnectionOption.AllowScalarFunctions, true)) {
            if (function instanceof FunctionExpression && ((FunctionExpression)function).isEscapeFunction()) {
                String functionId = ((FunctionExpression)function).getName();
                String newFunctionId = "";
                ArgumentList args = ((FunctionExpression)function).getArguments();
                // The prefix check is case sensitive and needs the space. "fn UCASE" becomes
                // "UCASE" and then "UPPER", while any other "fn X" keeps its stripped name X.
                if (functionId.startsWith("fn ")) {
                    newFunctionId = functionId.substring("fn ".length(), functionId.length());

                    // check if fn call UCASE or LCASE
                    if (Settings.equalsIgnoreCase("UCASE", newFunctionId)) {
                        newFunctionId = "UPPER";
                    } else if (Settings.equalsIgnoreCase("LCASE", newFunctionId)) {
                        newFunctionId = "LOWER";
                    } else if (Settings.equalsIgnoreCase("TIMESTAMPADD", newFunctionId)) {
                        newFunctionId = "DATEADD";
                        // convertDatePart edits args in place, so the rebuilt function below
                        // receives the converted first argument.
                        convertDatePart(args);
                    } else if (Settings.equalsIgnoreCase("TIMESTAMPDIFF", newFunctionId)) {
                        newFunctionId = "DATEDIFF";
                        convertDatePart(args);
                    }
                }
                // rebuild the function under its new name
                if (!Settings.isNullOrEmpty(newFunctionId)) {
                    // The new node keeps the qualifier, argument list and options of the escaped
                    // call.
                    function = new FunctionExpression(newFunctionId, function.getQualifier(), args, ((FunctionExpression) function).getOptions());
                }
            }
        }
        return super.rewriteFunction(function);
    }

    /**
     * Rewrites date function comparisons in criteria.
     */
    @Override
    protected Criteria rewriteCriteria(Criteria root) throws Exception {
        // Only a top-level Comparison is rewritten here; other criteria go straight to the base
        // class.
        if (root instanceof Comparison) {
            // Cast stripping runs first, so the date-function check sees the comparison it
            // produces.
            if (options != null && options.getBooleanSetting("EnablePowerBICriteriaModifier", false)) {
                root = stripDateCast((Comparison)root);
            }
            root = rewriteComparison((Comparison)root);
        }
        return super.rewriteCriteria(root);
    }

    /**
     * Rewrites one comparison in which an operand is a date function that DateLiteralConverter
     * turns into a range. It returns a new criteria, or root itself when nothing applies. An
     * operand that does not convert stays as it is. Only SMALLER, BIGGER, EQUAL, BIGGER_EQUAL and
     * SMALLER_EQUAL are handled; any other operator returns root.
     */
    protected Criteria rewriteComparison(Comparison root) throws Exception {
        ComparisonOperator operator = root.getOperator();
        Expression leftOperand = root.getLeft();
        Expression rightOperand = root.getRight();

        Criteria result = null;

        Literal newLeftOperand = null, newRightOperand = null;
        boolean leftConverted = false, rightConverted = false;

        // Change "<" to "<=" and reverse the left or the right operand if "<" conversion is needed.
        if (operator == ComparisonOperator.SMALLER) {
            if (leftOperand instanceof FunctionExpression) {
                DateRange convertResult =
                    DateLiteralConverter.convert((FunctionExpression)leftOperand, options);
                if (convertResult != null) {
                    // Example: if the left function converts to the range [L, U], f < col becomes
                    // U <= col, and col < f becomes col < L.
                    newLeftOperand = convertResult.getUpperBound();
                    leftConverted = true;
                }
            }
            if (rightOperand instanceof FunctionExpression) {
                DateRange convertResult =
                    DateLiteralConverter.convert((FunctionExpression)rightOperand, options);
                if (convertResult != null) {
                    newRightOperand = convertResult.getLowerBound();
                    rightConverted = true;
                };
            }
            // When both sides convert, the left's upper bound and the right's lower bound are
            // compared with <=.
            if (leftConverted && !rightConverted) {
                result = new Comparison(newLeftOperand, ComparisonOperator.SMALLER_EQUAL, root.getQuantifier(), rightOperand, root.getModifiers());
            } else if (!leftConverted && rightConverted) {
                result = new Comparison(leftOperand, operator, root.getQuantifier(), newRightOperand, root.getModifiers());
            } else if (leftConverted && rightConverted) {
                result = new Comparison(newLeftOperand, ComparisonOperator.SMALLER_EQUAL, root.getQuantifier(), newRightOperand, root.getModifiers());
            };

        // Change ">" to ">=" and reverse the left or the right operand if ">" conversion is needed.
        } else if (operator == ComparisonOperator.BIGGER) {
            if (leftOperand instanceof FunctionExpression) {
                DateRange convertResult =
                    DateLiteralConverter.convert((FunctionExpression)leftOperand, options);
                if (convertResult != null) {
                    // Mirrors the "<" case: f > col becomes L > col, and col > f becomes col >= U.
                    newLeftOperand = convertResult.getLowerBound();
                    leftConverted = true;
                }
            }
            if (rightOperand instanceof FunctionExpression) {
                DateRange convertResult =
                    DateLiteralConverter.convert((FunctionExpression)rightOperand, options);
                if (convertResult != null) {
                    newRightOperand = convertResult.getUpperBound();
                    rightConverted = true;
                }
            }
            if (leftConverted && !rightConverted) {
                result = new Comparison(newLeftOperand, operator, root.getQuantifier(), rightOperand, root.getModifiers());
            } else if (!leftConverted && rightConverted) {
                result = new Comparison(leftOperand, ComparisonOperator.BIGGER_EQUAL, root.getQuantifier(), newRightOperand, root.getModifiers());
            } else if(leftConverted && rightConverted) {
                result = new Comparison(newLeftOperand, ComparisonOperator.BIGGER_EQUAL, root.getQuantifier(), newRightOperand, root.getModifiers());
            }

        // Change "=" to ">=" and "<" if "=" conversion is needed.
        } else if (operator == ComparisonOperator.EQUAL) {
            if (leftOperand instanceof FunctionExpression) {
                DateRange convertResult =
                    DateLiteralConverter.convert((FunctionExpression)leftOperand, options);
                if (convertResult != null) {
                    // Both branches fill the same two variables, so a second conversion would
                    // overwrite the first. Converting both sides is rejected below.
                    newLeftOperand = convertResult.getLowerBound();
                    newRightOperand = convertResult.getUpperBound();
                    leftConverted = true;
                }
            }
            if (rightOperand instanceof FunctionExpression) {
                DateRange convertResult =
                    DateLiteralConverter.convert((FunctionExpression)rightOperand, options);
                if (convertResult != null) {
                    newLeftOperand = convertResult.getLowerBound();
                    newRightOperand = convertResult.getUpperBound();
                    rightConverted = true;
                }
            }
            if (leftConverted && !rightConverted) {
                // f = col becomes col >= L AND col < U. The non-function operand is always placed
                // on the left of both tests.
                Comparison left = new Comparison(rightOperand, ComparisonOperator.BIGGER_EQUAL, root.getQuantifier(), newLeftOperand, root.getModifiers());
                Comparison right = new Comparison(rightOperand, ComparisonOperator.SMALLER, root.getQuantifier(), newRightOperand, root.getModifiers());
                result = new LogicalCriteria(left, LogicalOperator.And, right);
            } else if (!leftConverted && rightConverted) {
                Comparison left = new Comparison(leftOperand, ComparisonOperator.BIGGER_EQUAL, root.getQuantifier(), newLeftOperand, root.getModifiers());
                Comparison right = new Comparison(leftOperand, ComparisonOperator.SMALLER, root.getQuantifier(), newRightOperand, root.getModifiers());
                result = new LogicalCriteria(left, LogicalOperator.And, right);
            } else if (leftConverted && rightConverted) {
                // Two convertible date functions compared with = raise an unsupported-operation
                // error instead of returning.
                throw ErrorFactory.unsupported("Equals is not supported in date literals.");
            }

        // ">=" and "<=" are "<" and ">" negated: the same bounds, with the negated operator.
        } else if (operator == ComparisonOperator.BIGGER_EQUAL || operator == ComparisonOperator.SMALLER_EQUAL) {
            // Example: col >= f is negated to col < f, rewritten to col < L, and the operator
            // mapped back to give col >= L.
            Comparison negated = new Comparison(leftOperand, operator == ComparisonOperator.BIGGER_EQUAL
                ? ComparisonOperator.SMALLER : ComparisonOperator.BIGGER, root.getQuantifier(), rightOperand,
                root.getModifiers());
            Criteria bounds = rewriteComparison(negated);
            // rewriteComparison returns its argument unchanged when nothing converts, so identity
            // tells whether a rewrite happened. The cast holds because negated is never an EQUAL
            // comparison, the only branch that returns a LogicalCriteria.
            if (bounds != negated) {
                Comparison c = (Comparison)bounds;
                ComparisonOperator op = c.getOperator();
                // Maps the rewritten operator to its complement: < to >=, <= to >, > to <=, and
                // any other operator to <.
                op = op == ComparisonOperator.SMALLER ? ComparisonOperator.BIGGER_EQUAL
                    : op == ComparisonOperator.SMALLER_EQUAL ? ComparisonOperator.BIGGER
                    : op == ComparisonOperator.BIGGER ? ComparisonOperator.SMALLER_EQUAL : ComparisonOperator.SMALLER;
                result = new Comparison(c.getLeft(), op, root.getQuantifier(), c.getRight(), root.getModifiers());
            }
        }

        // If no modification, returns the original criteria.
        if (result != null) {
            return result;
        } else {
            return root;
        }
    }

    /**
     * Creates a new instance of the given rewriter's class.
     *
     * @param fn
     * scalar function rewriter
     */
    public static ScalarFunctionRewriter copyOf(ScalarFunctionRewriter fn) throws Exception {
        // A null rewriter yields null rather than an error.
        if (fn == null) {
            return null;
        }
        // Reflection creates an instance of the same runtime subclass, which needs an accessible
        // no-argument constructor. Only the options are carried over, and the copy refers to the
        // same ServerContext.
        ScalarFunctionRewriter copy = fn.getClass().newInstance();
        copy.setOptions(fn.options);
        return copy;
    }

    /**
     * Strip timestamp CASTs compared with "1899-12-30" time values.
     */
    private static Comparison stripDateCast(Comparison criteria) throws Exception {
        Expression leftOperand = criteria.getLeft();
        Expression rightOperand = criteria.getRight();

        // Applies only when the left operand is a CAST call, compared case insensitively, and the
        // right is a literal or an IN list. The CAST also needs at least two arguments and a cast
        // type that reads as Types.TIMESTAMP.
        if (leftOperand instanceof FunctionExpression && Settings.equalsIgnoreCase("CAST", ((FunctionExpression)leftOperand).getName())) {
            if (rightOperand instanceof Literal || rightOperand instanceof InList) {
                FunctionExpression convertFunc = (FunctionExpression)leftOperand;

                if (convertFunc.getArguments().size() >= 2
                        && (CastParser.readCastArgs(convertFunc)[0] == Types.TIMESTAMP)) {
                    // The cast's first argument replaces the whole CAST on the left.
                    Expression newLeftOperand = convertFunc.getArguments().get(0);

                    Expression newRightOperand;
                    if (rightOperand instanceof Literal && ((Literal) rightOperand).getText().startsWith("1899-12-30 ")) {
                        ArgumentList newArgList = new ArgumentList<Expression>();
                        // Example: a literal with text 1899-12-30 10:15:00 becomes a CAST of the
                        // string 10:15:00 to TIME. Only the text after the 11-character date
                        // prefix is kept.
                        newArgList.add(new Literal(LiteralType.STRING, ((Literal)rightOperand).getText().substring("1899-12-30 ".length())));
                        newArgList.add(new Literal(LiteralType.STRING, "TIME"));
                        newRightOperand = new FunctionExpression("CAST", newArgList);
                    } else if (rightOperand instanceof InList) {
                        InList inList = (InList)rightOperand;
                        // Elements go into a new array, so the original list is not altered when a
                        // later element fails to match.
                        final Expression[] values = new Expression[inList.getValues().length];
                        for (int i = 0; i < inList.getValues().length; i++) {
                            final Expression inListElement = inList.getValues()[i];
                            if (inListElement instanceof Literal &&
                                    ((Literal) inListElement).getText().startsWith("1899-12-30 ")) {
                                ArgumentList newArgList = new ArgumentList<Expression>();
                                newArgList.add(
                                    new Literal(
                                        LiteralType.STRING,
                                        ((Literal)inListElement).getText().substring("1899-12-30 ".length())));
                                newArgList.add(new Literal(LiteralType.STRING, "TIME"));
                                values[i] = new FunctionExpression("CAST", newArgList);
                            } else {
                                // No modification if any value in the list does not start with '1899-12-30'.
                                return criteria;
                            }
                        }
                        newRightOperand = new InList(values);
                    } else{
                        // No modification if the right operand is not a matching literal or list.
                        return criteria;
                    }

                    // The operator, quantifier and modifiers are kept; only the operands change.
                    criteria = new Comparison(
                        newLeftOperand, criteria.getOperator(), criteria.getQuantifier(), newRightOperand, criteria.getModifiers());
                }
            }
        }
        return criteria;
    }

    /**
     * Converts a SQL_TSI date part to its date part name.
     *
     * @param args argument list
     */
    private void convertDatePart(ArgumentList<Expression> args) {
        // Only a first argument that is an Identifier is rewritten, and names are compared case
        // insensitively.
        if (args != null && args.size() > 0 && args.get(0) instanceof Identifier) {
            final String sqlDatePart = ((Identifier)args.get(0)).getName();
            String fnDatePart = "";
            if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_FRAC_SECOND")) {
                fnDatePart = "millisecond";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_SECOND")) {
                fnDatePart = "second";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_MINUTE")) {
                fnDatePart = "minute";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_HOUR")) {
                fnDatePart = "hour";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_DAY")) {
                fnDatePart = "day";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_WEEK")) {
                fnDatePart = "week";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_MONTH")) {
                fnDatePart = "month";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_QUARTER")) {
                fnDatePart = "quarter";
            } else if (Settings.equalsIgnoreCase(sqlDatePart, "SQL_TSI_YEAR")) {
                fnDatePart = "year";
            }
            // An unrecognised date part is left unchanged. A recognised one, such as
            // SQL_TSI_QUARTER, becomes the string literal quarter.
            if (!Settings.isNullOrEmpty(fnDatePart)) {
                args.set(0 , new Literal(LiteralType.STRING, fnDatePart));
            }
        }
    }
}
