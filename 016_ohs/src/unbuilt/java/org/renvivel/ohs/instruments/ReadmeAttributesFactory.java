/*
 * Builds the concrete ReadmeAttribute subclasses for an instrument and fills their values, either
 * from a readme XML string or from an older attribute array. Each constraint config's supertype
 * picks the subclass. Every loader first creates fresh attributes through createReadmeAttributes,
 * so each attribute starts at its metadata default, then overwrites the values it matches by
 * attribute name. The XML readers expect each child of the root to be named after an attribute and
 * to hold Label then Data elements, the layout ReadmeAttribute.toReadmeAttributeString writes.
 * getDbType maps the same supertype names to the single-letter codes the subclasses publish.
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

public class ReadmeAttributesFactory {

  private static Logger stdlog_ = Logger.getLogger(ReadmeAttributesFactory.class);

	public ReadmeAttributesFactory() {
		super();
	}

	/**
	 * Maps a supertype name to the DB type code of the class that handles it. Both multi-state
	 * boolean types share one code, and largetext and normaltext share the text code. A name not
	 * listed here returns "X".
	 */
	public static String getDbType(String type)
	{
	  if (type.equals("FourStateBooleanType"))
	  	return ReadmeMultiStateBooleanList.getDBType();
    if (type.equals("ThreeStateBooleanType"))
      return ReadmeMultiStateBooleanList.getDBType();
    if (type.equals("emailAddressType"))
      return ReadmeEmailaddressAttribute.getDBType();
    if (type.equals("BooleanType"))
      return ReadmeBooleanType.getDBType();

    if (type.equals("largetext"))
      return ReadmeTextAttribute.getDBType();
     if (type.equals("integer"))
      return ReadmeIntAttribute.getDBType();
    if (type.equals("float"))
      return ReadmeFloatAttribute.getDBType();
    if (type.equals("normaltext"))
      return ReadmeTextAttribute.getDBType();
    if (type.equals("keywordlist"))
      return ReadmeKeyword.getDBType();
    if (type.equals("multilist"))
      return ReadmeKeywordList.getDBType();

	  return "X";
	}
  


	/**
	 * Creates one attribute per constraint config, in the instrument's order, and picks the class
	 * by an exact, case-sensitive match on the supertype. A supertype that matches no branch
	 * leaves its slot null. The constructors read the name, default value and supertype from each
	 * config.
	 */
	public static ReadmeAttribute[] createReadmeAttributes(Instrument inst)
	{
    InstrumentConstraintConfig[] instConstraints = inst.getReadmeConfList();

		ReadmeAttribute[] readmeAttributes = new ReadmeAttribute[instConstraints.length];
		for (int i = 0; i < instConstraints.length; i++) {
			if (instConstraints[i].getSuperType().equals("ThreeStateBooleanType")) {
				readmeAttributes[i] = new ReadmeMultiStateBooleanList(instConstraints[i]);
			}
			else if (instConstraints[i].getSuperType().equals("emailAddressType")) {
				readmeAttributes[i] = new ReadmeEmailaddressAttribute(instConstraints[i]);
			}
      else if (instConstraints[i].getSuperType().equals("FourStateBooleanType")) {
        readmeAttributes[i] = new ReadmeMultiStateBooleanList(instConstraints[i]);
      }
      else if (instConstraints[i].getSuperType().equals("BooleanType")) {
        readmeAttributes[i] = new ReadmeBooleanType(instConstraints[i]);
      }

			else if (instConstraints[i].getSuperType().equals("largetext")) {
				readmeAttributes[i] = new ReadmeTextAttribute(instConstraints[i]);
			}
      else if (instConstraints[i].getSuperType().equals("integer")) {
        readmeAttributes[i] = new ReadmeIntAttribute(instConstraints[i]);
      }
      else if (instConstraints[i].getSuperType().equals("float")) {
        readmeAttributes[i] = new ReadmeFloatAttribute(instConstraints[i]);
      }
			else if (instConstraints[i].getSuperType().equals("normaltext")
					|| instConstraints[i].getSuperType().equals("text")) {
				readmeAttributes[i] = new ReadmeTextAttribute(instConstraints[i]);
			}
			else if (instConstraints[i].getSuperType().equals("keywordlist")) {
				readmeAttributes[i] = new ReadmeKeyword(instConstraints[i]);
			}
			else if (instConstraints[i].getSuperType().equals("multilist")) {
				readmeAttributes[i] = new ReadmeKeywordList(instConstraints[i]);
			}
		}
		return readmeAttributes;
	}

  
	/**
	 * Trims and parses xmlString, then copies into fresh attributes the text of the second child
	 * element of each root child whose tag equals an attribute name. A parse error is logged and
	 * rethrown as IOException carrying the full XML text. Root children with no matching attribute
	 * are ignored, and unmatched attributes keep their defaults. If a tag occurs twice, the later
	 * element wins.
	 */
	public static ReadmeAttribute[] creteReadmeAttribFromXMLString(Instrument inst, String xmlString) throws IOException
	{
		
		ReadmeAttribute[] readmeAttributes = ReadmeAttributesFactory.createReadmeAttributes(inst);
    stdlog_.debug(xmlString);
    SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		//Create the Document Object
		Document doc = null;


		StringReader rdr = new StringReader(xmlString.trim());
	try {
		doc = builder.build(new InputSource(rdr));
  }
  catch (JDOMException e) { // indicates a well-formedness error
    stdlog_.error(" The readme  cannot be parsed: '" + xmlString + "'");

    throw new IOException(" The readme attributes cannot be parsed: '" + xmlString + "'");


  }

		//Get the root element
		Element element = (Element)doc.getRootElement();

		//get the entity part of the readme
		List list = element.getChildren();
		
    for (int i = 0; i < readmeAttributes.length; i++) {
      for (int j = 0; j < list.size(); j++) {
      	Element elm = (Element)list.get(j);
      	String name = readmeAttributes[i].getName();

      	if (elm.getName().equals(name)) {
      		List dataList = elm.getChildren();
          // Index 1 is the Data element, since Label comes first. An element with fewer than two
          // children makes this get throw IndexOutOfBoundsException. Element.getValue returns the
          // unescaped text content.
          Element elmData = (Element)dataList.get(1);

          readmeAttributes[i].setValue(elmData.getValue());
      	}
      }
      
    }
		return readmeAttributes;		
		
	}
	
	
	/**
	 * Refresh readme attributes from XML text
	 * <p>
	 * Replace the values OF the supplied readmeAttributes[] with
	 * the newly parsed string <code>xmlString</code>
	 */
	public static ReadmeAttribute[] refreshReadmeAttribFromXMLString(
		ReadmeAttribute[] readmeAttributes,
		String xmlString)
		throws JDOMException, IOException
	{
		
		// Unlike creteReadmeAttribFromXMLString, this writes into the caller's array in place and
		// returns that same array. A JDOMException reaches the caller unwrapped.
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		//Create the Document Object
		Document doc = null;

		StringReader rdr = new StringReader(xmlString.trim());
    doc = builder.build(new InputSource(rdr));
	

		//Get the root element
		Element element = (Element)doc.getRootElement();

		//get the entity part of the readme
		List list = element.getChildren();

	
	
		for (int i = 0; i < readmeAttributes.length; i++) {
			for (int j = 0; j < list.size(); j++) {
			
				Element elm = (Element)list.get(j);
				String name = readmeAttributes[i].getName();
			
				if (elm.getName().equals(name)) {
					List dataList = elm.getChildren();
					Element elmData = (Element)dataList.get(1);
					readmeAttributes[i].setValue(elmData.getValue());				
				}
			}
		}
		return readmeAttributes;		

	}

	/**
	 * Rebuilds the attributes from the instrument's current configs and carries over the trimmed
	 * value of each old attribute with the same name. Old attributes whose names are gone are
	 * dropped, and new ones keep their defaults. With duplicate old names, the last one wins.
	 */
	public static ReadmeAttribute[] refreshReadmeAttributes(Instrument inst, ReadmeAttribute[] oldReadmeAttributes)
	{
		
		ReadmeAttribute[] readmeAttributes = ReadmeAttributesFactory.createReadmeAttributes(inst);


		for (int i = 0; i < readmeAttributes.length; i++) {
			for (int j = 0; j < oldReadmeAttributes.length; j++) {
				if (readmeAttributes[i].getName().equals(oldReadmeAttributes[j].getName())) {
					String value = oldReadmeAttributes[j].getValue();

					readmeAttributes[i].setValue(value);				
				}
			}
		}
		return readmeAttributes;

  }
  /**
   * Reports whether the old array has the same length as a freshly built one and every fresh
   * attribute finds some old attribute with equal type and name. Order does not matter, so
   * [a:text, b:integer] matches [b:integer, a:text]. Values are not compared.
   */
  public static boolean isEqualsMeta (Instrument inst, ReadmeAttribute[] oldReadmeAttributes)  {

    ReadmeAttribute[] readmeAttributes = ReadmeAttributesFactory.createReadmeAttributes(inst);

    if (oldReadmeAttributes.length != readmeAttributes.length) {
      return false;
    }    

    for (int i = 0; i < readmeAttributes.length; i++) {
      boolean found = false;
			for (int j = 0; j < oldReadmeAttributes.length; j++) {      	
				if (readmeAttributes[i].equalsMeta(oldReadmeAttributes[j])) {
          found = true;
        }
      }
      if (found == true) {
        continue;
      }
      else {
        return false;
      }
    }

    return true;

  }
}
