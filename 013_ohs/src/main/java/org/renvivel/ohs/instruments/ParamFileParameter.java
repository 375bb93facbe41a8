package org.renvivel.ohs.instruments;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Paramfile;

/**
 * Represents a parameter file type parameter.
 */
public class ParamFileParameter extends FileParameter {
    static final long serialVersionUID = -1919846079097974958L;

    // Logger object for class
    private static Logger stdlog_ = Logger.getLogger(ParamFileParameter.class) ;

    /* Param file Name */
    private String fileName_ ;

    /* Compressed data for parameter value */
    private byte[] compressedValue_ = new byte[0] ;

    /* Uncompressedlength of field */
    private int uncompressedLength_ ;

    /**
     * Constructs a ParamFileParameter object.
     *
     * @param  pMeta  A meta data object representing the parameter.
     */

    public ParamFileParameter( ParamMetaData pMeta ) {
        super( pMeta ) ;
        // super.getValue() reads the metadata value. This class's getValue() would return
        // "NODEFAULT" here because fileName_ is still null.
        setValue( super.getValue() ) ;
    }

    /** 
     * Returns true if the display value differs from the value.
     *
     * @return  True if the display value differs from the value.
     */

    public boolean displayValueDifferent() {
	return true ;
    }


    /**
     * Returns a code representing the type of object.
     *
     * @return  A code representing the type of this object.
     */

    public char getDBTypeCode() {
        return 'p' ;
    }

    /**
     * Sets a text string that represents the value of the parameter to be set in the ADF.
     *
     * @param  value    A text string containing the param file contents. 
     */

    public void setValue( String value ) {
        // Null or "NODEFAULT" leaves the stored data and filename unchanged.
        if( value != null && !value.equals( "NODEFAULT" ) ) {
            stdlog_.debug("@@@@ Actual value length " + value.length()) ;
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream() ;
            
            try {
                GZIPOutputStream stream = new GZIPOutputStream( byteStream );
                // Bytes use the platform default charset, and getValue() decodes with the same
                // one. The length recorded below counts bytes, while the debug line above logs
                // characters.
                byte [] copyBuff = value.getBytes() ;
                stream.write( copyBuff, 0, copyBuff.length) ;
                // Closing writes the GZIP trailer into byteStream. Calling toByteArray() before
                // this would give incomplete data.
                stream.close() ;

                uncompressedLength_ = copyBuff.length ;
                compressedValue_    = byteStream.toByteArray() ;

                /* Extract filename property */
                fileName_ = getFilenameValue( value ) ;             
 
             }
            catch( IOException e ) { 
                e.printStackTrace() ; 
            }
        } 
    }

    /**
     * Gets a text string that represents the value of the parameter.
     *
     * @return  A text string containing the value of the parameter.
     */

    public String getValue() {
         // The filename gates the content: with no filename the result is "NODEFAULT", whatever
         // compressedValue_ holds.
         if( fileName_ == null || fileName_.equals( "NODEFAULT" ) ) 
            return "NODEFAULT" ;
         else {

            try {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(compressedValue_) ;
                
                GZIPInputStream stream = new GZIPInputStream( byteStream, uncompressedLength_ ) ;
                // The buffer is sized from uncompressedLength_, so setCompressedValue() and
                // setUncompressedLength() must be given matching data.
                byte [] destArray = new byte[uncompressedLength_] ;
                // A single read may return fewer bytes than asked for, so read until full.
                int offset = 0 ;
                int count ;
                while( offset < destArray.length &&
                       ( count = stream.read( destArray, offset, destArray.length - offset) ) > 0 )
                    offset += count ;
                stream.close() ;
                return( new String(destArray) ) ;
            }
            
            catch( IOException e ) { 
                e.printStackTrace() ; 
                // Returns null when decompression fails.
                return null ;
            }
        }
    }

    /**
     * Returns the filename from the PAF.NAME field of the param file value.
     *
     * @return  filename.
     */

