/*
 * Login form that builds its control in the constructor and clears the username. When remember-me
 * is enabled it attaches a UsernamePropertyChangeListener to the username value model and hands it
 * the password model. createLoginDetails supplies P2PPLoginDetails as the form's backing object.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import org.apache.log4j.Logger;
import org.springframework.binding.value.ValueModel;
import org.springframework.richclient.security.LoginDetails;
import org.springframework.richclient.security.LoginForm;

/**
 * Implementation of Spring-rcp LoginForm.
 */

class P2PPLoginForm extends LoginForm {
	
	private static final Logger LOG = Logger.getLogger(P2PPLoginForm.class);
	
	public P2PPLoginForm(boolean rememberMeEnabled) {
		
		if (LOG.isDebugEnabled()){
			LOG.debug("-> P2PPLoginForm");
		}
		
		// The control is built before the value models are read or changed below.
		createControlIfNecessary();
		
		// start with an empty username
		getValueModel("username").setValue("");
		
		if (rememberMeEnabled){
			 ValueModel usernameValueModel = getValueModel("username") ;
			 ValueModel passwordValueModel = getValueModel("password") ;
			  
			 // The listener receives only the password model and reacts to changes of the username
			 // model.
			 UsernamePropertyChangeListener listener = new UsernamePropertyChangeListener(passwordValueModel);
			 usernameValueModel.addValueChangeListener( listener );
			 
		}
		
		if (LOG.isDebugEnabled()){
			LOG.debug("<- P2PPLoginForm");
		}
		
	}

	protected LoginDetails createLoginDetails(){
		return new P2PPLoginDetails();
	} 
	
}
