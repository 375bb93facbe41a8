/*
 * Chooses a text document model for a field from the field name and the class of the object being
 * shown. Any field named "Name" gets BoNameModel, whatever the class. Otherwise, listed fields of
 * Target, ObservationBlock, CalibrationBlock, ObservationDescription and ConstraintSet get
 * specialised models. Every other combination gets an unrestricted PlainDocument. The dfs classes
 * are looked up by name on first use and kept in static fields.
 */
package org.renvivel.ohs.gui.models;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Factory class that chooses the appropriate document model for a text element
 * on the basis of the field of a class it relates to.
 */

public class DocumentFactory {
 /**
  * Each field stays null until the first getDocument call that reaches its comparison loads the
  * class, and later calls reuse the cached Class.
  */
 static Class targetClass = null, 
   observationBlockClass = null, 
   calibrationBlockClass = null, 
   observationDescriptionClass = null, 
   constraintSetClass = null;

  /**
   * Gets the document model for a text element
   * @param targetType Class of the object the text element is displaying.
   * @param fieldName Name of the field the element is displaying.
   * @return Document to be associated with the text element.
   */

  public static Document getDocument (Class targetType, String fieldName) {

      // The branches are tested in order, and "Name" is tested before the type, so targetType is
      // not consulted for it. A field not listed in the branch for its class leaves doc null. For
      // example, Target with "Equinox" gets EquinoxModel, while Target with "Magnitude" gets a
      // plain document.
      PlainDocument doc = null;


      // any name field
      if (fieldName.equals("Name"))       
 	  doc = new BoNameModel();
      
      // Target fields
      else if (targetType.equals(targetClass != null ? targetClass : (targetClass = classForName("org.renvivel.ohs.dfs.Target")) )){
    	if (fieldName.equals("ProperDeclination") || fieldName.equals("Declination"))
	  doc = new  DeclinationModel();
	else if (fieldName.equals("PropRA") || fieldName.equals("RA"))
          doc = new RightAscensionModel();
	else if (fieldName.equals("Equinox"))
          doc = new EquinoxModel();
	else if (fieldName.equals("Epoch"))
          doc = new EpochModel();
        else if (fieldName.equals("UserComments"))
	  doc = new LimitedCharsModel();    
      }

      // ObservationBlock fields
      else if (targetType.equals(observationBlockClass != null ? observationBlockClass : (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")))){
          if (fieldName.equals("UserComments") ||
              fieldName.equals("CalibrationRequirements"))
            doc = new LimitedCharsModel();
      }

      // CalibrationBlock / ObservationDescription fields
      else if (targetType.equals(calibrationBlockClass != null ? calibrationBlockClass : (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock"))) || 
               targetType.equals(observationDescriptionClass != null ? observationDescriptionClass : (observationDescriptionClass = classForName("org.renvivel.ohs.dfs.ObservationDescription")))){
          // CalibrationBlock is compared first, so the ObservationDescription class is loaded only
          // for types that are not CalibrationBlock.
          if (fieldName.equals("UserComments"))
            doc = new LimitedCharsModel();
      }

      // ConstraintSet fields
      else if (targetType.equals(constraintSetClass != null ? constraintSetClass : (constraintSetClass = classForName("org.renvivel.ohs.dfs.ConstraintSet")))){
          if (fieldName.equals("Description"))
            doc = new LimitedCharsModel();
      }

      if (doc != null) 
          return doc; // return a specialised document
    
      return new PlainDocument();
  }

  static Class classForName (String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // The checked exception becomes an Error, so callers need no throws clause. A missing dfs
      // class shows up at the first getDocument call that reaches its test.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
