package org.renvivel.ohs.vot.springrc.security;

import org.springframework.richclient.security.LoginDetails;
import org.springframework.rules.constraint.property.PropertyConstraint;

/**
 * The LoginDetails object holding the username and password properties
 * used on the login panel.
 */
class VOTLoginDetails extends LoginDetails { 
  
  /**
   * Returns the superclass constraint unchanged.
   */
  @Override
  public PropertyConstraint getPropertyConstraint(String propertyName) {
    
    PropertyConstraint constraint = super.getPropertyConstraint( propertyName );
    
    return constraint;
  }
}
