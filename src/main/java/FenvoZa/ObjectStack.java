package FenvoZa;

import java.util.Vector;

/**
 * This class represents a Stack, a Last-In-First-Out (LIFO) collection of
 * Objects.
 */
public class ObjectStack
{
	/**
	 * The end of the vector is the top of the stack.
	 */
	private Vector items;

	/*
	 * Constructs a new Stack.
	 */
	public ObjectStack()
	{
		items = new Vector();
	}

	/*
	 * Pushes the specified Object onto the Stack.
	 * 
	 * @param item the Object to push onto the stack
	 */
	public void push(Object item)
	{
		items.add(item);
	}

	/*
	 * Pops and returns the Object at the top of the Stack. If the stack is
	 * empty, a ComponentException is thrown.
	 * 
	 * @returns Object that was popped from the top of the stack.
	 */
	public Object pop()
	{
		Object item;

		if (isEmpty())
		{
			throw new ComponentException(
					3501,
					"Stack is empty.");
		}
		// The top is read before it is removed, since removal drops the last element.
		item = items.get(size() - 1);
		items.removeElementAt(size() - 1);
		return item;
	}

	/*
	 * Returns, but does not pop, the Object at the top of the Stack.
	 */
	public Object peek()
	{
		if (isEmpty())
		{
			throw new ComponentException(
					3501,
					"Stack is empty.");
		}
		return items.get(size() - 1);
	}

	/*
	 * Returns the number of items in the Stack.
	 */
	public int size()
	{
		return items.size();
	}

	/*
	 * Returns true if the Stack is empty, otherwise false.
	 */
	public boolean isEmpty()
	{
		return size() == 0;
	}

	/*
	 * Removes all items from the Stack.
	 */
	public void clear()
	{
		items.clear();
	}

	/*
	 * Returns, but does not pop, the Object at the given distance from the
	 * top of the stack.
	 */
	public Object peekAt(int index)
	{
		// Distance 0 is the top. For example, with 5 items peekAt(1) reads element 3. Unlike peek,
		// an empty stack or an out-of-range distance throws from Vector.get, not
		// ComponentException.
		return items.get(size() - index - 1);
	}
}
