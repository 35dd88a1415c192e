package FenvoZa;

/**
 * Matches found at one position: lengths and distances (distance minus one), count of them in use.
 */
public class Matches {
	public final int[] len;
	public final int[] dist;
	public final int[] lengths;
	public final int[] distances;
	public int count = 0;

	Matches(int capacity) {
		lengths = len = new int[capacity];
		distances = dist = new int[capacity];
	}
}
