package org.renvivel.ohs.instruments;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.Paramfile;

/**
 * class representing the Paramfile parameter.
 *
 */
public class ParamFileParameter extends FileParameter
{

    /**
     * Needed to support serialization
     *
     */

    static final long serialVersionUID =-1919846079097974958l;

    private static Category stdlog_ =  Category.getInstance(ParamFileParameter.class);

    /**
     * the name of the file
     *
     */
    private String fileName_;

    /**
     * the containts of the file are stored as compressed byte stream.
     * We keep track of the uncompressedLength_ to instantiate the
     * streams.
     */
    private byte [] compressedValue_ = new byte[0];

    /**
     * uncompressed value length.
     */
    private int uncompressedLength_;


    /**
     * Constructor
     *
     */
    public ParamFileParameter( ParamMetaData paramMetaData )
    {
        super( paramMetaData );
        // Passes the metadata value through setValue so that it is stored compressed.
        String valueTemp = super.getValue();
        setValue( valueTemp );
    }

    /**
     * indicates the value field should be displayed differently.
     *
     * @return true if value field should be different.
     */
    public boolean displayValueDifferent()
    {
        return true;
    }

    /**
     * Returns the type of the parameter as a one-character code.
     */
    public char getDBTypeCode()
    {
        return 'p';
    }

    /**
     * returns the help string for the value field left mouse click message.
     *
     */
    public String getToolTipText()
    {
        return "<Left Mouse Click> to Select file\n"+
        "<Shift-Left Mouse Click> to Save file";
    }


    /**
     * Stores a file (given as String) as compressed array of bytes.
     *
     * @param stringValue is file contents given as string.
     *
     */
    public void setValue( String stringValue )
    {
       
        // null or NODEFAULT leaves the earlier content and file name unchanged.
        if( stringValue == null || stringValue.equals( "NODEFAULT" ) )
        {
            return;
        }
        stdlog_.debug( "@@@@ Actual value length " + stringValue.length() );
  
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // gzip streams for compression.
        try
        {
            GZIPOutputStream gZipOutputStream =
            new GZIPOutputStream( byteStream );
            // Uses the platform default charset; getValue decodes with the same default, so both
            // ends must run under the same charset.
            byte[] bytes = stringValue.getBytes();
            gZipOutputStream.write( bytes, 0, bytes.length );
            gZipOutputStream.close();
            // Counted in bytes, not chars, so it matches the buffer that getValue allocates.
            uncompressedLength_ = bytes.length;
            compressedValue_ = byteStream.toByteArray();
            // The file name comes from the first quoted string after PAF.NAME, or null if there is
            // none, and a null name makes getValue return NODEFAULT.
            fileName_ = getFilenameValue( stringValue );
        }
        catch ( IOException ioerr )
        {
            ioerr.printStackTrace();
        }
    }

    /**
    * returns the contents of the file in a String.
    *
    * @return the String with the file contents.
    */

    public String getValue()
    {
        String returnValue = null;
        // With no file name, the value reads as NODEFAULT even if compressed bytes exist.
        if( fileName_ == null || fileName_.equals("NODEFAULT") ) 
            return "NODEFAULT";
        try
        {
            ByteArrayInputStream byteIn =
                   new ByteArrayInputStream( compressedValue_ );
            GZIPInputStream gZipInputStream =
                new GZIPInputStream( byteIn, uncompressedLength_ );
            byte[] bytes = new byte[uncompressedLength_];
            // A single read call may return fewer bytes than requested, so read until full.
            int offset = 0;
            int count;
            while ( offset < bytes.length &&
                    ( count = gZipInputStream.read( bytes, offset, bytes.length - offset ) ) > 0 )
                offset += count;
            gZipInputStream.close();
            // On IOException this stays null and null is returned.
            returnValue = new String( bytes );
         }
         catch( IOException ioerr )
         {
            ioerr.printStackTrace();
         }
         return returnValue;
    
    }

