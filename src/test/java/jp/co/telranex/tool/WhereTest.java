/*
 * Tests how Where splits condition strings into key, operator and value and what match returns.
 * The cases cover the ordering operators, = and != with a null field, surrounding spaces, an empty
 * value, and a condition with no operator, which raises ParseException.
 */
package jp.co.telranex.tool;

import static org.junit.Assert.*;

import java.text.ParseException;

import org.junit.Test;

public class WhereTest {

	@Test
	public void operatorsParseAndMatch() throws Exception {
		Where w = new Where("status<=404");
		assertEquals(Where.Operator.LTE, w.getOperator());
		assertEquals("status", w.getKey());
		assertEquals("404", w.getValue());
		assertTrue(w.match("404") && w.match("200") && !w.match("500"));
		w = new Where("host!=a");
		assertEquals(Where.Operator.NEQ, w.getOperator());
		// A null field is expected not to satisfy !=.
		assertTrue(!w.match("a") && w.match("b") && !w.match(null));
		assertTrue(new Where("t<5").match("4") && !new Where("t<5").match("5"));
		assertTrue(new Where("t>=5").match("5") && !new Where("t>=5").match("4"));
		assertTrue(new Where("t>5").match("6") && !new Where("t>5").match("5"));
		assertTrue(new Where(" t = 5 ").match("5") && !new Where("t=5").match("6"));
	}

	@Test
	public void conditionWithoutValueOrOperator() throws Exception {
		Where w = new Where("user=");
		assertEquals("user", w.getKey());
		// An empty value after = becomes null, so = then matches only a null field and != rejects
		// null.
		assertNull(w.getValue());
		assertTrue(w.match(null));
		assertFalse(w.match("-"));
		assertFalse(new Where("user!=").match(null));
		try {
			new Where("status");
			fail();
		} catch (ParseException ex) {
		}
	}
}
