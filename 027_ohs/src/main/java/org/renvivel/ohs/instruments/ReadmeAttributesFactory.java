/*
 * Maps the super-type strings of an instrument's readme configuration to concrete ReadmeAttribute
 * subclasses and fills in their values. createReadmeAttributes builds one attribute per
 * configuration entry, in configuration order. The XML methods and refreshReadmeAttributes then
 * copy values onto those attributes by matching names, and isEqualsMeta compares a freshly built
 * set with an older one. getDbType gives the database type code for the same super-type strings.
 * All methods are static, and the logger is the only state.
 */
package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/** This is the factory class to generate the ReadmeXXX class attributes depending
 * upon the readme configuration of an instrument.
 *
 * @see ReadmeAttribute
 *
 */
public class ReadmeAttributesFactory {

    /**
     * Used only to log the raw XML input at debug level.
     */
    private static Logger stdlog_ = Logger.getLogger(ReadmeAttributesFactory.class);

    /**
     * Recognises the same super-type strings as createReadmeAttributes and forwards to the static
     * getDBType of the matching class. Both boolean list types share one code, and largetext and
     * normaltext share the text code. Matching is exact and case-sensitive.
     */
    public static String getDbType(String type){
        if (type.equals("FourStateBooleanType")){
            return ReadmeMultiStateBooleanList.getDBType();
        }
        else if(type.equals("ThreeStateBooleanType")){
            return ReadmeMultiStateBooleanList.getDBType();
        }
        else if(type.equals("emailAddressType")){
            return ReadmeEmailaddressAttribute.getDBType();
        }
        else if(type.equals("BooleanType")){
            return ReadmeBooleanType.getDBType();
        }
        else if(type.equals("largetext")){
            return ReadmeTextAttribute.getDBType();
        }
        else if(type.equals("integer")){
            return ReadmeIntAttribute.getDBType();
        }
        else if(type.equals("float")){
            return ReadmeFloatAttribute.getDBType();
        }
        else if(type.equals("normaltext")){
            return ReadmeTextAttribute.getDBType();
        }
        else if(type.equals("keywordlist")){
            return ReadmeKeyword.getDBType();
        }
        else if(type.equals("multilist")){
            return ReadmeKeywordList.getDBType();
        }else{
            // Any unrecognised type, including a different letter case such as "Integer", falls
            // through to the marker "X".
            return "X";
        }
    }




    /** This method generates the ReadmeAttribute[] for a given <code>Instrument</code> based on the
     * <code>InstrumentConstraintConfig[]</code> configuration.
     *
     * This method creates  the ReadmeAttribute[] with out any defualt value.
     */

