package org.renvivel.ohs.dfs.phase2;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * An value object representing the seeing value
 */

public class Seeing {

	/**
	 * Shared DecimalFormat, which is not thread-safe; format() calls from several threads need
	 * outside synchronization.
	 */
	private static final DecimalFormat formatter = new DecimalFormat("0.000");

	// The limits exist both as double and as BigDecimal; validation uses the
	// BigDecimal forms.
	public final static double MAX_SEEING = 2.0d;
	/**
	 * Built from the String form so the BigDecimal is exactly 2.0 rather than the binary value of
	 * the double.
	 */
	public final static BigDecimal MAX_SEEING_DEC = new BigDecimal(
			String.valueOf(MAX_SEEING));
	public final static BigDecimal MIN_SEEING_DEC = new BigDecimal(
			String.valueOf(0.2));

	/**
	 * Double form of MIN_SEEING_DEC.
	 */
	public final static double MIN_SEEING = 0.2d;

	public final static double TOLERANCE = 0.0001d;

	public final static Double MIN_NORMALIZED_SEEING = Double.valueOf(0);
	public final static Seeing MAX_SEEING_OBJ = new Seeing(Seeing.MAX_SEEING_DEC);

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the BigDecimal with trailing zeros stripped, so values that equals treats as
		// equal (1.0 and 1.00) hash the same.
		result = prime * result
				+ ((seeingDec == null) ? 0 : seeingDec.stripTrailingZeros().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Seeing other = (Seeing) obj;
		if (seeingDec == null) {
			if (other.seeingDec != null)
				return false;
		} else if (seeingDec.compareTo(other.seeingDec) != 0)
			return false;
		return true;
	}

	BigDecimal seeingDec = null;

	/** Creates a new instance of Seeing */
	public Seeing(double seeing) {
		
		// BigDecimal.valueOf(double) uses the double's shortest decimal form, e.g. 0.2 stays
		// 0.2, so boundary values compare against the exact limits.
		this.seeingDec = BigDecimal.valueOf(seeing);
		validateSeeing(this.seeingDec);

	}

	/**
	 * @param seeing
	 */
	private static void validateSeeing(final BigDecimal seeing) {
		// Inclusive range check: 0.2 and 2.0 are both accepted.
		if (!(MIN_SEEING_DEC.compareTo(seeing) <= 0 && MAX_SEEING_DEC
				.compareTo(seeing) >= 0)) {
			throw new IllegalArgumentException(
					"seeing/image quality not in range " + MIN_SEEING_DEC
							+ " to " + MAX_SEEING_DEC + ". Value:" + seeing);
		}
	}
	
	public static boolean isValidSeeing(final BigDecimal seeing) {
		boolean result = true;
		try {
			validateSeeing(seeing);
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * @param seeingInteger
	 * @param i
	 * @return validated instance of Seeing value object
	 */
	public static Seeing convertFromInteger(int seeingInteger, int i) {
		// Shifts the decimal point left by i places, e.g. (150, 2) gives 1.50; result must fall
		// within 0.2 to 2.0 or the constructor throws.
		Seeing seeing = new Seeing(new BigDecimal(seeingInteger).movePointLeft(i));
		return seeing;
	}

	/** Creates a new instance of Seeing */
	public Seeing(String seeing) {
		this.seeingDec = new BigDecimal(seeing);
		validateSeeing(this.seeingDec);
	}

	/** Creates a new instance of Seeing */
	public Seeing(BigDecimal seeing) {
		this.seeingDec = seeing;
		// The field is assigned before the null check, but the throw means no instance escapes
		// with a null value.
		if (seeing == null) {
			throw new IllegalArgumentException("seeing is null");
		}
		validateSeeing(this.seeingDec);
	}

	/** Returns a double value representing the seeing */
	public double doubleValue() {
		return this.seeingDec.doubleValue();
	}

	/** Returns the seeing */
	public BigDecimal get() {
		return this.seeingDec;
	}

	/**
	 * @param seeing
	 * @return the seeing formatted with three decimals
	 */
	public static String format(double seeing) {
		return formatter.format(seeing);
	}

}
