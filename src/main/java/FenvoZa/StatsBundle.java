/*
 * Bundles four separate CodeTable instances, each created when the bundle is constructed.
 */
package FenvoZa;

class StatsBundle
{
	public CodeTable	first	= new CodeTable();
	public CodeTable	second	= new CodeTable();
	public CodeTable	third	= new CodeTable();
	public CodeTable	fourth	= new CodeTable();
} // StatsBundle
