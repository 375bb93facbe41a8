/*
 * Loads country address rules from an XML document into one shared instance, then formats and
 * validates AddressPostal objects with them. Each parsed CountryInfo is indexed by name, ISO code
 * and postal code, and lookups use the same letter case that CountryInfo stores. init must run
 * before getInstance, and each init call replaces the shared instance. format builds name,
 * institution, street, a country-specific city line and the country line, in plain text or HTML.
 * validate gathers a token for each failed rule and throws them all together.
 */
package org.renvivel.ohs.core.international;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class International {

    public static final String GENERIC_COUNTRY_NAME = "GENERIC";
    
    /**
     * Regular expression for the line-break marker inside institution and street values; it
     * matches "<NL>" in any letter case, such as "<nL>", and format swaps it for the line break of
     * the chosen mode.
     */
    public static final String NEWLINE_TOKEN = "<[Nn][Ll]>";
    
    public static final String ADDRESS_TAG_NAME = "international-address";
    
    /**
     * Stays null until init runs; getInstance throws while it is null, and every init call stores
     * a fresh instance here.
     */
    private static International internat = null;

    // InvalidAddressException tokens.
    
    public static final String VALIDATE_EMPTY_NAME = "empty-name";
    public static final String VALIDATE_EMPTY_CITY = "empty-city";
    public static final String VALIDATE_EMPTY_COUNTRY = "empty-country";
    public static final String VALIDATE_EMPTY_ZIP = "empty-zip";
    /**
     * The non-empty tokens report a state or zip that is filled in for a country whose city format
     * does not use that keyword.
     */
    public static final String VALIDATE_NONEMPTY_ZIP = "non-empty-zip";
    public static final String VALIDATE_EMPTY_BOTH = "empty-institution-and-street";
    public static final String VALIDATE_EMPTY_STATE = "empty-state";
    public static final String VALIDATE_NONEMPTY_STATE = "non-empty-state";
    
    public static final int MODE_TEXT = 0;
    public static final int MODE_HTML = 1;
    
    
    /**
     * Keys follow CountryInfo's normalisation: names and postal codes are upper-case and ISO codes
     * lower-case, so each lookup method converts its argument the same way.
     */
    private Map<String,CountryInfo> byPostCode =
           new HashMap<String, CountryInfo>();
    private Map<String,CountryInfo> byIsoCode =
           new HashMap<String, CountryInfo>();
    private Map<String,CountryInfo> byName =
           new HashMap<String, CountryInfo>();
    
    /**
     * Instances come only from the init methods.
     */
    private International () {}
    
    public CountryInfo getCountryInfoByIsoCode (String isocode) {
        
        // Lower-cases the argument, so "FR" and "fr" find the same entry; a null argument fails on
        // toLowerCase.
        return byIsoCode.get (isocode.toLowerCase ());
    }

    public CountryInfo getCountryInfoByName (String name)  {
        return getCountryInfoByName (name, true);
    }
    
    /**
     * When generic is true and the name is unknown, builds a new generic CountryInfo that keeps
     * the requested name but uses the GENERIC entry's city format, or "" if there is no such
     * entry. A null country misses the map and reaches the CountryInfo constructor, which throws
     * IllegalArgumentException.
     */
    public CountryInfo getCountryInfoByName (String country, boolean generic)  {
        if(country!=null)
            country = country.toUpperCase();

        CountryInfo info = byName.get (country);
        if(generic && info == null) {
            // Return the generic one.
            info = getCountryInfoByName (GENERIC_COUNTRY_NAME,false);
            String cityFormat = (info!=null) ? info.getCityFormat () : "";
            info  = new CountryInfo(country,cityFormat);
        }
        return info;
    }

    public CountryInfo getCountryInfoByPostCode (String pcode) {

        // Upper-cases the argument to match the stored postal codes.
        return byPostCode.get (pcode.toUpperCase ());
    }

    /**
     * Reads the configuration as a classpath resource and throws IOException when the class loader
     * cannot find it.
     */
    public static void init (String international_info)
        throws JDOMException, IOException {

        // The new instance is stored before parsing, and countries are added to it as each element
        // is processed.
        internat = new International();

        ClassLoader cloader = International.class.getClassLoader ();

        SAXBuilder parser = new SAXBuilder ();
        // Do not resolve external entities.
        parser.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        // With both entity features turned off, the parser does not pull in external entity
        // content while building the document.
        parser.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        InputStream resource = cloader.getResourceAsStream (international_info);
        if (resource == null) {
            throw new IOException ("Resource " + international_info + " not found");
        }
        Document international = parser.build (resource);
        // Every direct child of the root element is treated as a country entry and cast to
        // Element.
        List<?> countries = international.getRootElement ().getChildren ();
        Iterator<?> iterator = countries.iterator ();
        while (iterator.hasNext ()) {
            Element country = (Element) iterator.next ();
            internat.processCountry(country);
        }
    }

    /**
     * Same loading steps as the resource variant, but reads from the given file.
     */
    public static void init (File confFile)
        throws JDOMException, IOException {

        internat = new International();

        SAXBuilder parser = new SAXBuilder ();
        // Do not resolve external entities.
        parser.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        InputStream resource = new FileInputStream (confFile);
        
        Document international = parser.build (resource);
        List<?> countries = international.getRootElement ().getChildren ();
        Iterator<?> iterator = countries.iterator ();
        while (iterator.hasNext ()) {
            Element country = (Element) iterator.next ();
            internat.processCountry(country);
        }
    }

    /**
     * The CountryInfo constructor already rejects a missing name or city-format attribute, and any
     * city-format segment after a '%' that does not start with a known keyword.
     */
    private void processCountry (Element country) {
        String name = country.getAttributeValue ("name");
        String postcode = country.getAttributeValue ("postal-code");

        String isocode = country.getAttributeValue ("iso-code");
        String cformat = country.getAttributeValue ("city-format");

        CountryInfo countryInfo = new CountryInfo (name, postcode, isocode,
                                                   cformat);

        // The city-format attribute is mandatory for each country entry.

        String key = countryInfo.getCityFormat ();
        // The stored format is trimmed, so a format made only of blanks also fails here.
        if (key == null || key.length () == 0) {
            throw new RuntimeException ("Null or empty city format string for '" + name + "'");
        }
        
        key = countryInfo.getName ();
        if (key == null) {
            throw new RuntimeException ("Null country name");
        }
        
        // Names are compared after upper-casing, so "France" and "FRANCE" count as duplicates.
        CountryInfo temp = byName.get (key);
        if (temp != null) {
            throw new RuntimeException ("Duplicated country name: " + key);
        }
        byName.put (key, countryInfo);

        // ISO and postal codes are optional; a country without them can only be found by name.
        key = countryInfo.getIsoCode ();
        if (key != null) {
            temp = byIsoCode.get (key);
            if (temp != null) {
                throw new RuntimeException ("Duplicated ISO code: " + key);
            }
            byIsoCode.put (key, countryInfo);
        }

        key = countryInfo.getPostCode ();
        if (key != null) {

            temp = byPostCode.get (key);
            if (temp != null) {
                throw new RuntimeException ("Duplicated postal code: " + key);
            }
            byPostCode.put (key, countryInfo);

        }

    }
    
    public String format(AddressPostal address) throws IllegalArgumentException {
        
        return format( address, MODE_TEXT);
    }
    
    public String format(AddressPostal address,int mode) throws IllegalArgumentException {
        
        if(address==null)
            throw new IllegalArgumentException("Null address");
       
        if(mode!=MODE_TEXT && mode!=MODE_HTML)
            throw new IllegalArgumentException ("mode="+mode);
         
        // Text mode uses "\n" with no wrapper tags; HTML mode uses "<BR/>" inside an
        // international-address element.
        String newline  = (mode==MODE_TEXT) ? "\n" : "<BR/>";
        String tagOpen  = (mode==MODE_TEXT) ?  ""  : "<international-address>";
        String tagClose = (mode==MODE_TEXT) ?  ""  : "</international-address>";
        
        StringBuilder out = new StringBuilder();
        out.append(tagOpen);
        
        out.append(address.getName()).append(newline);
        
        String institution = address.getInstitution().replaceAll(NEWLINE_TOKEN, newline);
        
        // In text mode an institution of exactly "<nl>" becomes "\n" and is written once without
        // an extra break, so the name is followed by one blank line instead of two.
        if(institution.length()>0 && !institution.equals("\n")) {
            out.append(institution).append(newline);
        }

        if(institution.length()>0 && institution.equals("\n")) {
            // This occurs when the input literal is "\n".
            out.append(institution);
        }

        String street = address.getStreet().replaceAll(NEWLINE_TOKEN, newline);
        // An empty street adds no line.
        if(street.length()>0) {
            out.append(street).append(newline);
        }

        // The country line comes last, with no line break after it.
        String cityLine = computeCityLine(address);
        out.append(cityLine).append(newline)
           .append(address.getCountry());

        out.append(tagClose);

        return out.toString();
    }
    
    /**
     * Looks up the country with the generic fallback, takes the address fields in the order their
     * keywords appear, then applies the output format. For example, "%CITY, %STATE %ZIP" splits
     * into "", "CITY, ", "STATE ", "ZIP", which gives the format "%s, %s %s" and indices {1, 2,
     * 3}, producing "Town, ST 12345".
     */
    private String computeCityLine (AddressPostal address) {

        String country = address.getCountry();
        CountryInfo info = getCountryInfoByName(country);
        int[] keywordIndices = info.getUsedKeywordIndices ();
        int l = keywordIndices.length;
        // A String array stored as Object[] goes to String.format as the whole argument list; a
        // null field prints as "null".
        Object[] fields = new String[l];
        for(int i=0;i<l;i++) {
            int kindex = keywordIndices[i];
            fields[i] = getAddressFieldByKeyword(info,address, kindex);
        } 
       
        String format = info.getCityOutputFormat ();
        String out = String.format(format, fields);
      
        return out;
    }
    
    private String getAddressFieldByKeyword(CountryInfo country,AddressPostal address, int kindex) {
        switch(kindex) {
            case CountryInfo.KW_CODE:
                // CODE takes the country's configured postal-code, not a value from the address.
                return country.getPostCode ();
            case CountryInfo.KW_CITY:
                return address.getCity();
            case CountryInfo.KW_STATE:
                return address.getState();
            case CountryInfo.KW_ZIP:
                return address.getZipCode();
            default:
                throw new IllegalArgumentException("Internal error: " + kindex);
         // NOTE: The CODE keyword is the "postal-code" specified in the XML config file.
         
        }
    }
    
   /**
    * Checks every rule before throwing, so one exception can report several problems.
    */
   public void validate (AddressPostal address) throws InvalidAddressException {
       
       // Mandatory fields: name, country, city
       // At least one of the institution and street fields is mandatory.
       // All other fields are optional. 
       //
       
       StringBuilder message = new StringBuilder ();
       
       String name = address.getName();
       if(name == null || name.length()==0)
           add(VALIDATE_EMPTY_NAME, message);
       
       String city = address.getCity();
       if(city == null || city.length()==0)
           add(VALIDATE_EMPTY_CITY, message);

       String country = address.getCountry();
       if(country == null || country.length()==0)
           add(VALIDATE_EMPTY_COUNTRY, message);

       String institution = address.getInstitution();
       String street = address.getStreet();
       if( (institution == null || institution.length ()==0) &&
           (street == null || street.length ()==0 )
       ) {
           add(VALIDATE_EMPTY_BOTH, message);
       }
       
       // Validate the other fields, whether they are empty or not 
       // depending on the "country"
       
       CountryInfo cinfo = getCountryInfoByName (country);
       
       // Generic countries have no known format rules, so state and zip are not checked for them.
       // A null country fails earlier, in the lookup above, with IllegalArgumentException instead
       // of InvalidAddressException.
       if(! cinfo.isGeneric()) {
           // Validate only if it's a non-generic country.
           
           String state = address.getState();
           // The state must be filled when the city format uses STATE and empty when it does not.
           // For example, a format with only CODE and CITY turns any state value into
           // non-empty-state.
           if(cinfo.isKeywordMandatory (CountryInfo.KW_STATE)) {
               if(state==null || state.length ()==0) {
                   add (International.VALIDATE_EMPTY_STATE, message);
               }
           }
           else {
               if(state!=null && state.length ()>0) {
                   add( International.VALIDATE_NONEMPTY_STATE, message );
               }
           }

           String zip = address.getZipCode();
           // Zip follows the same rule as state, driven by the ZIP keyword.
           if(cinfo.isKeywordMandatory (CountryInfo.KW_ZIP)) {
               if(zip==null || zip.length ()==0) {
                   add (International.VALIDATE_EMPTY_ZIP, message);
               }
           }
           else {
               if(zip!=null && zip.length ()>0) {
                   add( International.VALIDATE_NONEMPTY_ZIP, message );
               }
           }
       }             

       // Tokens are separated by newlines, as in "empty-name\nempty-city".
       if(message.length()>0) {
           throw new InvalidAddressException(message.toString ());
       }
   }
   
   private void add(String line, StringBuilder message) {
       // Adds a separator only between tokens, so the message never starts with a newline.
       if (message.length() > 0) {
           message.append("\n");
       }
       message.append(line);
   }
   
   public static International getInstance (){
       // Throws until one of the init methods has run.
       if(internat==null) {
           throw new RuntimeException("Must call International.init(String) first");
       }
       return internat;
   }
}
