package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.Readme;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Maps a config's superType string to the matching ReadmeAttribute subclass and its one-letter DB
 * type code.
 */
public class ReadmeAttributesFactory {

    private static Logger stdlog_ = Logger
            .getLogger(ReadmeAttributesFactory.class);

    // FourStateBooleanType 	M
    // emailAddressType 	T
    // ThreeStateBooleanType 	M
    // BooleanType 				B
    // largetext 				T
    // integer 					I
    // float 					F
    // normaltext 				T
    // keywordlist 				K
    public static String getDbType(String superType) {
        // Both multi-state boolean supertypes share the code "M", and both text supertypes share
        // "T" with email. Any unknown superType gives "X".
        if (superType.equals("FourStateBooleanType")) {
            return ReadmeMultiStateBooleanList.getDBType();
        } else if (superType.equals("emailAddressType")) {
            return ReadmeEmailaddressAttribute.getDBType();
        } else if (superType.equals("ThreeStateBooleanType")) {
            return ReadmeMultiStateBooleanList.getDBType();
        } else if (superType.equals("BooleanType")) {
            return ReadmeBooleanType.getDBType();
        } else if (superType.equals("largetext")) {
            return ReadmeTextAttribute.getDBType();
        } else if (superType.equals("integer")) {
            return ReadmeIntAttribute.getDBType();
        } else if (superType.equals("float")) {
            return ReadmeFloatAttribute.getDBType();
        } else if (superType.equals("normaltext")) {
            return ReadmeTextAttribute.getDBType();
        } else if (superType.equals("keywordlist")) {
            return ReadmeKeywordList.getDBType();
        } else {
            return "X";
        }
    }

