package FenvoZa;

/**
 * Legal sizes in bits: min to max in steps of step (step 0: min only).
 */
public class KeySizeRange
{
	final int min, max, step;

	public KeySizeRange(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}

	static boolean isLegal(KeySizeRange[] ranges, int bits)
	{
		for (KeySizeRange r : ranges)
			if (bits >= r.min && bits <= r.max && (bits == r.min || r.step > 0 && (bits - r.min) % r.step == 0))
				return true;
		return false;
	}
}
