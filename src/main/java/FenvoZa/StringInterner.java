/*
 * Interns substrings of a StringBuilder in a chained hash table, so equal character runs yield one
 * shared String. intern hashes the range with a per-instance seed and returns a stored equal
 * string if one exists. Otherwise it stores a new substring. The table doubles once the entry
 * count reaches the bucket count.
 */
package FenvoZa;

class StringInterner {

	private Entry[] buckets;

	private int count;

	private int mask = 31;

	private int seed;

	class Entry {

		public String value;

		public int hash;

		public Entry next;

		public Entry(String v, int h, Entry n) {
			value = v;
			hash = h;
			next = n;
		}
	}

	public StringInterner() {
		buckets = new Entry[mask + 1];
		seed = (int) SeedSource.next();
	}

	public String intern(StringBuilder buffer, int begin, int end) {
		int length = end - begin;
		// Empty or reversed ranges return an empty string and are not stored.
		if (length <= 0)
			return "";
		int n = seed + length;
		n += buffer.charAt(begin) ^ (n << 7);
		for (int i = begin + 1; i < end; i++)
			n += buffer.charAt(i) ^ (n << 7);
		int h = hash(n);
		Entry head = buckets[h & mask];
		Entry p = head;
		while (p != null) {
			if (p.hash == h && matches(p.value, buffer, begin, end))
				return p.value;
			p = p.next;
		}
		return addEntry(buffer.substring(begin, end), h);
	}

	private String addEntry(String v, int hash) {
		int i = hash & mask;
		Entry k = new Entry(v, hash, buckets[i]);
		buckets[i] = k;
		// With 32 buckets, adding the 32nd entry doubles the table to 64.
		if (count++ == mask)
			resize();
		return v;
	}

	private int hash(int x) {
		x -= x >> 17;
		x -= x >> 11;
		return x - (x >> 5);
	}

	private void resize() {
		int newMask = ((mask << 1) + 1);
		Entry[] newTable = new Entry[newMask + 1];
		for (Entry b : buckets) {
			Entry p = b;
			while (p != null) {
				// Entries move by their stored hash without recomputing it, and each chain's order
				// reverses.
				int i = p.hash & newMask;
				Entry k = p.next;
				p.next = newTable[i];
				newTable[i] = p;
				p = k;
			}
		}
		buckets = newTable;
		mask = newMask;
	}

	public static boolean matches(String v, StringBuilder buffer, int begin, int end) {
		int l = end - begin;
		if (l != v.length())
			return false;
		for (int i = 0; i < l; i++) {
			if (v.charAt(i) != buffer.charAt(begin + i))
				return false;
		}
		return true;
	}
}