    public String getFilenameFromValue() {
        // Unlike getFilenameValue(), this defaults to "NODEFAULT" rather than null and works on
        // the decompressed value.
        String filename = "NODEFAULT" ;
        String value = getValue() ;

        stdlog_.debug("Value = " + value) ;

        if( value != null && value.length() > 0 ) {
             int    index ;
             String nameStr ;
             // The name is the text between the first two double quotes after "PAF.NAME"; e.g.
             // PAF.NAME "a.paf" ; gives a.paf.
             if( ( index = value.indexOf("PAF.NAME")) >= 0 ) {
                 nameStr =  value.substring(index) ;
                 /* Strip out just the value */
                 if( ( index = nameStr.indexOf('\"') ) >= 0 ) {
                     int end = nameStr.indexOf('\"',index+1) ;
                     filename = nameStr.substring(index+1,end) ;
                 }
             }
         }
         return( filename ) ;
    }

    /**
     * Returns the filename from the PAF.NAME field of the param file value.
     *
     * @return  filename.
     */

    public static String getFilenameValue(  String value ) {
        String filename = null ;

        if( value != null && value.length() > 0 ) {
             int    index ;
             String nameStr ;

             if( ( index = value.indexOf("PAF.NAME")) >= 0 ) {
                 nameStr =  value.substring(index) ;
                 /* Strip out just the value */
                 if( ( index = nameStr.indexOf('\"') ) >= 0 ) {
                     int end = nameStr.indexOf('\"',index+1) ;
                     filename = nameStr.substring(index+1,end) ;
                 }
             }
         }
         return( filename ) ;
    }

   
    /**
     * Verifies that the value is correct.
     *
     * @return true if value is not NODEFAULT.
     */

    public boolean verifyValue( String value ) {
        if( value != null && !value.equals("NODEFAULT") && value.length() > 0 )
            return( true ) ;
        else 
            return( false ) ;
    }

    /**
     * Verifies that the value is correct.
     *
     * @return true if value is not NODEFAULT.
     */

    public boolean verify() {
        // Checks only the filename, not the stored content.
        return( verifyValue( getFilename() ) ) ;
    }


    /**
     * Gets the value to be displayed.
     *
     * @return  The string that needs to be displayed.
     */
    
    public String getDisplayValue() {
        if( fileName_ == null ) 
            return "NODEFAULT" ;
        
        return( fileName_ ) ;
    }

    /**
     * Sets the filename.
     *
     * @param s String containing the filename
     */

    public void setFilename( String s ) {
        fileName_ = s ;
    }

    /**
     * Gets the filename.
     *
     * @return String containing the filename.
     */

    public String getFilename() {
        return( fileName_ ) ;
    }

    /**
     * Gets the compressed data. 
     *
     * @return byte buffer containing the compressed param file data
     */

    public byte[] getCompressedValue() {
        return( compressedValue_ ) ;
    }

    /**
     * Sets the compressed data. 
     *
     * @param compressedValue byte buffer containing the compressed param file data
     */

    public void setCompressedValue( byte[] compressedValue ) {
        // Does not update fileName_ or uncompressedLength_; those are set separately.
        compressedValue_ = compressedValue ;
    }

    /**
     * Sets the uncompressed length of the field
     *
     * @param uncompressedLength Uncompressed length of field
     */

    public void setUncompressedLength( int uncompressedLength ) {
        uncompressedLength_ = uncompressedLength ;
    }

    
    /**
     * Gets the uncompressed length of the field
     * @return uncompressed length of field.
     */

    public int getUncompressedLength() {
        return( uncompressedLength_ ) ;
    }

    
    /**
     * Get a Paramfile object of this parameter's field data.
     *
     * @return Paramfile built from the value, or null if there is no value.
     */
    public Paramfile getParamfile() {
        String paramfileText = getValue();

        // No filename means no param file; null means the content could not be decompressed.
        if(paramfileText == null || paramfileText.equals("NODEFAULT"))
        	return null;

        Paramfile p = null;

        try {
            // A parse failure is printed and null is returned.
            p = new Paramfile(new StringReader(paramfileText));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }    

}
