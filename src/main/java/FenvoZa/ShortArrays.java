/*
 * Provides one helper that sets every element of a short array to 1024.
 */
package FenvoZa;

import java.util.Arrays;

public abstract class ShortArrays
{
	public final static void fillDefaults(short[] probs)
	{
		Arrays.fill(probs, (short)1024);
	}
}
