/*
 * Element that holds a position and a list of child entries. clone copies both, giving the copy
 * its own position values and new ChildEntry objects rather than shared ones.
 */
package FenvoZa;

import java.util.Vector;

class TemplateBundle extends ElementBase implements Cloneable
{
	private PositionValue	position	= new PositionValue();
	private Vector		children	= new Vector();

	public TemplateBundle()
	{
		position.reset();
	}

	/*package*/void setPosition(PositionValue position)
	{
		// The two values are copied in, so later changes to the argument do not reach this bundle.
		this.position.set(position.getPrimary(), position.getSecondary());
	}

	public PositionValue getPosition()
	{
		// Returns the bundle's own object, so a caller's changes to it affect this bundle.
		return position;
	} // getPosition

	public void addChild(ChildEntry info)
	{
		children.add(info);
	}

	public void collectChildren(Vector out)
	{
		// Copy the entries into the caller's list.
		for (int i = 0; i < children.size(); i++)
			out.add(children.get(i));
	} // collectChildren

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Create an instance of this class.
		TemplateBundle clone = new TemplateBundle();
		clone.setPosition(position);
		ChildEntry info;
		ChildEntry cloneinfo;
		for (int i = 0; i < children.size(); i++)
		{
			cloneinfo = new ChildEntry();
			info = ((ChildEntry) children.get(i));
			cloneinfo.set(info.getPrimary(), info.getSecondary());
			clone.children.add(cloneinfo);
		}

		return clone;
	} // clone
}
