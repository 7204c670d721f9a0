/*
 * Checks CalExpression.compute on decimals, nested brackets, implied multiplication and an
 * unbalanced bracket.
 */
package com.welbera.cbif.util.algorithm;

import static org.junit.Assert.*;

import org.junit.Test;

public class CalExpressionTest {
	@Test
	public void computesDecimalsBracketsAndImplicitProduct() throws Exception {
		assertEquals(3.0, CalExpression.compute("1.5*2"), 0);
		assertEquals(0.75, CalExpression.compute("0.5+0.25"), 0);
		assertEquals(6.0, CalExpression.compute("2((1+2))"), 0);
		// (1+2)3 is read as 3*3=9, and 8/4=2 is added to it, giving 11.
		assertEquals(11.0, CalExpression.compute("(1+2)3+8/4"), 0);
	}

	@Test
	public void refusesUnbalancedBrackets() {
		try {
			CalExpression.compute("(1+2");
			fail();
		} catch (Exception e) {
			assertEquals("'(' 与 ')' 数量不匹配", e.getMessage());
		}
	}
}
