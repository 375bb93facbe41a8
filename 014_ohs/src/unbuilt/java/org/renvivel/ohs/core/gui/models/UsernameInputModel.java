/*
 * Input mask whose pattern admits any run of ASCII letters, digits and plus signs.
 */
package org.renvivel.ohs.core.gui.models;

public class UsernameInputModel extends InputMaskModel
{

	private static final long serialVersionUID = 1L;
	
	private static final String legalValuesPattern_="^[a-zA-Z0-9+]*$";
	
	public UsernameInputModel(){
		super(legalValuesPattern_);
	}
	
}
