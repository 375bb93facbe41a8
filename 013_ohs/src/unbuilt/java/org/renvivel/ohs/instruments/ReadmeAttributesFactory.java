/*
 * Builds and fills the readme attribute objects for an instrument. createReadmeAttributes turns
 * each constraint config into the attribute subclass chosen by its super type, and the other
 * methods build on it. One loads values from an XML string into fresh attributes, one reloads an
 * existing array from XML, one carries values by name from an old array into a fresh one, and one
 * checks whether an old array still matches the instrument's metadata. getDbType maps the same
 * type names to each subclass's storage code.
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

public class ReadmeAttributesFactory
{
  private static Logger stdlog_ = Logger.getLogger(ReadmeAttributesFactory.class);

  /**
   * Several names share a code: both multi-state boolean types give "M", and "largetext",
   * "normaltext" and "emailAddressType" give "T". Any other name, including "text", gives "X".
   */
  public static String getDbType(String type)
  {

    if(type.equals("FourStateBooleanType"))
      return ReadmeMultiStateBooleanList.getDBType();

    if(type.equals("ThreeStateBooleanType"))
      return ReadmeMultiStateBooleanList.getDBType();
    else if(type.equals("emailAddressType"))
      return ReadmeEmailaddressAttribute.getDBType();
    else if(type.equals("BooleanType"))
      return ReadmeBooleanType.getDBType();
    else if(type.equals("largetext"))
      return ReadmeTextAttribute.getDBType();
    else if(type.equals("integer"))
      return ReadmeIntAttribute.getDBType();
    else if(type.equals("float"))
      return ReadmeFloatAttribute.getDBType();
    else if(type.equals("normaltext"))
      return ReadmeTextAttribute.getDBType();
    else if(type.equals("keywordlist"))
      return ReadmeKeyword.getDBType();
    else if(type.equals("multilist"))
      return ReadmeKeywordList.getDBType();
    else
      return "X";
  }

  public static ReadmeAttribute[]  createReadmeAttributes(Instrument inst)
  {
    InstrumentConstraintConfig[] instConstraints = inst.getReadmeConfList();
    // The result has one slot per config, in config order; a super type matched by no branch
    // leaves its slot null.
    ReadmeAttribute[]  readmeAttributes = new ReadmeAttribute[instConstraints.length];

    for(int i=0;i<instConstraints.length;i++)
    {
      if(instConstraints[i].getSuperType().equals("ThreeStateBooleanType"))
        readmeAttributes[i] =  new ReadmeMultiStateBooleanList(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("emailAddressType"))
        readmeAttributes[i] =  new ReadmeEmailaddressAttribute(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("FourStateBooleanType"))
        readmeAttributes[i] =   new ReadmeMultiStateBooleanList(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("BooleanType"))
        readmeAttributes[i] =  new ReadmeBooleanType(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("largetext"))
        readmeAttributes[i] =  new ReadmeTextAttribute(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("integer"))
        readmeAttributes[i] =  new ReadmeIntAttribute(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("float"))
        readmeAttributes[i] =  new ReadmeFloatAttribute(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("normaltext") ||
              instConstraints[i].getSuperType().equals("text"))
        readmeAttributes[i] =  new ReadmeTextAttribute(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("keywordlist"))
        readmeAttributes[i] =  new ReadmeKeyword(instConstraints[i]);
      else if(instConstraints[i].getSuperType().equals("multilist"))
        readmeAttributes[i] =  new ReadmeKeywordList(instConstraints[i]);

    }

    return readmeAttributes;
  }
  public static ReadmeAttribute[]  creteReadmeAttribFromXMLString(Instrument inst,String xmlString) throws JDOMException,IOException
  {
    ReadmeAttribute[] readmeAttributes = createReadmeAttributes(inst);

    stdlog_.debug(xmlString);
    SAXBuilder builder = new SAXBuilder();
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Leading whitespace is trimmed because XML allows nothing before an XML declaration.
    StringReader rdr = new StringReader(xmlString.trim());
    Document doc = builder.build(new InputSource(rdr));
    Element element = doc.getRootElement();
    List list  = element.getChildren(); 
    

    // For each attribute, every direct child of the root whose element name equals the attribute
    // name sets the value, so when names repeat the last such child wins.
    for(int i=0;i<readmeAttributes.length;i++)
    {
      for(int j=0;j<list.size();j++)
      {
        Element elm = (Element)list.get(j);
        String name = readmeAttributes[i].getName();
        if(elm.getName().equals(name))
        {
          List dataList = elm.getChildren();
          // The value is the text of the second child of the matching element; an element with
          // fewer than two children makes get(1) throw IndexOutOfBoundsException.
          Element elmData = (Element)dataList.get(1);
          readmeAttributes[i].setValue(elmData.getValue());
        }
      }
    }
    return readmeAttributes;
  }
/**
 * Matches names the same way as creteReadmeAttribFromXMLString, but it updates and returns the
 * array it was given, and attributes with no matching element keep their current value.
 */
public static ReadmeAttribute[]  refreshReadmeAttribFromXMLString(ReadmeAttribute[] readmeAttributes,String xmlString) throws JDOMException,IOException
  {

    SAXBuilder builder = new SAXBuilder();
    // external entities are not resolved
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    StringReader rdr = new StringReader(xmlString.trim());
    Document doc = builder.build(new InputSource(rdr));
    Element element = doc.getRootElement();
    List list  = element.getChildren(); 
    

    for(int i=0;i<readmeAttributes.length;i++)
    {
      for(int j=0;j<list.size();j++)
      { 
        Element elm = (Element)list.get(j);
        String name = readmeAttributes[i].getName();
        
        if(elm.getName().equals(name))
        {
          List dataList = elm.getChildren();
          Element elmData = (Element)dataList.get(1);
          readmeAttributes[i].setValue(elmData.getValue());
        }
      }
    }
    return readmeAttributes;
  }

public static ReadmeAttribute[]  refreshReadmeAttributes(Instrument inst,ReadmeAttribute[]  oldReadmeAttributes)
{
  // Starts from attributes rebuilt from the instrument's current configs, so old names that no
  // longer exist are dropped and new names keep the value they get at construction.
  ReadmeAttribute[]  readmeAttributes = createReadmeAttributes(inst);
  for(int i=0;i<readmeAttributes.length;i++)
  {
    for(int j=0;j<oldReadmeAttributes.length;j++)
    {
      if(readmeAttributes[i].getName().equals(oldReadmeAttributes[j].getName()))
      {
        String value = oldReadmeAttributes[j].getValue();
        readmeAttributes[i].setValue(value);
      }

    }
  }
  return readmeAttributes;
}
public static boolean isEqualsMeta(Instrument inst,ReadmeAttribute[]  oldReadmeAttributes)
{
  ReadmeAttribute[]  readmeAttributes = createReadmeAttributes(inst);
  // A different count is a mismatch without any per-attribute check.
  if(oldReadmeAttributes.length!=readmeAttributes.length)
    return false;
  for(int i=0;i<readmeAttributes.length;i++)
  {
    boolean found = false;
    // Each new attribute needs some equalsMeta match among the old ones; the match is not
    // one-to-one, so two new attributes may match the same old one.
    for(int j=0;j<oldReadmeAttributes.length;j++)
    {
      if(readmeAttributes[i].equalsMeta(oldReadmeAttributes[j]))
      {
        found = true;
      }
    }
    if(!found)
      return false;
  }

  return true;
}
}
