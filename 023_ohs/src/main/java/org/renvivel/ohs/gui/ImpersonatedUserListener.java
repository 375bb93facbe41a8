/*
 * Callback interface that lets implementers receive the impersonated user string when it changes.
 */
package org.renvivel.ohs.gui;

public interface ImpersonatedUserListener {
	void impersonatedUserChanged(String impersonatedUser);
	
}
