/*
 * Holds a name paired with an integer lambda value in two public, mutable fields, with no behavior
 * of its own.
 */
package org.renvivel.ohs;

public class FilterLambdaData {
	public String name;
	public int lambda;

}
