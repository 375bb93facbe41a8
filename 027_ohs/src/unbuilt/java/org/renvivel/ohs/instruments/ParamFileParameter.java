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
 * Holds a parameter file's text gzip-compressed, plus the file name taken from its PAF.NAME entry.
 * The name, not the text, is what is shown and verified.
 */
public class ParamFileParameter extends FileParameter {

	static final long serialVersionUID = -1919846079097974958L;
private static Logger stdlog_ =
    Logger.getLogger(ParamFileParameter.class);

  private String fileName_;
  private byte[] compressedValue_ = new byte[0];
  private int uncompressedLength_;

  public ParamFileParameter(ParamMetaData pMeta) {
    super(pMeta);
    // Now compress the value to save memory.
    setValue(super.getValue());
  }

  public boolean displayValueDifferent() {
    return true;
  }

  public char getDBTypeCode() {
    return 'p';
  }

  /**
   * Overrides method so that value is compressed to reduce storage for
   * parameter
   * files.
   */
  public void setValue(String value) {
    // Null and "NODEFAULT" leave the previous compressed text and file name unchanged.
    if (value != null && !value.equals("NODEFAULT")) {
      stdlog_.debug("@@@@ Actual value length " + value.length());
      // Now compress value to reduce storage
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      GZIPOutputStream stream;
      try {
        stream = new GZIPOutputStream(byteStream);
        // Encoded with the platform default charset, which getValue also uses to decode.
        // uncompressedLength_ therefore counts bytes, not characters.
        byte[] copyBuff = value.getBytes();
        stream.write(copyBuff, 0, copyBuff.length);
        // Closing writes the gzip trailer. Reading the buffer before this would give an incomplete
        // stream.
        stream.close();
        uncompressedLength_ = copyBuff.length;
        compressedValue_ = byteStream.toByteArray();

        // Null when the text has no quoted PAF.NAME. getValue then reports "NODEFAULT" even though
        // text is stored.
        fileName_ = getFilenameValue(value);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Overrides method so that compressed byte stream is turned into a String.
   */
  public String getValue() {
    // Stored text counts as present only while fileName_ holds a name other than "NODEFAULT".
    if (this.fileName_ == null || fileName_.equals("NODEFAULT")) return "NODEFAULT";

    try {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(
          compressedValue_);
      GZIPInputStream stream = new GZIPInputStream(byteStream,
                                                   uncompressedLength_);
      byte[] destArray = new byte[uncompressedLength_];
      // A single read may return fewer bytes than asked for, so read until full.
      int offset = 0;
      int count;
      while (offset < destArray.length &&
             (count = stream.read(destArray, offset, destArray.length - offset)) > 0)
        offset += count;
      stream.close();
      return new String(destArray);

    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Do not call frequently if possible as it could be expensive.
   * Need to uncompress value first and then search for label "PAF.NAME"
   * Uncompression is expensive
   *
   */
  public String getFilenameFromValue() {
    String value = getValue();
    stdlog_.debug("Value = " + value);
    String filename = "NODEFAULT";
    if (value == null || value.length() <= 0) return filename;

    // Same parsing as getFilenameValue, but gives "NODEFAULT" instead of null when no name is
    // found. Text containing PAF.NAME "a.paf" yields a.paf.
    int index = value.indexOf("PAF.NAME");

    if (index >= 0) {
      String nameStr = value.substring(index);
      int start = nameStr.indexOf('"');

      if (start >= 0) {
        int end = nameStr.indexOf('"', start + 1);
        filename = nameStr.substring(start + 1, end);
      }
    }
    return filename;

  }

  /**
   * Need to uncompress value first and then search for label "PAF.NAME".
   * Uncompression is expensive because of memory.So this method should be only
   * called
   * for input parameter file form display etc. Otherwise use getFilename()
   * which only reads the fileName_ field
   *
   */
  public static String getFilenameValue(String value) {
    String filename = null;
    if (value == null || value.length() <= 0) return filename;

    int index = value.indexOf("PAF.NAME");

    if (index >= 0) {
      String nameStr = value.substring(index);
      int start = nameStr.indexOf('"');

      if (start >= 0) {
        int end = nameStr.indexOf('"', start + 1);
        filename = nameStr.substring(start + 1, end);
      }
    }
    return filename;

  }

  public boolean verifyValue(String s) {
    if (s == null || s.equals("NODEFAULT") || s.length() <= 0) {
      return false;
    }

    return true;

  }

  public boolean verify() {
    return verifyValue(getFilename());
  }

  public String getDisplayValue() {
    if (fileName_ == null) return "NODEFAULT";
    return fileName_;
  }

  public void setFilename(String s) {
    fileName_ = s;
  }

  public String getFilename() {
    return fileName_;
  }

  public byte[] getCompressedValue() {
    return compressedValue_;
  }

  /**
   * Compressed bytes, uncompressed length and file name are set separately. getValue needs all
   * three to agree, because the length sizes its output buffer.
   */
  public void setCompressedValue(byte[] compressedValue) {
    compressedValue_ = compressedValue;
  }

  public void setUncompressedLength(int uncompressedLength) {
    uncompressedLength_ = uncompressedLength;
  }

  public int getUncompressedLength() {
    return uncompressedLength_;
  }

  public Paramfile getParamfile() {
    String paramfileText = getValue();
    if (paramfileText == null || paramfileText.equals("NODEFAULT")) return null;
    Paramfile p = null;
    try {
      p = new Paramfile(new StringReader(paramfileText));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return p;
  }
}
