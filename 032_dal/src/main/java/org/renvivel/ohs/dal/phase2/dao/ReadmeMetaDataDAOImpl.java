/*
 * Builds a run's ReadmeMetaData by parsing readme.xsd with dom4j and walking the element
 * declarations inside the Readme complex type. Each declaration is resolved against the same
 * parsed schema, so the document is kept for the whole loop. Each one yields at most one
 * Description.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;

/**
 * Reads the readme meta data from the package's readme/readme.xsd, as the instrument package's
 * readme configuration is read: each element of Readme is a field, labelled by the fixed value of
 * its Labels element, its length bounded by the maxLength of its TypeInfo type. The fields that do
 * not apply to the run are left out. The schema holds no checklist questions nor pre-imaging.
 */
public class ReadmeMetaDataDAOImpl implements ReadmeMetaDataDAO {

    public ReadmeMetaData getInstrumentMetaData(File readmeDirectory, ObsRun obsRun) throws DAOException {
        Document schema;
        try {
            // A missing or malformed readme.xsd surfaces as DocumentException and becomes
            // DAOException, so nothing partial is returned.
            schema = new SAXReader().read(new File(readmeDirectory, "readme.xsd"));
        } catch (DocumentException e) {
            throw new DAOException(e);
        }
        List<ReadmeMetaData.Description> descriptions = new ArrayList<ReadmeMetaData.Description>();
        // The local-name() tests match the schema elements whatever namespace prefix the file
        // uses.
        for (Object each : schema.selectNodes("/*/*[local-name()='element' and @name='Readme']/*[local-name()='complexType']"
                + "/*[local-name()='sequence']/*[local-name()='element']")) {
            Element field = (Element) each;
            String name = field.attributeValue("name");
            Node label = field.selectSingleNode(".//*[local-name()='element' and @name='Labels']/@fixed");
            Node typeInfo = field.selectSingleNode(".//*[local-name()='element' and @name='TypeInfo']/@type");
            // The TypeInfo type name is pasted into the query as it stands and must equal a
            // top-level simpleType name to pick up a maxLength.
            Node maxLength = typeInfo == null ? null : schema.selectSingleNode("/*/*[local-name()='simpleType' and @name='"
                    + typeInfo.getText() + "']//*[local-name()='maxLength']/@value");
            // Fields without TypeInfo are dropped, as are those the run lists as non-applicable. A
            // maxLength of 80 gives a limit of 80, and no maxLength gives Integer.MAX_VALUE. A
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            if (typeInfo != null && !obsRun.getNonApplicableProperties().contains(name)) {
                descriptions.add(new ReadmeMetaData.Description(name, label == null ? name : label.getText(), "", "",
                        false, maxLength == null ? Integer.MAX_VALUE : Integer.parseInt(maxLength.getText())));
            }
        }
        // The checklist question list is always empty and the last argument is always null.
        return new ReadmeMetaData(descriptions, new ArrayList<ReadmeMetaData.ChecklistQuestion>(), null);
    }
}
