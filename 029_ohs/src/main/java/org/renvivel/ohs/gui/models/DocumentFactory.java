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
	/** Some classes that we need to access */
	static Class targetClass;
	static Class observationBlockClass;
	static Class calibrationBlockClass;
	static Class observationDescriptionClass;
	static Class constraintSetClass;

/**
   Creates a document for the given attribute of the given class
   @param docClass class the text field belongs to
   @param att name of the attribute edited in the text field
*/
public static Document getDocument(Class docClass, String att)
	{
	PlainDocument pDoc = null;

	if ( att.equals("Name") ) // is valid for ALL instances of BO
		{
		pDoc = new BoNameModel();
		}
	else
	 if ( docClass.equals(targetClass == null ?
	    (targetClass = classForName("org.renvivel.ohs.dfs.Target")):targetClass) )
		{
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
	else if ( docClass.equals(observationBlockClass == null ?
						(observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")):observationBlockClass) )
		{
		if ( ( att.equals("UserComments") ) ||
		 		 ( att.equals("CalibrationRequirements") ) )
			{
			pDoc = new LimitedCharsModel();
			}
		}
	else if ( docClass.equals(calibrationBlockClass == null ?
						(calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")):calibrationBlockClass) ||

	     	docClass.equals(observationDescriptionClass == null ?
				  		(observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription")):observationDescriptionClass) )
		{
		if ( att.equals("UserComments") )
			{
			pDoc = new LimitedCharsModel();
			}
		}
	else if ( docClass.equals(constraintSetClass == null ?
			              (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet")):constraintSetClass) )
		{
		if ( att.equals("Description") )
			{
			pDoc = new LimitedCharsModel();
			}
		}
	
	return pDoc != null? pDoc: new PlainDocument();
	}

static Class classForName (String cName)
	{
	try
		{
		return Class.forName (cName);
		}
	catch (ClassNotFoundException x)
		{
		throw new NoClassDefFoundError (x.getMessage());
		}
	}

}
