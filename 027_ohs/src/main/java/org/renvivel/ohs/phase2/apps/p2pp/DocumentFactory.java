/*
 * Picks the Swing text Document for an editor field from the business-object class and the field
 * name, so each field limits what the user can type. The field name is tested first, then the
 * class, then the field name again within that class. Any pair not matched gets a plain,
 * unrestricted document.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.DeclinationModel;
import org.renvivel.ohs.core.gui.models.EpochModel;
import org.renvivel.ohs.core.gui.models.EquinoxModel;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.models.RightAscensionModel;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;

/**
 *DocumentFactory manages the creation a suitable document ie. what the users can/cannot enter in the Guis
 */
public class DocumentFactory
{

    /**
     * Returns the apopriate document for the gieven class and field name.
     * Returns a PlainDocument if none else specified.
     */
    public static Document getDocument(Class objType, String fieldName)
    {
        Document doc = null;

        // "Name" is tested before any class check, so every object type's Name field gets
        // BoNameModel; fieldName must be non-null, while objType is only dereferenced when the
        // field is not Name.
        if (fieldName.equals("Name"))
        {
            doc = new BoNameModel();
        }
        else if (objType.equals(Target.class))
        {
            
            // Each Target coordinate has two accepted field names, for example both "PropRA" and
            // "RA" map to RightAscensionModel.
            if (fieldName.equals("ProperDeclination")||fieldName.equals("Declination"))
            {
                doc = new DeclinationModel();
            }
            else if (fieldName.equals("PropRA")||fieldName.equals("RA"))
            {
                doc = new RightAscensionModel();
            }
            else if (fieldName.equals("Equinox"))
            {
                doc = new EquinoxModel();
            }
            else if (fieldName.equals("Epoch"))
            {
                doc = new EpochModel();
            }
            else if (fieldName.equals("UserComments"))
            {
                doc = new LimitedCharsModel();
            }


        }
        else if (objType.equals(ObservationBlock.class))
        {
            // Only these two ObservationBlock free-text fields are length-limited; any other
            // ObservationBlock field falls through to the plain document.
            if (fieldName.equals("UserComments") ||
                fieldName.equals("CalibrationRequirements"))
            {
                doc = new LimitedCharsModel();
            }
           

        }
        else if (objType.equals(CalibrationBlock.class)||
                 objType.equals(ObservationDescription.class))
        {
            // CalibrationBlock and ObservationDescription share one rule: only UserComments is
            // limited.
            if (fieldName.equals("UserComments"))
            {
                doc = new LimitedCharsModel();
            }

        }
        else if (objType.equals(ConstraintSet.class) )
        {
            // For ConstraintSet the limited free-text field is Description rather than
            // UserComments.
            if (fieldName.equals("Description"))
            {
                doc = new LimitedCharsModel();
            }
        }
        // The fallback means the method never returns null; for example ConstraintSet with
        // "UserComments" ends here with a new PlainDocument.
        return (doc != null) ? doc : new PlainDocument();
    }
}
