/*
 * Stand-in for Spring Rich Client's rules (org.springframework.rules), which no package registry
 * serves: the members this program calls.
 */
package org.springframework.rules.constraint.property;

/**
 * A rule one property's value must meet.
 */
public interface PropertyConstraint {

	String getPropertyName();

	boolean test(Object value);
}
