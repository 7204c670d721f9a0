/*
 * Checks RandomString.random against its pipe-separated range scope and its optional separator.
 */
package com.welbera.cbif.util.algorithm;

import static org.junit.Assert.*;

import org.junit.Test;

public class RandomStringTest {
	@Test
	public void drawsFromTheScope() {
		assertTrue(RandomString.random(4, "2-9|A-H|J-K|M-N|P-Z", null).matches("[2-9A-HJ-KM-NP-Z]{4}"));
		// The separator goes only between characters: three digits give d,d,d.
		assertTrue(RandomString.random(3, "0-9", ",").matches("\\d,\\d,\\d"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesARangeThatIsNoNumber() {
		RandomString.random(4, "1-zz", null);
	}
}
