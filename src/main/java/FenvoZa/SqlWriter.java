/*
 * Renders nodes by type: a RowStatement as CREATE TABLE, an InsertStatement as INSERT, a
 * SelectStatement as SELECT with optional WHERE and ORDER BY, and any other SqlStatement as
 * DELETE. expr walks the WHERE and value trees.
 */
package FenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a statement built in code (the metadata cache's CREATE TABLE, SELECT, DELETE, INSERT) as SQL for the cache
 * database; "@name" literals become "?" and their names are kept in order in parameters. Other nodes give their text.
 */
public class SqlWriter {
	/**
	 * Grows across toSql calls and is never cleared here, so one writer per statement keeps these
	 * names lined up with its '?' marks.
	 */
	public final List<String> parameters = new ArrayList<String>();

	public String toSql(Object node) {
		if (node instanceof StatementNode)
			node = ((StatementNode) node).getStatement();
		StringBuilder sb = new StringBuilder();
		if (node instanceof RowStatement) {
			RowStatement r = (RowStatement) node;
			sb.append("CREATE TABLE IF NOT EXISTS ").append(name(r.getSource().getName())).append(" (");
			for (RecordSpec c : r.getItems()) {
				// A TEXT column with schema 40 becomes VARCHAR(40) and BIT becomes BOOLEAN; any
				// other type name passes through as written.
				boolean text = c.tableName.equals("TEXT") || c.tableName.equals("VARCHAR");
				// The builder ends in '(' only before the first column, so that test decides
				// whether a separator is needed.
				sb.append(sb.charAt(sb.length() - 1) == '(' ? "" : ", ").append(name(c.alias)).append(' ')
						.append(text ? "VARCHAR(" + c.schema + ")" : c.tableName.equals("BIT") ? "BOOLEAN" : c.tableName);
			}
			return sb.append(')').toString();
		}
		if (!(node instanceof SqlStatement))
			return String.valueOf(node);
		SqlStatement s = (SqlStatement) node;
		String table = name(s.getTableName());
		if (s instanceof InsertStatement) {
			StringBuilder values = new StringBuilder();
			for (ColumnItem c : s.getColumns()) {
				sb.append(sb.length() == 0 ? "" : ", ").append(name(c.getColumnName()));
				values.append(values.length() == 0 ? "" : ", ").append(expr(c.getValueExpression()));
			}
			return "INSERT INTO " + table + " (" + sb + ") VALUES (" + values + ")";
		}
		if (s instanceof SelectStatement) {
			for (ColumnItem c : s.getColumns())
				sb.append(sb.length() == 0 ? "SELECT " : ", ").append(name(c.getColumnName()));
			sb.append(" FROM ");
		} else
			sb.append("DELETE FROM ");
		sb.append(table).append(s.getWhere() == null ? "" : " WHERE " + expr(s.getWhere()));
		// The first order item finds no " ORDER BY " yet and writes it; each later item adds a
		// comma instead.
		if (s instanceof SelectStatement)
			for (OrderItem o : ((SelectStatement) s).getOrderBy())
				sb.append(sb.indexOf(" ORDER BY ") < 0 ? " ORDER BY " : ", ").append(expr(o.getExpression()))
						.append(o.isDescending() ? " DESC" : "");
		return sb.toString();
	}

	private String expr(Object e) {
		if (e instanceof LogicalExpression) {
			LogicalExpression l = (LogicalExpression) e;
			return "(" + expr(l.getLeft()) + " " + l.getOperator() + " " + expr(l.getRight()) + ")";
		}
		if (e instanceof OperatorExpression) {
			OperatorExpression o = (OperatorExpression) e;
			return expr(o.getLeftOperand()) + " " + o.getOperator().getText() + " " + expr(o.getRightOperand());
		}
		if (e instanceof ColumnExpression)
			return name(((ColumnExpression) e).getName());
		// Any node that is not logical, operator or column is cast to LiteralExpression, so
		// another kind throws ClassCastException; null prints as NULL.
		String v = e == null ? null : ((LiteralExpression) e).getText();
		if (v != null && v.startsWith("@")) {
			parameters.add(v.substring(1));
			return "?";
		}
		// Doubling quotes keeps the literal intact: it's becomes 'it''s'.
		return v == null ? "NULL" : "'" + v.replace("'", "''") + "'";
	}

	private static String name(String n) {
		return '"' + n + '"';
	}
}