    public static ReadmeAttribute[] createReadmeAttributes(Instrument inst){
        // The result has exactly one slot per configuration entry, so slot i always belongs to
        // configuration entry i.
        InstrumentConstraintConfig[] instConstraints = inst.getReadmeConfList();

        ReadmeAttribute[] readmeAttributes = new ReadmeAttribute[instConstraints.length];

        for (int i=0; i<instConstraints.length; i++){
            // A super-type matching none of the ten strings below leaves its slot null.
            if(instConstraints[i].getSuperType().equals("ThreeStateBooleanType")){

                // Three-state and four-state booleans build the same class, so the configuration
                // entry passed in is the only thing that separates them.
                readmeAttributes[i] = new ReadmeMultiStateBooleanList(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("emailAddressType")){

                readmeAttributes[i] = new ReadmeEmailaddressAttribute(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("FourStateBooleanType")){

                readmeAttributes[i] = new ReadmeMultiStateBooleanList(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("BooleanType")){

                readmeAttributes[i] = new ReadmeBooleanType(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("largetext")){

                readmeAttributes[i] = new ReadmeTextAttribute(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("integer")){

                readmeAttributes[i] = new ReadmeIntAttribute(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("float")){

                readmeAttributes[i] = new ReadmeFloatAttribute(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("normaltext")){

                readmeAttributes[i] = new ReadmeTextAttribute(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("keywordlist")){

                readmeAttributes[i] = new ReadmeKeyword(instConstraints[i]);

            }else if(instConstraints[i].getSuperType().equals("multilist")){

                readmeAttributes[i] = new ReadmeKeywordList(instConstraints[i]);
            }

        }

        return readmeAttributes;

    }



    /** This method generates the ReadmeAttribute[] for a given <code>Instrument</code> based on the
     * <code>xmlString</code> values.
     *
     * @param xmlString The xml representation of the Readme atributes.
     */

    public static  ReadmeAttribute[] creteReadmeAttribFromXMLString(Instrument inst, String xmlString) throws JDOMException, IOException{

        // Starts from the attributes built from the instrument's configuration. XML elements whose
        // names match no configured attribute are ignored, and attributes absent from the XML keep
        // their initial value.
        ReadmeAttribute[] readmeAttributes = createReadmeAttributes(inst);
        stdlog_.debug(xmlString);
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Trimming removes leading whitespace, so whitespace before an XML declaration does not
        // make the parse fail.
        StringReader rdr = new StringReader(xmlString.trim());
        Document doc = builder.build(new InputSource(rdr));
        Element element  = doc.getRootElement();
        // Only the direct children of the root element are examined, and each is matched by
        // element name to an attribute name.
        List list = element.getChildren();
        // Every attribute is compared with every child, so the cost is attributes times children.
        // When two children share a name, the later one's value wins.
        for (int i=0; i<readmeAttributes.length; i++){
            for (int j=0; j<list.size(); j++){
                Element elm = (Element)list.get(j);
                String name = readmeAttributes[i].getName();
                if (elm.getName().equals(name)){
                    List dataList = elm.getChildren();
                    // The value is the text of the second child element, at index 1, and a
                    // matching element with fewer than two children throws
                    // IndexOutOfBoundsException. Example: for
                    // <Gain><unit>dB</unit><value>3</value></Gain>, the attribute named Gain
                    // receives "3".
                    Element elmData = (Element)dataList.get(1);
                    readmeAttributes[i].setValue(elmData.getValue());
                }
            }

        }

        return readmeAttributes;

    }

    /**
     * Uses the same parsing and name matching as creteReadmeAttribFromXMLString, but writes into
     * the caller's array, which is changed in place and also returned.
     */
    public static  ReadmeAttribute[] refreshReadmeAttribFromXMLString(ReadmeAttribute[] readmeAttributes,String xmlString) throws JDOMException, IOException{

        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        StringReader rdr = new StringReader(xmlString.trim());
        Document doc = builder.build(new InputSource(rdr));
        Element element  = doc.getRootElement();
        List list = element.getChildren();
        for (int i=0; i<readmeAttributes.length; i++){
            for (int j=0; j<list.size(); j++){
                Element elm = (Element)list.get(j);
                String name = readmeAttributes[i].getName();
                if (elm.getName().equals(name)){
                    List dataList = elm.getChildren();
                    Element elmData = (Element)dataList.get(1);
                    readmeAttributes[i].setValue(elmData.getValue());
                }
            }

        }

        return readmeAttributes;

    }



    /** This method generates a new ReadmeAttribute[] preserving the old readmeAttributes old values  for a given <code>Instrument</code> based on the
     * <code>InstrumentConstraintConfig[]</code> configuration.
     *
     */

    public static ReadmeAttribute[] refreshReadmeAttributes(Instrument inst, ReadmeAttribute[] oldReadmeAttributes){
        // Builds a fresh set from the current configuration, then copies each old value whose name
        // matches. New attributes keep their initial value, and old attributes whose names are
        // gone are dropped. If old names repeat, the last match wins.
        ReadmeAttribute[] readmeAttributes = createReadmeAttributes(inst);
        for (int i=0; i<readmeAttributes.length; i++){
            for (int j=0; j<oldReadmeAttributes.length; j++){
                if(readmeAttributes[i].getName().equals(oldReadmeAttributes[j].getName())){
                    String value = oldReadmeAttributes[j].getValue();
                    readmeAttributes[i].setValue(value);
                }
            }
        }
        return readmeAttributes;
    }


    /** This method checks whether the readme meta data of <code>Instrument</code> is compatible to the given
     * <code>oldReadmeAttributes[]</code>.
     * <p>The method returns false if the meta data is not compatible else it returns
     * true.
     */

    public static boolean isEqualsMeta(Instrument inst, ReadmeAttribute[] oldReadmeAttributes){
        ReadmeAttribute[] readmeAttributes = createReadmeAttributes(inst);
        // A different count is rejected before any per-attribute comparison.
        if(oldReadmeAttributes.length != readmeAttributes.length){
            return false;
        }

        // Each new attribute needs some old attribute for which equalsMeta holds. The matching is
        // not one-to-one, so one old attribute may satisfy several new ones.
        for (int i=0; i<readmeAttributes.length; i++){
            boolean found = false;

            for (int j=0; j<oldReadmeAttributes.length; j++){
                if(readmeAttributes[i].equalsMeta(oldReadmeAttributes[j])){
                    found = true;
                }
            }
            if (!found){
                return false;
            }

        }
        return true;

    }

    
}
