package FenvoZa;

import java.util.Arrays;

public abstract class ShortArrays
{
	public final static void fillDefaults(short[] a_array)
	{
		Arrays.fill(a_array, (short)1024);
	}
}
