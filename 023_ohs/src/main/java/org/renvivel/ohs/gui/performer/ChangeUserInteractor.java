/*
 * Contract for the view a user-change action drives: disabling, authentication lookup, action
 * refresh and error display.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;

import org.acegisecurity.Authentication;

public interface ChangeUserInteractor extends Interactor {

	void disableAll();

	Authentication getAuthentication();

	void updateActions();

	void showError(String shortInfo, Exception ex);
	
	void showError(String message);

}
