package alma.obops.mvc;

import alma.obops.mvc.v2.OutOfRangeException;
import alma.obops.mvc.v2.verifiers.DoubleVerifier;
import alma.obops.mvc.v2.verifiers.IntegerVerifier;

import junit.framework.TestCase;

/**
 * Exercises the v2 verifiers. Most failure cases pass on either OutOfRangeException or
 * NumberFormatException, so they check only that parsing fails.
 */
public class VerifierTest extends TestCase {
	
	private class MyCoords {
		String val;
		public MyCoords(String val)
		{
			this.val = val;
		}
		public String toString()
		{
			return val;
		}
	}

	/**
	 * Its toString text is not a number, which drives the parse-failure path.
	 */
	private class MyObject {
		public String toString()
		{
			return "huh?";
		}
	}
	public VerifierTest(String name) {
	  super(name);
	}
	

	public void test000()
	{
		Integer i = new Integer(0);
		Double d = new Double(0.1);
		MyObject o = new MyObject();
		try {
			// With min equal to max, 0 in [0,0] is accepted, so both bounds are inclusive here.
			assertEquals(0, IntegerVerifier.parseInt(i, 0, 0));
		} catch (OutOfRangeException e1) {
			fail(e1.getMessage());
		} catch (NumberFormatException e) {
			fail(e.getMessage());
		}

		try {

			// 0 lies outside [1,1].
			IntegerVerifier.parseInt(i, 1, 1);

			fail("Expected Exception");

		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			IntegerVerifier.parseInt(d, 1, 1);
			fail("Expected Exception");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			IntegerVerifier.parseInt(o, 1, 1);
			fail("Expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

	}

	public void test001()
	{
		Integer i = new Integer(0);
		Double d = new Double(0.1);
		MyObject o = new MyObject();
		String s100 = "100+";
		String s51 = "51-60";
		String bad = "?";
		try {
			assertEquals(0, IntegerVerifier.parseInt(i, 0, 0));
			// A leading integer is read from text with trailing characters: "100+" gives 100 and
			// "51-60" gives 51.
			assertEquals(100, IntegerVerifier.parseInt(s100, 0, 100));
			assertEquals(51, IntegerVerifier.parseInt(s51, 0, 100));
		} catch (OutOfRangeException e) {
			fail(e.getMessage());
		} catch (NumberFormatException e) {
			fail(e.getMessage());
		}

		try {
			IntegerVerifier.parseInt(i, 1, 1);
			fail("Expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			// "100+" reads as 100, which lies outside [1,1].
			IntegerVerifier.parseInt(s100, 1, 1);
			fail("Expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			IntegerVerifier.parseInt(s51, 1, 1);
			fail("Expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			IntegerVerifier.parseInt(d, 1, 1);
			fail("Expected Exception");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			IntegerVerifier.parseInt(o.toString(), 1, 1);
			fail("Expected Exception");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			IntegerVerifier.parseInt(bad, 1, 1);
			fail("Expected NumberFormatException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

	}

	public void test002()
	{
		Integer i = new Integer(0);
		Double d = new Double(0.1);
		String good = "1.2";
		String bad = "q";
		MyObject o = new MyObject();
		try {
			// An Integer is accepted as a double. A delta of 0.0 demands exact equality.
			assertEquals(0.0, DoubleVerifier.parseDouble(i, 0, 0), 0.0);
			assertEquals(0.1, DoubleVerifier.parseDouble(d, 0, 1), 0.0);
			// With min = max = 1.2, the value 1.2 is accepted.
			assertEquals(1.2, DoubleVerifier.parseDouble(good, 1.2, 1.2), 0.0);
		} catch (OutOfRangeException e) {
			fail(e.getMessage());
		} catch (NumberFormatException e) {
			fail(e.getMessage());
		}

		try {
			DoubleVerifier.parseDouble(i, 1, 1);
			fail("Expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			DoubleVerifier.parseDouble(bad, 1, 1);
			fail("Expected NumberFormatException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

		try {
			DoubleVerifier.parseDouble(o, 1, 1);
			fail("Expected NumberFormatException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		} catch (NumberFormatException e) {
			// do nothing, this is expected.
		}

	}

	public void testMinMax()
	{
		Integer i = new Integer(0);
		try {
			// The minimum 1 exceeds the maximum 0. IllegalArgumentException is the expected
			// exception, but OutOfRangeException also passes.
			IntegerVerifier.parseInt(i, 1, 0);
			fail("Expected IllegalArgumentException");
		} catch (IllegalArgumentException e) {
			// do nothing, this is expected.
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		}
	}
	
	public void test003()
	{
		try {
			// Across these four cases, a false fourth argument rejects the lower bound 0, and a
			// false fifth argument rejects the upper bound 1.
			DoubleVerifier.parseDouble(new Double(0), 0, 1, false, true);
			fail("expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		}


		try {
			DoubleVerifier.parseDouble(new Double(0), 0, 1, false, false);
			fail("expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		}

		try {
			// The lower bound is allowed, but the upper bound 1 is still rejected.
			DoubleVerifier.parseDouble(new Double(1), 0, 1, true, false);
			fail("expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		}

		try {
			DoubleVerifier.parseDouble(new Double(1), 0, 1, false, false);
			fail("expected OutOfRangeException");
		} catch (OutOfRangeException e) {
			// do nothing, this is expected.
		}
		

	}

	
}
