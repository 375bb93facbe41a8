/*
 * A Spring Validator whose supports method answers false for every class and whose validate method
 * records no errors.
 */
package org.renvivel.ohs.dal.user;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class AccountValidator implements Validator {

	public boolean supports(Class arg0) {
		return false;
	}

	public void validate(Object arg0, Errors arg1) {
	}

}
