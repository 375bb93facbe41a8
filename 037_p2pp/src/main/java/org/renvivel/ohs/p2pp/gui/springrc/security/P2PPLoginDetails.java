/*
 * Spring Rich Client login details whose single override defers to the parent, leaving property
 * constraints unchanged; P2PPLoginForm creates it.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import org.springframework.richclient.security.LoginDetails;
import org.springframework.rules.constraint.property.PropertyConstraint;

/**
 * Implementation of Spring-rcp LoginDetails.
 */

class P2PPLoginDetails extends LoginDetails {
	
	@Override
	public PropertyConstraint getPropertyConstraint(String p_PropertyName) {
		return super.getPropertyConstraint(p_PropertyName);
	}
	
}