    public static ReadmeAttribute[] createReadmeAttributes(
            Instrument instrument) {

        InstrumentConstraintConfig[] readmeConfig = instrument
                .getReadmeConfList();

        ReadmeAttribute[] newList = new ReadmeAttribute[readmeConfig.length];
        // The result has one entry per config, in config order. A superType with no branch leaves
        // that entry null, and later calls to getName() on it will throw.
        for (int i = 0; i < readmeConfig.length; i++) {
            if (readmeConfig[i].getSuperType().equals("ThreeStateBooleanType")) {
                newList[i] = new ReadmeMultiStateBooleanList(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals(
                    "emailAddressType")) {
                newList[i] = new ReadmeEmailaddressAttribute(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals(
                    "FourStateBooleanType")) {

                newList[i] = new ReadmeMultiStateBooleanList(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals("BooleanType")) {
                newList[i] = new ReadmeBooleanType(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals("largetext")) {
                newList[i] = new ReadmeTextAttribute(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals("integer")) {
                newList[i] = new ReadmeIntAttribute(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals("float")) {
                newList[i] = new ReadmeFloatAttribute(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals("normaltext")
                    || readmeConfig[i].getSuperType().equals("text")) {
                newList[i] = new ReadmeTextAttribute(readmeConfig[i]);
            } else if (readmeConfig[i].getSuperType().equals("keywordlist")) {
                newList[i] = new ReadmeKeywordList(readmeConfig[i]);
            }
        }

        return newList;
    }

    /**
     * 
     * Creates readme attributes from an XML fragment from the readme. This is performated by using
     * a JDOM parser. The instrument is required these of an associated readme xml document is also
     * required.
     * 
     * @param instrument
     *            instrument
     * @param readmeXmlString
     *            String
     * @throws JDOMException
     *             readme exception.
     * @throws IOException
     *             IO exception.
     * @return list
     */
    public static ReadmeAttribute[] creteReadmeAttribFromXMLString(
            Instrument instrument, String readmeXmlString)
            throws JDOMException, java.io.IOException {

        // Attributes start from the instrument's current config and defaults. Values are then
        // overwritten only for names present in the XML.
        ReadmeAttribute[] readmeAttributes = ReadmeAttributesFactory
                .createReadmeAttributes(instrument);
        // This is a string that contains the following:
        // <ATTRIBUTE_NAME>
        // <Label>LABEL_NAME</Label>
        // <Data>THE_DATA</Data>
        // </ATTRIBUTE_NAME>
        // for each attribute in this readme.
        stdlog_.debug(readmeXmlString);

        // Parse this string using JDOM , and extract the data as Strings ...
        // assgin values..
        SAXBuilder b = new SAXBuilder();
        // External entities are not resolved
        b.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With external entities switched off, the parsed text cannot pull in outside files or
        // URLs.
        b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        StringReader stringReader = new StringReader(readmeXmlString.trim());
        Document doc = b.build(new InputSource(stringReader));
        Element root = doc.getRootElement();
        List elements = root.getChildren();
        // Every element is compared against every attribute, so cost is attributes times elements.
        // If a name is repeated, the last matching element wins.
        for (int i = 0; i < readmeAttributes.length; i++) {
            for (int j = 0; j < elements.size(); j++) {
                Element e = (Element) elements.get(j);
                String attribName = readmeAttributes[i].getName();
                if (e.getName().equals(attribName)) {
                    // The second child holds the data
                    Element ble = (Element) e.getChildren().get(1);
                    readmeAttributes[i].setValue(ble.getValue());
                }
            }
        }
        return readmeAttributes;
    }

    /**
     * Works like creteReadmeAttribFromXMLString but updates the given array in place and returns
     * that same array. Attributes without a matching element keep their current value.
     */
    public static ReadmeAttribute[] refreshReadmeAttribFromXMLString(
            ReadmeAttribute[] readmeAttributes, String readmeXmlString)
            throws JDOMException, java.io.IOException {

        // This is a string that contains the following:
        // <ATTRIBUTE_NAME>
        // <Label>LABEL_NAME</Label>
        // <Data>THE_DATA</Data>
        // </ATTRIBUTE_NAME>
        // for each attribute in this readme.

        // Parse this string using JDOM , and extract the data as Strings ...
        // assgin values..
        SAXBuilder b = new SAXBuilder();
        // External entities are not resolved
        b.setFeature("http://xml.org/sax/features/external-general-entities", false);
        b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        StringReader stringReader = new StringReader(readmeXmlString.trim());
        Document doc = b.build(new InputSource(stringReader));
        Element root = doc.getRootElement();
        List elements = root.getChildren();
        for (int i = 0; i < readmeAttributes.length; i++) {
            for (int j = 0; j < elements.size(); j++) {
                Element e = (Element) elements.get(j);
                String attribName = readmeAttributes[i].getName();
                if (e.getName().equals(attribName)) {
                    // The second child holds the data
                    Element ble = (Element) e.getChildren().get(1);
                    readmeAttributes[i].setValue(ble.getValue());
                }
            }
        }
        return readmeAttributes;
    }

    /**
     * 
     * Creates a readme struc array from the supplied ReadmeAttribute[]. Only the attibute name and
     * value are set.
     * 
     * @param instrument
     *            InstConfig
     * @param oldAttributes
     *            List
     * @return newList
     */
    public static ReadmeAttribute[] refreshReadmeAttributes(
            Instrument instrument, ReadmeAttribute[] oldAttributes) {

        // Rebuilding from the instrument picks up its current config list. Old values are carried
        // over by name only, and old names missing from the new config are dropped.
        ReadmeAttribute[] newList = ReadmeAttributesFactory
                .createReadmeAttributes(instrument);
        for (int i = 0; i < newList.length; i++) {
            for (int j = 0; j < oldAttributes.length; j++) {

                if (newList[i].getName().equals(oldAttributes[j].getName())) {
                    // getValue() is trimmed, so the carried-over value loses any leading or
                    // trailing spaces.
                    String val = oldAttributes[j].getValue();
                    newList[i].setValue(val);
                }

            }
        }

        return newList;
    }

    public static Readme createReadme(Instrument instrument) {

        // The readme is tagged with the instrument's version number, and its attributes all start
        // at their config defaults.
        Readme newReadme = new Readme(instrument.getVersionNumber());
        newReadme.setRedmeAttributes(createReadmeAttributes(instrument));
        return newReadme;

    }

}
