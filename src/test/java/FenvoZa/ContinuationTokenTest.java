package FenvoZa;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ContinuationTokenTest {

	@Test
	void tokenRoundTripsThroughItsText() throws HttpException {
		// toIteratorString gives the name, start and end. toString also carries a random suffix,
		// which parse restores and withFreshSuffix replaces.
		ContinuationToken t = ContinuationToken.create("createdAt", 1704067200000L, 1706745600000L);
		assertEquals("ITERATOR|createdAt,1704067200000,1706745600000", t.toIteratorString());

		ContinuationToken back = ContinuationToken.parse(t.toString());
		assertEquals("createdAt", back.name);
		assertEquals(1704067200000L, back.start);
		assertEquals(1706745600000L, back.end);
		assertEquals(t.suffix, back.suffix);
		assertNotEquals(t.suffix, t.withFreshSuffix().suffix);
	}

	@Test
	void emptyTokenKeepsOnlyItsSuffix() throws HttpException {
		// Nothing before the bar leaves an empty name and start 0; the text after it is the
		// suffix.
		ContinuationToken t = ContinuationToken.parse("|abc");
		assertEquals("", t.name);
		assertEquals(0, t.start);
		assertEquals("abc", t.suffix);
	}
}
