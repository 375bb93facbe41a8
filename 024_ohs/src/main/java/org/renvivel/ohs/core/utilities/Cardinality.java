package org.renvivel.ohs.core.utilities;

/**
 * A cardinality; special case of a <code>org.renvivel.ohs.core.utilities.Range</code>.
 * <p>
 * <code>Cardinalities</code> are constructed from a <code>String</code>
 * that describes the actual cardinality using one of these forms:
 * <pre>
 *      n
 *      n1..n2
 *      n..
 *      ..n
 * </pre>
 * The number <b>n</b> is an unsigned integer (<code>int</code>), 
 * representing the cardinality.
 * <p>
 * The integers <b>n1</b> and <b>n2</b>, and <b>n</b> in <b>n..</b>
 * are unsigned integers too. They represent the lower- and upper-limit 
 * of the cardinality. The last two forms inclose the lower-limit to the 
 * smallest <code>int</code> value, or the upper-limit to the largest 
 * <code>int</code> value, respectively.
 * <p>
 * In all cases, the lower-limit is guaranteed lower or equal to the 
 * upper-limit; an exception is thrown if this is not.
 * <p>
 * The case <b>n</b> is a special one: it refers to a unique cardinality.
 * In English grammar, it represents the construct <i>exactly n</i>.
 * This ensures the relation lower-limit &le; upper-limit to always apply.
 * <p>
 * Additionally (not derived from <code>Range</code>), cardinalities may be 
 * built from the strings "<b>*</b>" and "<b>+</b>" which are equivalent to 
 * "<b>0..</b>" and "<b>1..</b>", respectively, following the grammar of 
 * regular expressions.
 * <p>
 * Within this class, a cardinality also needs to be able to represent a lower-limit 
 * (or upper-limit) value of zero; the lower-limit may be negative). Therefore 
 * a special super-class-field <code>absLower</code> is defined to represent the
 * actual lower-limit value, while <code>lower</code> defaults to zero; the same 
 * applied to the derivation of <code>absLower</code> for the upper-limit.
 * @see Range
 */
public class Cardinality extends Range {
//
// constructors
//
/**
 * No limit: cardinality from 0 ...
 */
public Cardinality() {
    // Both lower and absLower start at 0, giving the unbounded range 0..Integer.MAX_VALUE.
    super(0, Integer.MAX_VALUE);  // N.B. coverage is [0, Integer.MAX_VALUE]
    absLower = 0;
}
/**
 * Given a lower- and upper-limit.
 * The argument <code>lowerLimit</code> needs to be nonnegative.
 * No checking on a possible <code>upperLimit</code> is done.
 */
public Cardinality(int lowerLimit, int upperLimit) {
    // super must come first in Java, so a negative lower limit is rejected only after the Range
    // has been built.
    super(lowerLimit, upperLimit);
    if ( lowerLimit<0 ) {
	throw new RuntimeException("negative lower limit");
    }
}
/**
 * Given a string that represents a cardinality.
 * <p>
 * @param text constraint to check against.  Cases allowed:
 * <pre>
 *      n
 *      n1..n2
 *      n..
 *      ..n
 * </pre>
 * Additional forms: "<b>+</b>"("one or
 * many") and "<b>*</b>" ("zero or many").
 * <p>
 * @see Range#Range(String)
 * @exception RuntimeException thrown when an illegal constraint
 * is presented.
 */
public Cardinality(String text) {
    // Starting from the unbounded default means null or empty text yields "any number".
    this();    // set lower=absLower etc = 0, unbounded
    if ( (text==null) || (text.length()==0) ) {
	// nothing to do
	return;
    }
    if ( text.length()==1 ) {
	// allow "*" and "+"
	char c = text.charAt(0);
	// upper stays Integer.MAX_VALUE from this(), so "*" means 0.. and "+" means 1.. .
	if ( c=='*' ) {
	    lower = 0;
	    return;
	}
	if ( c=='+' ) {
	    lower = 1;
	    return;
	}
    }
    // initial set of extractions
    try {
	// trivial ?
	upper = Integer.parseInt(text);
	// A single number such as "3" gives lower = upper = 3.
	lower = upper;   // exactly
	return;
    }
    catch (NumberFormatException e1) {
	// no, continue trying
	// look for n1..n2, n.., or ..n
	int dots = text.indexOf("..");
	// The split is at the first "..", so "2..5" gives "2" and "5", while "1...3" leaves ".3" as
	// the upper part, which fails to parse and is rejected.
	if ( dots!=-1 ) {
	    // note String.length() returns 0 if empty
	    try {
		String part = text.substring(0,dots);
		// allow no lower-limit portion: "..x"
		int partLen = part.length();
		// "..5" leaves lower at Integer.MIN_VALUE, not 0.
		if ( partLen>0 ) {
		    lower = Integer.parseInt(part);
		} else {
		    // define lower-limit as smallest int (cf Range.absLower)
		    lower = Integer.MIN_VALUE;
		}
		part = text.substring(dots+2);
		// allow no upper-limit portion: "x.."
		int partLenUpp = part.length();
		if ( partLenUpp>0 ) {
		    upper = Integer.parseInt(part);
		} else {
		    // define upper-limit as largest int (cf ~
		    // Range.absUpper)
		    upper = Integer.MAX_VALUE;
		}
		// A bare ".." is rejected even though both limits were defaulted.
		if ( (partLen==0) && (partLenUpp==0) ) {
		    throw new RuntimeException("unrecognized input: '"+text+"'");
		}
		// Rejects input such as "5..2", where the lower limit exceeds the upper.
		checkLowerUpper();
		return;
	    }
	    catch (NumberFormatException e2) {
		// no good
		throw new RuntimeException("unrecognized input: '"+text+"'");
	    }
	}
	// done trying, illegal input
	throw new RuntimeException("unrecognized input: '"+text+"'");
    }
}
} // public class Cardinality
