package org.renvivel.ohs.dal.exceptions;

/**
 * Thrown when trying to add an Object Domain that already exists
 * without update allowed flag set.
 */
public class DuplicateEntityException extends Exception{

	/**
	 * Has only the no-argument constructor, so it carries no message or cause.
	 */
	private static final long serialVersionUID = 5724706789907525694L;

}
