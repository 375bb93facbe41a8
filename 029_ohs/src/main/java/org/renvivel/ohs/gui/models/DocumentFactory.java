/*
 * Picks a fresh document for a text field from the edited attribute and the class it belongs to,
 * so the field's input checks come from the chosen model. Each call builds a new instance, since
 * models such as InputMaskModel keep state for their own field.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
  This class creates Documents (i.e. "models") for JTextField's.
  The document provides constraints over the text that can
  be entered by the user (e.g. text length or numeric range).
  The policy to use to give a document to a text field
  is expressed as follows:
  <ul>
  <li> the "Name" attribute gets the same constraint for all classes;
  <li> otherwise the constraint depends on the class and on the attribute;
  <li> if no suitable constraint can be found a simple PlainDocument
    is returned.
</ul>

*/
public class DocumentFactory
{
/**
   Creates a document for the given attribute of the given class
   @param docClass class the text field belongs to
   @param att name of the attribute edited in the text field
*/
public static Document getDocument(Class docClass, String att)
	{
	PlainDocument pDoc = null;

	// This test runs before the class is looked at, so "Name" gets the name rules for any class,
	// and docClass is read only when att is not "Name". att itself must not be null.
	if ( att.equals("Name") ) // is valid for ALL instances of BO
		{
		pDoc = new BoNameModel();
		}
	else
	 if ( docClass.equals(org.renvivel.ohs.dfs.Target.class) )
		{
		// A Target attribute with no match here, or a class not listed below, leaves pDoc null.
		if ( att.equals("ProperDeclination") ||
				 att.equals("Declination"))
			{
			pDoc = new DeclinationModel();
			}
		else if ( att.equals("PropRA") ||
				      att.equals("RA"))
			{
			pDoc = new RightAscensionModel();
			}
		else if ( att.equals("Equinox") )
			{
			pDoc = new EquinoxModel();
			}
		else if ( att.equals("Epoch") )
			{
			pDoc = new EpochModel();
			}
		else if ( att.equals("UserComments") )
			{
			pDoc = new LimitedCharsModel();
			}
		}
	else if ( docClass.equals(org.renvivel.ohs.dfs.ObservationBlock.class) )
		{
		if ( ( att.equals("UserComments") ) ||
		 		 ( att.equals("CalibrationRequirements") ) )
			{
			pDoc = new LimitedCharsModel();
			}
		}
	else if ( docClass.equals(org.renvivel.ohs.dfs.CalibrationBlock.class) ||

	     	docClass.equals(org.renvivel.ohs.dfs.ObservationDescription.class) )
		{
		if ( att.equals("UserComments") )
			{
			pDoc = new LimitedCharsModel();
			}
		}
	else if ( docClass.equals(org.renvivel.ohs.dfs.ConstraintSet.class) )
		{
		if ( att.equals("Description") )
			{
			pDoc = new LimitedCharsModel();
			}
		}
	
	// Any unmatched pair falls back to an unconstrained PlainDocument, so callers always get a
	// usable document.
	return pDoc != null? pDoc: new PlainDocument();
	}

}