    public String getFilenameFromValue()
    {
        String fileValue = getValue();
        String fileName = "NODEFAULT";
        stdlog_.debug ( "Value = " + fileValue  );
        if ( fileValue == null || fileValue.length() <= 0 )
        {
            return fileName;
        }
        int position = fileValue.indexOf( "PAF.NAME" );
        if ( position >= 0 ) 
        {
            String element = fileValue.substring( position );
            int quoteFirst = element.indexOf( '\"' );
            if ( quoteFirst >= 0 )
            {
               // With no closing quote, indexOf returns -1 and substring throws
               // StringIndexOutOfBoundsException.
               fileName =  element.substring( quoteFirst + 1, 
                                element.indexOf( '\"', quoteFirst + 1  ) );
            }
        }
        return fileName;
    }

    /**
     * Same parsing as getFilenameFromValue, but returns null instead of NODEFAULT when no name is
     * found.
     */
    public static String getFilenameValue( String fileValue )
    {
        String fileName = null;
        if ( fileValue == null || fileValue.length() <= 0 )
        {
            return fileName;
        }
        int position = fileValue.indexOf( "PAF.NAME" );
        if ( position >= 0 ) 
        {
            String element = fileValue.substring( position );
            int quoteFirst = element.indexOf( '\"' );
            if ( quoteFirst >= 0 )
            {
               fileName =  element.substring( quoteFirst + 1, 
                                element.indexOf( '\"', quoteFirst + 1  ) );
            }
        }
        return fileName;
    }

    /**
     * used to verify file names.
     *
     * @param  filename is the file name to be verified.
     * @return true if the file name is set and not NODEFAULT, false otherwise.
     */
    public boolean verifyValue( String filename )
    {
        if( filename == null || filename.equals("NODEFAULT" ) || 
            filename.length() <= 0 ) 
        {
            return false;
        }

        return true;
    }

    /**
     * verifies the value entered in the value field
     *
     * @return true if the file name is valid, false otherwise.
     */
    public boolean verify()
    {
        // Only the stored file name is checked, not the file contents.
        return verifyValue( getFilename() );
    }

    /**
     * returns the value can be used for the display in gui.
     * The value may be different from what is returned by getValue()
     * because it can be the real value or filename etc.
     */
    public String getDisplayValue()
    {
        if ( fileName_ == null )
        {
            return "NODEFAULT";
        }
        return fileName_;
    }

    /**
     * sets the filename.
     *
     * @param filename is the file name for the file.
     */ 
    public void setFilename( String filename )
    {
        fileName_ = filename;
    }

    /**
     * returns the filename.
     *
     * @return the filename
     */

    public String getFilename()
    {
        return fileName_;
    }


    /**
     * returns the compressed value of the file.
     *
     * @return the compressed file contents
     */
    public byte[] getCompressedValue()
    {
        return compressedValue_;
    }

    /**
     * sets the compressed value
     *
     * @param compressedValue array contains the compressed file contents
     */

    public void setCompressedValue( byte[] compressedValue )
    {
        // Must be set together with setUncompressedLength; getValue relies on the two matching.
        compressedValue_ = compressedValue;
    }

    /**
     * sets the uncompressed length of the file
     *
     * @param uncompressedLength is the length of the file.
     */ 

    public void setUncompressedLength( int uncompressedLength )
    {
        uncompressedLength_ = uncompressedLength;
    }

    /**
     * returns the uncompressed file length.
     *
     * @return the uncompressed file length.
     */
    public int getUncompressedLength()
    {
        return uncompressedLength_;
    }

    /**
     * returns the paramfile built from the value.
     * 
     * @return the paramfile instance.
     */
    public Paramfile getParamfile()
    {
        String value = getValue();
        // getValue returns null after a decompression error, and then there is nothing to parse.
        if( value == null || value.equals( "NODEFAULT" ) )
        {
             return null;
        }
        Paramfile pf = null;
        try
        {
            pf = new Paramfile( new StringReader( value ) );
        }
        catch( Exception e )
        {
            // Parse errors are printed and null is returned.
            e.printStackTrace();
        }
        return pf;
    }
}
