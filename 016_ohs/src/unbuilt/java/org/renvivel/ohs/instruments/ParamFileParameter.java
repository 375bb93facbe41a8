package org.renvivel.ohs.instruments;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Paramfile;
import org.renvivel.ohs.util.FileException;

/**
 * Parameter is the basic unit in instrument template file.
 * Parameter value is set at Observing preparation time, validated , and
 * sent to Observation Planning System.
 * Display values also can be customized for this parameter.
 */
public class ParamFileParameter extends FileParameter {
    static final long serialVersionUID = -1919846079097974958L;
    private static  Logger stdlog_ = org.apache.log4j.Logger.getLogger(ParamFileParameter.class);
    // name of the file loaded. For displaying the filename in the table panel
    private String fileName_ ;
    private byte[] compressedValue_ = (new String()).getBytes();
    private int uncompressedLength_ ;

    public ParamFileParameter(ParamMetaData pMeta) {
        super(pMeta) ;
        // Re-runs setValue so the value the parent constructor stored is compressed here and the
        // filename is taken from it.
        setValue (super.getValue()) ;
    }

    /**
     * Overidden to indicate that display value should be displayed not
     * the value in paffile
     * */
    public boolean displayValueDifferent() {
        return true ;
    }

    public char getDBTypeCode() {
        return 'p' ;
    }

    public void setValue (String value) {
        // Null and "NODEFAULT" are ignored, so the earlier compressed content and filename stay as
        // they were.
        if(value == null || value.equals("NODEFAULT"))
        return;
        stdlog_.debug("@@@@ Actual value length " + value.length()) ;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream () ;
        try {
            GZIPOutputStream stream = new GZIPOutputStream (byteStream) ;
            byte[] copyBuff = value.getBytes() ;
            stream.write (copyBuff, 0, copyBuff.length) ;
            stream.close() ;
            // The original byte length is kept because getValue needs it to size the buffer it
            // decompresses into.
            uncompressedLength_ = copyBuff.length ;
            compressedValue_ = byteStream.toByteArray() ;
            fileName_ = getFilenameValue(value);
        } catch (IOException e) {
            e.printStackTrace() ;
        }
    }

    public String getValue() {
        // With no filename, the content is reported as "NODEFAULT" even if compressed bytes exist.
        if(fileName_ == null || fileName_.equals("NODEFAULT"))
            return("NODEFAULT");
        try {
            ByteArrayInputStream byteStream =
                new ByteArrayInputStream (compressedValue_) ;
            GZIPInputStream stream =
                new GZIPInputStream (byteStream, uncompressedLength_) ;
            byte[] destArray = new byte[uncompressedLength_] ;
            // A single read call may return fewer bytes than asked for. The buffer must match
            // uncompressedLength_, and setCompressedValue and setUncompressedLength have to be
            // kept in step.
            int offset = 0 ;
            int count ;
            while (offset < uncompressedLength_ &&
                   (count = stream.read (destArray, offset, uncompressedLength_ - offset)) > 0)
                offset += count ;
            stream.close() ;
            String fileContent = new String (destArray) ;
            return fileContent ;
        } catch (IOException e) {
            e.printStackTrace() ;
            return null ;
        }
    }

    /**
     * Get the filename inside the parameter.
     * This file name is inside the PAF.NAME at the first line.
     * i.e  line looks like : PAF.NAME "PREILLUM" ;
     * Filename inside the "" in this line.
     */
    public String getFilenameFromValue() {
        String value = getValue() ;
        stdlog_.debug("Value = " + value) ;
        String filename ="NODEFAULT";
        if(value != null && value.length() > 0){
          int index = value.indexOf ("PAF.NAME") ;
          if (index >= 0) {
              String nameStr = value.substring (index) ;
              int start = nameStr.indexOf ('"') ;
              if (start >= 0) {
                  int end = nameStr.indexOf ('"', start + 1) ;
                  // If there is no closing quote, end is -1 and substring throws
                  // StringIndexOutOfBoundsException.
                  filename = nameStr.substring (start + 1, end) ;
              }
          }
          return filename;
        } else
          return filename;
    }


    /**
    * Get filename from the contents of filename
    * */
    public static String getFilenameValue (String value) {
        // Returns null when there is no value, no PAF.NAME, or no quote. For the line PAF.NAME
        // "PREILLUM" ; it gives PREILLUM.
        String filename = null ;
        if(value != null && value.length() > 0){
          int index = value.indexOf ("PAF.NAME") ;
          if (index >= 0) {
              String nameStr = value.substring (index) ;
              int start = nameStr.indexOf ('"') ;
              if (start >= 0) {
                  int end = nameStr.indexOf ('"', start + 1) ;
                  filename = nameStr.substring (start + 1, end) ;
              }
          }
          return filename;
        } else {
          return filename;
        }
    }

    public boolean verifyValue (String s) {
        if(s == null || s.equals("NODEFAULT"))
            return(false);
        if (s.length() > 0)
            return (true) ;
        else
            return (false) ;
    }

    public boolean verify() {
        // This checks the stored filename, not the file content.
        return verifyValue (getFilename()) ;
    }

    public String getDisplayValue() {
        if(fileName_ == null)
            return("NODEFAULT");
        return(fileName_);
    }



    public void setFilename (String s) {
        fileName_ = s ;
    }

    public String getFilename() {
        return fileName_ ;
    }


    /**
    * Get the compressed value for the Parameter
    * */
    public byte[] getCompressedValue() {
        return compressedValue_ ;
    }

    /**
     * Set the compressed value
     */
    public void setCompressedValue (byte[] compressedValue) {
        compressedValue_ = compressedValue ;
    }

    /**
     * Set the un compressed length
     */
    public void setUncompressedLength (int uncompressedLength) {
        uncompressedLength_ = uncompressedLength ;
    }

    /**
    * Get the unchompressed length
    * */
    public int getUncompressedLength() {
        return uncompressedLength_ ;
    }
    /**
     * Get the actual Paramfile corresponding to this parameter
     */
    public Paramfile getParamfile()
    {
        String paramfileText = this.getValue() ;
        Paramfile p ;
        try{
            p = new Paramfile(new StringReader(paramfileText));
        }catch(Exception e){
            // Any parse failure is wrapped in the unchecked FileException.
            throw new FileException(e) ;
        }
        return  p ;
    }

}
