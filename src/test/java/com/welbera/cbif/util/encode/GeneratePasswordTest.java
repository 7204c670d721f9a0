/*
 * Checks log-on and pay password generation.
 */
package com.welbera.cbif.util.encode;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeneratePasswordTest {
	@Test
	public void logOnAndPayPasswords() {
		// SHA-1("abc") = a9993e36...d89d, in Base64
		assertEquals("qZs+LnfWnPs2YfGwvWKTgQeC5O4=", GeneratePassword.genLogOnPassword("abc"));
		String pay = GeneratePassword.genPayPassword("abc", null, 0);
		assertEquals(16, pay.length());
		// No key with length 0 gives the same 16 characters as this key with length 16.
		assertEquals(pay, GeneratePassword.genPayPassword("abc", "ECCECCECC", 16));
		assertNotEquals(pay, GeneratePassword.genPayPassword("abc", "changeme", 16));
		// A shorter length yields a prefix of the longer result.
		assertEquals(pay.substring(0, 10), GeneratePassword.genPayPassword("abc", "", 10));
		assertEquals("", GeneratePassword.genLogOnPassword(""));
	}
}
