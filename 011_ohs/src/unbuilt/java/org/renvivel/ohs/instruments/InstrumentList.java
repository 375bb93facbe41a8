package org.renvivel.ohs.instruments;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.ExtFileList;

/**
 * Keeps one shared map from instrument name to Instrument. The first getInstance(directory,
 * extension) call builds it, and every static accessor reads it afterwards.
 */
public class InstrumentList {
  
  private static final String rcsid = "$Id: InstrumentList.java,v 1.16 2002/06/07 09:13:25 jdoe Exp $";
  
  static Class instrumentListClass;

  /**
   * The class is looked up by name once and cached in instrumentListClass. classForName turns a
   * missing class into NoClassDefFoundError.
   */
  private static Category stdlog_ = Category.getInstance(instrumentListClass ==
      null ?
     (instrumentListClass = classForName("org.renvivel.ohs.instruments.InstrumentList")) :
     instrumentListClass);
  
  private static InstrumentList instance_ = null;
  
  private static Hashtable instrumentList_;

  private InstrumentList() {
  }
  
  /**
   * Reads the instrument files found in the given directory and builds the
   * instrument list.
   * @param directory directory where files are kept
   * @param extension file extension of instrument files to be read in,
   *        ".isf" if null or empty
   */
  public static InstrumentList getInstance(String directory, String extension) 
      throws IllegalArgumentException, IOException {
    String[] fileList;
    String baseFileName;
    Instrument instrumentObject;

    // Only the first call reads the directory. Later calls return the same instance and ignore
    // their arguments.
    if (instance_ == null) {
      InstrumentList newInstance = new InstrumentList();
      stdlog_.info("Instrument directory: " + directory);
      ExtFileList extFileList;

      if ((extension == null) || (extension.length() <= 0))
        extFileList = new ExtFileList(directory,".isf");
      else
        extFileList = new ExtFileList(directory,extension);


      // check that list is not empty
      if (extFileList.isEmpty())
        throw new IllegalArgumentException(" No instruments files in directory " +
                                           directory);

      fileList = extFileList.getFileList();
      int subStringIndex;
      // The instrument names mapped to the instrument objects
      Hashtable newList = new Hashtable();


      for (int i = 0; i < fileList.length; i++) 
      {
        instrumentObject = null;
        // The base name drops only the last extension: "VIMOS.isf" in "/d" gives "/d/VIMOS".
        subStringIndex = fileList[i].lastIndexOf('.');
        baseFileName = directory + File.separator + fileList[i].substring(0,subStringIndex);
        // Any file whose name contains "VIMOS" is loaded as a MaskInstrument.
        if (fileList[i].indexOf("VIMOS") != -1)
        {
          stdlog_.debug("!!!!!!!!!!!! Constructing VIMOS IP");
          // Special constructor for mask instruments
          instrumentObject = new MaskInstrument(baseFileName,directory + 
                                                              File.separator + 
                                                              fileList[i]);
        }
        else
          instrumentObject = new Instrument(baseFileName,
                                                 directory + 
                                                 File.separator +
                                                 fileList[i]);

        // The key is the name the instrument reports, not the file name. A later file reporting
        // the same name replaces the earlier entry.
        newList.put(instrumentObject.getInstrumentName(),instrumentObject);
        instrumentObject.initIndexFile();
      }
      instrumentList_ = newList;
      instance_ = newInstance;
    }
    return instance_;
  }
  
  public static InstrumentList getInstance() throws NullPointerException {
    if (instance_ == null)
      throw new NullPointerException("Instrument list not initialised call the other "+
         "getInstance method");
    return instance_;
  }
  
  public static Instrument[] getInstrumentList() {
    Instrument[] instruments;
    // Returns null before initialisation. The array order follows Hashtable key enumeration, which
    // is unspecified.
    if ((instance_ == null) || (instrumentList_ == null)) return null;
    
    instruments = new Instrument[instrumentList_.size()];
    Enumeration keys = instrumentList_.keys();
    for (int i=0; i < instrumentList_.size(); i++) 
      instruments[i] = (Instrument) instrumentList_.get(keys.nextElement());
    return instruments;
  }

  /**
   * Goes through getInstrumentNames, so before initialisation this throws NullPointerException
   * instead of returning false.
   */
  public static boolean instrumentExists(String instrumentName) {
    String[] instruments = getInstrumentNames();
    for (int i=0; i < instruments.length; i++)
      if (instruments[i].equals(instrumentName)) return true;
    return false;
  }

  /**
   * Gets a list of instrument names
   * @return an Array of type string
   */
  public static String[] getInstrumentNames() {
    String[] insList = new String[instrumentList_.size()];
    Enumeration keys = instrumentList_.keys();
    for (int i=0; i < instrumentList_.size(); i++)
      insList[i] = (String)keys.nextElement();
    return insList;
  }

  /**
   * Method for obtaining the list of telescopes used by the instruments
   * @return array containing the telescopes names used by the instruments.
   */
  public static String[] getTelescopeNames() {
    Instrument AInstrument;
    Enumeration keys = instrumentList_.keys();
    String key;
    // Collects each telescope name once, however many instruments share it.
    Vector telescopes = new Vector();
    for (int i=0; i < instrumentList_.size(); i++) {
      key = (String)keys.nextElement();
      AInstrument = (Instrument)instrumentList_.get(key);
      String tempTelName = AInstrument.getTelescopeName();
      if (!telescopes.contains(tempTelName))
        telescopes.addElement(tempTelName);
    }
    String[] temp = new String[telescopes.size()];
    telescopes.copyInto(temp);
    return temp;
  }

  /**
   * Returns null for an unknown name. Throws NullPointerException before initialisation or for a
   * null name.
   */
  public static Instrument getInstrument(String instrumentName) 
      throws NullPointerException {
    return (Instrument)instrumentList_.get(instrumentName);
  }
  
  /**
   * Initialises the index file of the instrument and inserts it into the
   * instrument list.
   * @param newInstrument instrument object to be inserted
   * @exception IOException if the index file can't be initialised
   */
  public static void insertInstrument(Instrument newInstrument) 
      throws IOException {
    String instrumentName = newInstrument.getInstrumentName();
    // The index file is initialised before insertion, so if it throws, the list is left unchanged.
    newInstrument.initIndexFile();
    if (instrumentList_.contains(instrumentName)) {
      instrumentList_.remove(instrumentName);
    }
    instrumentList_.put(instrumentName,newInstrument);
  }

  static Class classForName(String pClassName){
    try {
      return Class.forName(pClassName);
    }catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
