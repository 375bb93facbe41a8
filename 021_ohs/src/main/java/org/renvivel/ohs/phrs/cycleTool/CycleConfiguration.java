/*
 * Holds a cycle configuration as a JDOM tree, parsed either from an XML file or from XML text, and
 * exposes the direct children of its root as lists of space-separated words. Getters read a named
 * child's text and split it into an array. Setters join an array with spaces and replace that
 * child's text. saveToFile writes the whole tree back to the file given at construction. Setter
 * changes stay in memory until saveToFile is called.
 */
package org.renvivel.ohs.phrs.cycleTool;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class CycleConfiguration {

       /**
        * Root of the parsed document; every getter and setter works on its direct children by
        * element name.
        */
       private Element domRoot_=null;
       /**
        * Where saveToFile writes; when it is null, saving does nothing.
        */
       private File xmlFile_=null;
       protected static Logger stdlog_;
       /**
        * Static initialiser.
        */
           static {
                   stdlog_ = Logger.getLogger(CycleConfiguration.class);
           }

        /**
         * Parses the file with external general and parameter entities turned off. Any read or
         * parse failure is wrapped in ObjectIOException. The file is stored before parsing, so it
         * is set even if the build fails.
         */
        public CycleConfiguration(File xmlFile)  throws ObjectIOException  {
            SAXBuilder builder;
            builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try {
                this.xmlFile_=xmlFile;
                domRoot_=builder.build(xmlFile).getRootElement();
             }
           catch(Exception e) {
               throw new ObjectIOException(e);
           }
        }

        /**
         * Parses the given text rather than reading xmlFile. xmlFile only decides where saveToFile
         * writes, and it is stored only after parsing succeeds.
         */
        public CycleConfiguration(String xmlText, File xmlFile)  throws ObjectIOException  {
            SAXBuilder builder;
            builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            try {
               domRoot_=builder.build(new StringReader(xmlText)).getRootElement();
               this.xmlFile_=xmlFile;
           }
           catch(Exception e) {
               throw new ObjectIOException(e);
           }
        }

       /**
        * Splits the text of the countries child on spaces. The other getters below follow the same
        * pattern, each reading its own child name.
        */
       public String [] getCountries() {
           String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("countries"),
            				" " ,true);
          return ret;
         }

      //  Common recurrent functions to set/get DOM elements
        private String getChildText(String childName,String what) {
             // Looks first for an attribute named what on the child, then for a grandchild element
             // of that name. A missing child, attribute or element gives an empty string rather
             // than null. For example, with what set to "mode", <seeing mode="x"/> gives "x".
             String value="";
             Element child=domRoot_.getChild(childName);
            if (child!=null) {
                value=child.getAttributeValue(what);
                if (value==null) {
                	value=child.getChildText(what);
                	if (value==null) value="";
                      }
                   }
           return value;
       }

      /**
       * The named child must already exist under the root: getChild returns null for a missing
       * one, so the call throws. Any text the child had is replaced, not appended to.
       */
      protected void setChildText(String childName,String text) {
          domRoot_.getChild(childName).setText(text);
      }
     // Method to save a complex string list like the baselines or lambda 
     //separated by spaces. 
    public void setBaselines(String [] array) {
      	 // Writes the same baseLines element that getBaselines reads, so a set followed by a get
      	 // round-trips the words.
      	 setChildText("baseLines",TextUtils.arrayToString(array," " ,true));
    }
    public void setLambdas(String [] array) {
   	 	// Pairs with getLambda through the lambdaCouples element.
   	 	setChildText("lambdaCouples",TextUtils.arrayToString(array," " ,true));
    }
     // Methods to get the values
      public String [] getMonths() {
          String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("validMonths"),
            				" " ,true);
          return ret;
         }

      /**
       * Reads the same periodListForLarge element as getPeriodLarge, but converts each word to an
       * Integer.
       */
      public Integer [] getPeriodLargeList() {   	  
          Integer [] ret=TextUtils.stringToIntObjArray(domRoot_.getChildText("periodListForLarge"), 
        		    " " );
          return ret;
         }
      
     public String [] getTelescopes() {
          String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("telescopes"),
           				" " ,true);
         return ret;
        }
     
     public String [] getInstruments() {
         String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("instruments"),
          				" " ,true);
        return ret;
      }

     public String [] getInterferometricInstr() {
         String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("interferometricInstruments"),
          				" " ,true);
        return ret;
      }
     
     public String [] getBaselines() {
          String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("baseLines"),
              				" " ,true);
          return ret;
         }
     
     public String [] getLambda() {
         String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("lambdaCouples"),
             				" " ,true);
         return ret;
        }
    
     
     public String [] getAllCategories() {
         String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("subCategory"),
             				" " ,true);
         return ret;
        }
     
     public String [] getVisitorInstruments() {
         String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("visitorInstruments"),
             						" " ,true);
            return ret;
           }
     
     public String [] getRunIdList() {
         String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("runCodeValues"),
             			" " ,true);
         return ret;
        }
     
     public String [] getObsModes() {
         String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("obsModeValues"),
             		" " ,true);
        return ret;
             }
   public String [] getMoonValues() {
           String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("moon"),
              	" " ,true);
          return ret;
           }
   /**
    * Returns the same words as getPeriodLargeList, kept as strings.
    */
   public String [] getPeriodLarge() {
     	String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("periodListForLarge"),
     			" " ,true);
     	return ret;
   		}
   public String [] getSeeingValues() {
       String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("seeing"),
   	              	" " ,true);
   		return ret;
   }
   public String [] getTransparencyValues() {
       String [] ret=TextUtils.stringToStringArray(domRoot_.getChildText("skyTransparency"),
            	" " ,true);
           		return ret;
           }
       
      public void saveToFile() {
           // Serialises the tree from the root element down. The string is built before the null
           // check on the target file.
           XMLOutputter out=new XMLOutputter();
           String xml=out.outputString(domRoot_);
           try {
        	   if(xmlFile_!=null) {
        		   File parent=xmlFile_.getParentFile();
        		   // getParentFile gives null for a bare file name, and then there is no directory
        		   // to create. Otherwise any missing directories are created so the write can
        		   // succeed.
        		   if(parent!=null) parent.mkdirs();
        		   // An IOException is shown in a dialog and not rethrown, so callers cannot tell
        		   // whether the save worked.
        		   FileIOUtils.stringToFile(xml, xmlFile_);
        	   }
           }
           catch(IOException e) {JOptionPane.showMessageDialog(null,"Error writing file:"+
        		   e.getMessage());}
      }
     
      public void setTelescopes(String [] array) {
    	 // Pairs with getTelescopes through the telescopes element. Like the other setters, it
    	 // needs that element to exist already.
    	 setChildText("telescopes",TextUtils.arrayToString(array," " ,true));
      }
       
      public void setInstruments(String [] array) {
   	 	setChildText("instruments",TextUtils.arrayToString(array," " ,true));
      }

      public void setInterferometricInstr(String [] array) {
	   	 // Writes interferometricInstruments, which getInterferometricInstr reads back.
	   	 setChildText("interferometricInstruments",TextUtils.arrayToString(array," " ,true));
      }

		

}
