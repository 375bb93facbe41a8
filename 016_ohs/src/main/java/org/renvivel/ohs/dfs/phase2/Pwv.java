/*
 * Holds a decimal value with a lower bound of 0.1, which each of the three constructors checks
 * through validatePwv. No upper bound is enforced; MAX_PWV feeds only isMaxPwv and MAX_PWV_OBJ.
 * Equality is numeric, so 2.5 and 2.50 are equal. Integer encodings are turned back into values
 * with convertFromInteger.
 */
package org.renvivel.ohs.dfs.phase2;

import java.math.BigDecimal;

public class Pwv {
    //	c) define constants 
    public static final double MAX_PWV = 10;
    public static final BigDecimal MAX_PWV_DEC = new BigDecimal("" + MAX_PWV);
    public static final BigDecimal MIN_PWV_DEC = new BigDecimal("0.1");
    public static final double MIN_PWV = 0.1;
    public static final double TOLERANCE = 0.0001;
    public static final Double MIN_NORMALIZED_PWV=new Double(0);
    /**
     * These must stay declared after MIN_PWV_DEC, since their constructors validate against it
     * during static initialisation.
     */
    public static final Pwv MIN_PWV_OBJ = new Pwv(MIN_PWV_DEC);
    public static final Pwv MAX_PWV_OBJ = new Pwv(MAX_PWV_DEC);
    
    BigDecimal pwvDec = null;
    
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Trailing zeros are stripped before hashing, so 1.0 and 1.00 hash alike, matching equals.
		result = prime * result + ((pwvDec == null) ? 0 : pwvDec.stripTrailingZeros().hashCode());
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
		Pwv other = (Pwv) obj;
		if (pwvDec == null) {
			if (other.pwvDec != null)
				return false;
		} else if (pwvDec.compareTo(other.pwvDec) != 0)
			return false;
		return true;
	}
	public Pwv(double pwv) {
		// BigDecimal.valueOf uses the double's string form, so 0.1 stays 0.1 rather than its
		// binary expansion.
		this.pwvDec= BigDecimal.valueOf(pwv);
		validatePwv(pwvDec);
	}
	private static void validatePwv(BigDecimal pwv)
	{
		// A value of exactly 0.1 passes; only values strictly below it throw.
		if(MIN_PWV_DEC.compareTo(pwv)>0)
    		throw new IllegalArgumentException("pwv/image quality should be bigger than " + MIN_PWV_DEC + ". Value:" +pwv);
    }
	public static boolean isValidPwv(BigDecimal pwv)
	{
		// Any exception counts as invalid, including the NullPointerException compareTo raises for
		// a null argument.
		boolean result=true;
		try {
			validatePwv(pwv);
		} catch (Exception e) {
			result=false;
		}
		return result;
	}
    /**
     * Maximum pwv when converted to int
     * @param pwvInt
     */
    public static boolean isMaxPwv(int pwvInt)
    {
    	boolean result=false;
    	// MAX_PWV_DEC is 10.0, so moving the point one place right gives 100; isMaxPwv(100) is
    	// true.
    	if(pwvInt==MAX_PWV_DEC.movePointRight(1).intValue())
    	{
    		result=true;
    	}
    	return result;
    }
	public String toString() {
		return pwvDec.toString();
	}
	public static Pwv convertFromInteger(int pwvInteger, int i) {
		// The integer is divided by ten to the power i, e.g. (25, 1) gives 2.5, which must still
		// be at least 0.1.
		Pwv pwv=new Pwv(new BigDecimal(pwvInteger).movePointLeft(i));
		return pwv;
	}
	/**
	 * Constructor with a string for convenience. 
	 * @param pwv
	 */
	public Pwv(String pwv) {
		// Text that is not a decimal number makes BigDecimal throw NumberFormatException before
		// validation.
		this.pwvDec= new BigDecimal(pwv);
		validatePwv(pwvDec);
	}
	public Pwv(BigDecimal pwv)
	{
		this.pwvDec= pwv;
		if(pwv==null)
    		throw new IllegalArgumentException("pwv is null");
		validatePwv(pwvDec);
	}
	public double doubleValue() {
		return pwvDec.doubleValue();
	}
	public BigDecimal get() {
		return pwvDec;
	}
	
}
