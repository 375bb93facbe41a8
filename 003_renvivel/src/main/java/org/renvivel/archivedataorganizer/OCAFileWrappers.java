package org.renvivel.archivedataorganizer;

import java.io.File;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.UndefinedFITSValue;
import org.renvivel.oca.fits.UntypedFITSValue;

/**
 * Static helpers for reading keyword values from an OCAFile. Lookups check the main cards first,
 * then the meta cards.
 */
public class OCAFileWrappers {

    static final Logger logger = Logger.getLogger(OCAFileWrappers.class);
    
    /**
     * Get a string representation for the value associated with the given OCA keyword.
     * 
     * @param file The wrapped OCAFile object
     * @param keyword The keyword of the value
     * @return The element associated with the given keyword in string format or
     *         an empty string if the value is invalid
     * @throws NullPointerException In case the file or the keyword are null
     */
    static String getValueString(OCAFile file, String keyword) throws NullPointerException {
        // Undefined and untyped values both map to the empty string, so callers cannot tell a
        // missing keyword from an untyped one.
        logger.trace("OCAFileWrappers::getValueString()");
        Object value=getValueObject(file,keyword);
        if (value instanceof UndefinedFITSValue ||
        	value instanceof UntypedFITSValue) {
            return "";
        } else {
        	return value.toString();
        }
    }
    
    /**
     * Get a the value and return it as an object.
     * 
     * @param file The wrapped OCAFile object
     * @param keyword The keyword of the value
     * @return The element associated with the given keyword or an UndefinedFITSValue object if the keyword does not exist.
     * @throws NullPointerException In case the file or the keyword are null
     */
    static Object getValueObject(OCAFile file, String keyword) throws NullPointerException {
        logger.trace("OCAFileWrappers::getValueObject()");
        if (file == null || keyword == null) {
            String message = "OCAFileWrappers::getValueObject() - file [" + file + "] and keyword [" + keyword
                    + "] must not be null.";
            logger.fatal(message);
            throw new NullPointerException(message);
        }
        // Search in the main cards
        Object value = file.getCards().get(keyword);
        // The main cards take precedence: a keyword present in both maps resolves to the main card
        // value.
        if (value == null) {
            // Search in the meta cards
            value = file.getMetaCards().get(keyword);
        }
        // The result is never null; a missing keyword yields a fresh UndefinedFITSValue instance.
        if (value == null) {
            // The keyword is invalid
            value = new UndefinedFITSValue();
        }
        return value;
    }

    /**
     * Get the value in the given type.
     * 
     * @param file The wrapped OCAFile object
     * @param keyword The keyword of the value
     * @param valueType The notional type of the value
     * @return The element associated with the given keyword converted to the 
     *         given notional type or null if the value is invalid
     * @throws NullPointerException In case the file, the keyword or the valueType are null
     */
    static<T> T getTypedValueObject(OCAFile file, String keyword, Class<T> valueType) throws NullPointerException {
        logger.trace("OCAFileWrappers::getTypedValueObject()");
        // Check the not nullity of valueType
        if (valueType == null) {
            final String valueTypeNotNull = "OCAFileWrappers::getTypedValueObject() - valueType [" + valueType
                    + "] must not be null.";
            logger.fatal(valueTypeNotNull);
            throw new NullPointerException(valueTypeNotNull);
        }
        Object value = getValueObject(file, keyword);
        // A type mismatch, including a missing keyword (an UndefinedFITSValue), returns null
        // instead of throwing.
        if (!valueType.isInstance(value)) {
            return null;
        }
        return valueType.cast(value);
    }
    
    /**
     * Get the name of a file without the path of the associated keyword.
     * <p>
     * The path has the details specified in
     * OCAFileWrappers::getValueString(OCAFile file, String keyword)  
     * 
     * @param file The wrapped OCAFile object
     * @param keyword The keyword of the filename
     * @return The filename of the given keyword or an empty string if the value is invalid
     */
    static String getLeafFilename(OCAFile file, String keyword) throws NullPointerException {
        logger.trace("OCAFileWrappers::getLeafFilename()");
        String fullPath=getValueString(file,keyword);
        // An empty value gives new File(""), whose getName() is "", so an invalid keyword yields
        // an empty leaf name. For example, "/a/b/x.fits" gives "x.fits".
        File tmp = new File(fullPath);
        return tmp.getName();
    }

}
