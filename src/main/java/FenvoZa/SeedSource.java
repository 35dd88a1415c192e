/*
 * Hands out random long seeds, each drawn from the calling thread's own generator.
 */
package FenvoZa;

import java.util.concurrent.ThreadLocalRandom;

class SeedSource {

	public static long next() {
		return ThreadLocalRandom.current().nextLong();
	}
}
