package org.renvivel.ohs.dal.exceptions;

/**
 * Thrown on deleting an entity where there are objects that have this 
 * objects primary key as foreign key
 *
 */
public class EntityDependencyException extends Exception{

	/**
	 * Has the same serialization id as DuplicateEntityException; the two are separate classes, so
	 * they do not clash.
	 */
	private static final long serialVersionUID = 5724706789907525694L;

}
