package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class MiscJobsTest {

	@Test
	void uint64WrapsPast2To63() {
		UInt64 max = new UInt64(-1L); // 2^64 - 1
		// Read as unsigned, Long.MIN_VALUE is 2^63; adding 1 gives the bit pattern
		// 0x8000000000000001 without an error.
		assertEquals(0x8000000000000001L, new UInt64(Long.MIN_VALUE).add(1).toLong());
		// (2^64 - 1) * 2 wraps to 2^64 - 2, which is -2 as a signed long.
		assertEquals(-2L, max.multiply(2).toLong());
		// (2^64 - 1) mod 10 = 5, the same result as Long.remainderUnsigned.
		assertEquals(Long.remainderUnsigned(-1L, 10), max.mod(new UInt64(10)).toLong());
		assertTrue(max.compareTo(new UInt64(Long.MAX_VALUE)) > 0);
		// 2^64 wraps to 0.
		assertEquals(0L, max.add(new UInt64(1)).toLong());
	}

	@Test
	void rateLimiterBlocksFromFifthAttempt() {
		RateLimiter limiter = new RateLimiter();
		// Each key is allowed four attempts; the fifth is blocked. Another key keeps its own
		// count.
		for (int i = 0; i < 4; i++)
			assertFalse(limiter.checkAndBlock("key"));
		assertTrue(limiter.checkAndBlock("key"));
		assertFalse(limiter.checkAndBlock("other"));
	}

	@Test
	void addressListSplitsAndJoins() {
		String list = "\"Ann\" <ann@example.com>, bo@example.com";
		ListTokenParser p = new ListTokenParser(list);
		assertTrue(p.next());
		assertEquals("Ann", p.getLabel());
		assertEquals("ann@example.com", p.getToken());
		assertTrue(p.next());
		// An address without a name gives an empty label, not null.
		assertEquals("", p.getLabel());
		assertEquals("bo@example.com", p.getToken());
		assertFalse(p.next());

		Vector rows = new Vector();
		ListTokenParser.parseInto(rows, list, 1);
		ListTokenParser.parseInto(rows, "cy@example.com", 2);
		ListTokenParser.parseInto(rows, list, 1); // replaces type 1
		// The second parse of type 1 replaces the first two entries instead of adding to them: 2 +
		// 1 = 3.
		assertEquals(3, rows.size());
		// The joined entries of type 1 rebuild the original text, quotes included.
		assertEquals(list, ListTokenParser.join(rows, 1));
	}

	@Test
	void entryCacheKeepsFreshAndEvictsOldest() throws Exception {
		EntryCache cache = new EntryCache();
		TokenCacheEntry oldest = new TokenCacheEntry(new byte[] { 0 }, new byte[] { 9 });
		cache.put(oldest);
		assertSame(oldest, cache.get(new byte[] { 0 }));
		// The sleep ensures the later entry is stamped strictly after the oldest.
		Thread.sleep(5);
		TokenCacheEntry later = new TokenCacheEntry(new byte[] { 2 }, new byte[0]);
		assertTrue(later.isNewerThan(oldest));
		assertFalse(oldest.isNewerThan(later));
		for (int i = 1; i <= 200; i++)
			cache.put(new TokenCacheEntry(new byte[] { 1, (byte) i }, new byte[0]));
		// The 200 further entries push the oldest one out, while the newest stays.
		assertNull(cache.get(new byte[] { 0 }));
		assertNotNull(cache.get(new byte[] { 1, (byte) 200 }));
	}

	@Test
	void entryCacheDropsExpiredEntry() {
		EntryCache cache = new EntryCache();
		TokenCacheEntry e = new TokenCacheEntry(new byte[] { 7 }, null);
		e.update(new byte[] { 7 }, null, new byte[] { 1 }, 0L, "t"); // hash set, ttl 0 s
		cache.put(e);
		// With a lifetime of 0 s the entry is already expired when read.
		assertNull(cache.get(new byte[] { 7 }));
	}

	@Test
	void resetClearsEveryBuffer() {
		ResettableState state = new ResettableState();
		state.firstBuffer.append("a");
		state.ninthBuffer.append("i");
		state.reset();
		assertEquals(0, state.firstBuffer.length() + state.ninthBuffer.length());
	}

	@Test
	void internerReturnsSameInstance() {
		StringInterner interner = new StringInterner();
		// Only the characters from 1 up to 4 are interned, so this yields "abc". After the table
		// grows, the same instance must still come back.
		String first = interner.intern(new StringBuilder("xabcx"), 1, 4);
		for (int i = 100; i < 200; i++) // 100 distinct texts: the table grows
			interner.intern(new StringBuilder("s" + i), 0, 4);
		assertSame(first, interner.intern(new StringBuilder("abc"), 0, 3));
		assertEquals("abc", first);
	}

	@Test
	void stacksPushAndPop() {
		IntStack ints = new IntStack(1);
		ints.push(1);
		ints.push(2); // grows
		assertEquals(2, ints.pop());
		assertEquals(1, ints.pop());
		assertTrue(ints.isEmpty());

		ObjectStack objects = new ObjectStack();
		objects.push("a");
		objects.push("b");
		// peekAt counts from the top: 0 is the top and 1 the entry below it.
		assertEquals("a", objects.peekAt(1));
		assertEquals("b", objects.pop());
		assertEquals("a", objects.pop());
		// peek on an empty stack throws with code 3501.
		ComponentException e = assertThrows(ComponentException.class, objects::peek);
		assertEquals(3501, e.getCode());
	}

	@Test
	void pooledListPushesAndPops() {
		NodePool pool = new NodePool(64);
		NodePointer head = new NodePointer(pool, 1);
		head.push(new PoolObject(pool, 10), 5);
		head.push(new PoolObject(pool, 20), 6);
		// After two pushes getValue is 2; the pops below bring it back to 0, last in first out.
		assertEquals(2, head.getValue());
		assertEquals(20, head.pop().offset);
		assertEquals(10, head.pop().offset);
		assertEquals(0, head.getValue());
		assertFalse(head.hasNext());
	}
}
