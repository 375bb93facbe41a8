/*
 * Holds static lookup tables and limits for importing and exporting observation data. Four
 * Hashtables map external keys such as "Name" or "Seeing" to internal names for observation
 * blocks, constraint sets, observation descriptions and targets. BO_LIST names four properties.
 * The static block fills every table once, when the class is first loaded. The maps and the list
 * are public and non-final, so any code can change or replace them while the program runs.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.Hashtable;
import java.util.Vector;


public class ImpexConstants {

  /**
   * Hashtable rejects null keys and values, so every entry put into these tables must be non-null.
   */
  public static Hashtable<String, String> OB_MAP = new Hashtable<String, String>();

  public static Hashtable<String, String> OD_MAP = new Hashtable<String, String>();

  public static Hashtable<String, String> TG_MAP = new Hashtable<String, String>();

  public static Hashtable<String, String> CS_MAP = new Hashtable<String, String>();

  /**
   * Lists targetPackage, observationDescription, constraintSet and timeIntervals; the first three
   * also appear as values in OB_MAP.
   */
  public static Vector<String> BO_LIST = new Vector<String>();

  /**
   * Serves as the value for "Name" in OD_MAP instead of a plain property name, as the two keywords
   * below do for CS_MAP and TG_MAP.
   */
  public static final String OBSERVATION_DESCRIPTION_NAME_KW = "OBSERVATION.DESCRIPTION.NAME";

  public static final String CONSTRAINT_SET_NAME_KW = "CONSTRAINT.SET.NAME";

  public static final String TARGET_NAME_KW = "TARGET.NAME";

  /** Maximum length of a name */
  final static int MAX_NAME_LENGTH = 256;

  /** Maximum length of a text */
  final static int MAX_TEXT_LENGTH = 1024;

  /** Maximum length of the name of an item */
  final static int MAX_ITEM_NAME_LENGTH = 32;

  /** Maximum value of field PropRA */
  public static final float MAX_PROP_RA = 99999.99f;

  /** Minimum value of field PropRA */
  public static final float MIN_PROP_RA = -99999.99f;

  /** Maximum value of field PropDEC */
  public static final float MAX_PROP_DEC = 99999.99f;

  /** Minimum value of field PropDEC */
  public static final float MIN_PROP_DEC = -99999.99f;

  /** Maximum value of field DiffRA */
  public static final float MAX_DIFF_RA = 99999.99f;

  /** Minimum value of field DiffRA */
  public static final float MIN_DIFF_RA = -99999.99f;

  /** Maximum value of field DiffDEC */
  public static final float MAX_DIFF_DEC = 99999.99f;

  /** Minimum value of field DiffDEC */
  public static final float MIN_DIFF_DEC = -99999.99f;

  /** Minimum number of digits for field equinox */
  public static final int MIN_EQUINOX = 4;

  static {
        OB_MAP.put("Name", "name");
    OB_MAP.put("UserComments", "userComments");
    OB_MAP.put("ObsComments", "obsComments");
    OB_MAP.put("CalibrationRequirements", "calibrationReq");
    OB_MAP.put("UserPriority", "userPriority");
    OB_MAP.put("ConstraintSet", "constraintSet");
    OB_MAP.put("Standard", "standard");
    OB_MAP.put("Target", "targetPackage");
    OB_MAP.put("Od", "observationDescription");
    OB_MAP.put("Type", "type");
    OB_MAP.put("InstrumentComments", "InstrumentComments");

    // Every table maps "Name" except OB_MAP to a dotted keyword, while OB_MAP maps it to "name".
    CS_MAP.put("Name", CONSTRAINT_SET_NAME_KW);
    CS_MAP.put("Description", "description");
    CS_MAP.put("Seeing", "seeing");
    CS_MAP.put("SkyTransparency", "sky_transparency");
    CS_MAP.put("Airmass", "air_mass");
    CS_MAP.put("FractionalLunarIllumination",
        "fractional_lunar_illumination");
    CS_MAP.put("MoonAngularDistance", "moon_angular_distance");
    CS_MAP.put("Twilight", "twilight");
    CS_MAP.put("Baseline", "baseline");
    CS_MAP.put("Watervapour", "watervapour");
    CS_MAP.put("StrehlRatio", "strehlratio");
    CS_MAP.put("Atm", "atm");
    // "Baseline" was already put above, so this put replaces that entry and CS_MAP ends up mapping
    // "Baseline" to "Baseline".
    CS_MAP.put("Baseline", "Baseline");
    CS_MAP.put("Contrast", "contrast");

    OD_MAP.put("Name", OBSERVATION_DESCRIPTION_NAME_KW);
    OD_MAP.put("UserComments", "longDescription");
    OD_MAP.put("Instrument", "instrument");
    OD_MAP.put("IPVersion", "IPVersion");

    TG_MAP.put("Name", TARGET_NAME_KW);
    TG_MAP.put("Mag", "mag");
    TG_MAP.put("UserComments", "comments");
    // The four keys ending in Double map to propRA, propDec, diffRA and diffDec, whose ranges the
    // MIN_ and MAX_ constants above set at -99999.99 to 99999.99.
    TG_MAP.put("PropRADouble", "propRA");
    TG_MAP.put("ProperDeclinationDouble", "propDec");
    TG_MAP.put("DiffRADouble", "diffRA");
    TG_MAP.put("DiffDecDouble", "diffDec");
    TG_MAP.put("Equinox", "equinox");
    TG_MAP.put("Epoch", "epoch");
    TG_MAP.put("RA", "ra");
    TG_MAP.put("Declination", "dec");
    TG_MAP.put("ObjectClass", "objectClass");

    // Elements keep insertion order, so timeIntervals is always last.
    BO_LIST.addElement("targetPackage");
    BO_LIST.addElement("observationDescription");
    BO_LIST.addElement("constraintSet");
    BO_LIST.addElement("timeIntervals");

  }
}
