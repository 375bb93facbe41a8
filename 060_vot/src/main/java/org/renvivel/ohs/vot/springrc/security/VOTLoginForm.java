package org.renvivel.ohs.vot.springrc.security;

import org.apache.log4j.Logger;
import org.springframework.richclient.security.LoginDetails;
import org.springframework.richclient.security.LoginForm;

/**
 * The form on which the login username and password are collected.
 */
class VOTLoginForm extends LoginForm {
  
  private static final Logger LOG = Logger.getLogger( VOTLoginForm.class );
  
  public VOTLoginForm() {
    super();

    if (LOG.isDebugEnabled()) { LOG.debug("-> VOTLoginForm"); }

    // The controls must exist before the username value model is reset.
    createControlIfNecessary();

    // Clear the user name.
    getValueModel("username").setValue("");

    if (LOG.isDebugEnabled()) { LOG.debug("<- VOTLoginForm"); }
 }

 /**
  * Makes the form use VOTLoginDetails as its details object.
  */
 @Override
  protected LoginDetails createLoginDetails( ) {
    return new VOTLoginDetails();
 }
}
