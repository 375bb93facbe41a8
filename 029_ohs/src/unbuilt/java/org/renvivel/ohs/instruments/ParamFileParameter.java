package org.renvivel.ohs.instruments;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.Paramfile;

/** Class to manage parameters of the paramfile type,
 *  giving access to the associated Paramfile objects.
 */

public class ParamFileParameter extends FileParameter
{
    static final long serialVersionUID = -1919846079097974958L;
    static Class paramFileParameterClass;
    /**
     * Same logger lookup as in NumberParameter: the component type of the array descriptor, cached
     * in paramFileParameterClass.
     */
    private static Category stdlog_ = Category.getInstance(paramFileParameterClass == null ?
    (paramFileParameterClass = loadClass('[' + "Lorg.renvivel.ohs.instruments.ParamFileParameter;", false)) :
    paramFileParameterClass);
    
    //The file name is kept separately from the value.
    //The actual ASCII content of the file is stored in GZIP form.
    private String fileName_;
    private byte[] compressedValue_;
    /**
     * Byte count of the value in the platform default charset. getValue sizes both the inflater
     * buffer and the result from it.
     */
    private int uncompressedLength_;
    
    /** Returns true always because we do not store the actual value
      * but we store the file name instead.
     */
    
    public boolean displayValueDifferent() { return true; }
    public char getDBTypeCode() { return 'p'; }


    /** Stores the paramfile in compressed form in the compressedValue field
     *  and also stores the file name. The latter in the event that the value
     *  is ever retrieved by getDisplayValue() or toString() etc.
     */

    public void setValue(String value)
    {
        // Null or NODEFAULT leaves the previously stored content and file name unchanged.
        if (value == null || value.equals("NODEFAULT")) return;

        stdlog_.debug("@@@@ Actual value length " + value.length());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
             GZIPOutputStream gzipoutputstream = new GZIPOutputStream(baos);
             // Encoded with the platform default charset; getValue decodes with the same default,
             // so the round trip depends on both ends sharing it.
             byte bytes[] = value.getBytes();
             gzipoutputstream.write(bytes, 0, bytes.length);
             // Closing writes the GZIP trailer; toByteArray taken before close would yield an
             // incomplete stream.
             gzipoutputstream.close();
             // The fields are assigned only after compression succeeds, so an IOException keeps
             // the old state.
             uncompressedLength_ = bytes.length;
             compressedValue_ = baos.toByteArray();
             // Null when the content has no PAF.NAME keyword. getValue then reports NODEFAULT even
             // though content is stored.
             fileName_ = getFilenameValue(value);
        }
        catch(IOException e) { e.printStackTrace(); }
    }
    
    /** Returns the unpacked value of the File parameter.
      * It is not stored, but generated from the compressed value,
      * to conserve memory.
      */
    
    public String getValue()
    {
        // The file name, not the compressed bytes, decides whether a value exists.
        if (fileName_ == null || fileName_.equals("NODEFAULT"))
            return "NODEFAULT";
        
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(compressedValue_);
            // uncompressedLength_ must be positive; GZIPInputStream rejects a buffer size of zero
            // or less.
            GZIPInputStream gzipinputstream = new GZIPInputStream(bais, uncompressedLength_);
            byte bytes[] = new byte[uncompressedLength_];
            // A single read may return fewer bytes than asked for, so read until full.
            int offset = 0;
            int count;
            while(offset < bytes.length &&
                  (count = gzipinputstream.read(bytes, offset, bytes.length - offset)) > 0)
                offset += count;
            gzipinputstream.close();
            return new String(bytes);
        }
        catch(IOException e)
        { e.printStackTrace(); }
        // Reached only when decompression fails.
        return null;
    }
    
    /**
     * Like getFilenameValue, but returns "NODEFAULT" instead of null when no name is found.
     */
    public String getFilenameFromValue()
    {
        String value = getValue();
               
        stdlog_.debug("Value = " + value);
        
        String filename = "NODEFAULT";
        if (value == null || value.length() <= 0) return filename;
    
        int n = value.indexOf("PAF.NAME");
        if (n < 0) return filename;
        String str2 = value.substring(n);

        // 34 is the double-quote character. E.g. PAF.NAME "obs.paf"; yields obs.paf.
        n = str2.indexOf(34);
        if (n < 0) return filename;
        
        // A missing closing quote makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        return str2.substring(n + 1, str2.indexOf(34, n + 1));
    }

    /**
     * Static method to allow extraction of value of the PAF.NAME keyword
     * from value of ParamFileParameter.
     */

    public static String getFilenameValue(String value)
    {
        String filename = null;
        if (value == null || value.length() <= 0) return filename;
    
        int n = value.indexOf("PAF.NAME");
        if (n < 0) return filename;
        String str2 = value.substring(n);

        n = str2.indexOf(34);
        if (n < 0) return filename;
        
        return str2.substring(n + 1, str2.indexOf(34, n + 1));
    }

    
    /** Verify checks that the value is non-null, not NODEFAULT and non empty
      */
      
    public boolean verifyValue(String value)
    {
        if (value == null || value.equals("NODEFAULT") || value.length() <= 0)
            return false;
        else
            return true;
    }
    
    /** Verifies the stored file name instead of the value.
      */
      
    public boolean verify()
    {
        // Checks the file name rather than the decompressed content.
        return verifyValue(getFilename());
    }
    
    /** Returns the name of the parameter file, as it appears
      * in the PAF.NAME keyword, or NODEFAULT if there is none.
      */
      
    public String getDisplayValue()
    { 
         
        if (fileName_ == null)
            return "NODEFAULT";
        else
            return fileName_;
    }
    
    public void setFilename(String name)
    {
        fileName_ = name;
    }
    
    public String getFilename()
    {
        return fileName_;
    }
    
     /**    
      * Returns the parameter file object from the byte array.
      */
     
    public Paramfile getParamfile()
    {
        String s = getValue();
        // NODEFAULT means no file name is stored, and null that the content could not be
        // decompressed, so there is nothing to parse.
        if (s == null || s.equals("NODEFAULT")) return null;

        Paramfile pfile = null;
        // Parse failures are printed and null is returned.
        try { pfile = new Paramfile(new StringReader(s)); }
        catch (Exception ex) { ex.printStackTrace(); }
        return pfile;
    }
    
    static Class loadClass(String class_, boolean array_flag)
    {
           try
           {
                Class thisClass = Class.forName(class_);
                if(!array_flag)
                    return thisClass.getComponentType();
                return thisClass;
            }
            catch(ClassNotFoundException e)
            {
                String s = e.getMessage();
                throw new NoClassDefFoundError(s);
            }
    }
        
    public byte[] getCompressedValue()
    {
        return compressedValue_;
    }
    
    public void setCompressedValue(byte bytes[])
    {
        compressedValue_ = bytes;
    }
    
    public void setUncompressedLength(int i)
    {
        uncompressedLength_ = i;
    }

    public int getUncompressedLength()
    {
        return uncompressedLength_;
    }

    private final void initFields()
    {
        // Gives compressedValue_ a non-null array even when the initial value is null or NODEFAULT
        // and setValue stores nothing.
        compressedValue_ = new byte[0];
    }

    public ParamFileParameter(ParamMetaData pMeta)
    {
        super(pMeta);
        // super.getValue() reads the raw value the Parameter constructor copied from the metadata.
        // This class's setValue never updates that field.
        initFields();
        //Store the initial value in compressed form.
        setValue(super.getValue());
    }
}
