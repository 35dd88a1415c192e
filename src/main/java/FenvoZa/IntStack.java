/*
 * Growable stack of primitive ints in an array that doubles when full.
 */
package FenvoZa;

public class IntStack {

	private int data[];

	private int capacity;

	private int size;

	public IntStack() {
		this(64);
	}

	public IntStack(int initialCapacity) {

		data = new int[initialCapacity];

		capacity = initialCapacity;

		size = 0;
	}

	private void grow() {
		int array[] = new int[capacity * 2];

		System.arraycopy(data, 0, array, 0, size);

		data = array;

		capacity *= 2;
	}

	public void push(int value) {

		if (size == capacity) {

			grow();
		}

		data[size] = value;

		++size;
	}

	/**
	 * Precondition: the stack is not empty, since size is decremented without a check.
	 */
	public int pop() {
		--size;

		return data[size];
	}

	public boolean isEmpty() {

		return (size == 0);
	}

	public void clear() {

		size = 0;
	}
}
