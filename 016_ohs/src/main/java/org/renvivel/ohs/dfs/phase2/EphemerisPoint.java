package org.renvivel.ohs.dfs.phase2;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * Ephemeris point class
 */
public class EphemerisPoint {

  private long dateMillisec;
  private int ra;
  private int dec;

  private double diffRa;
  private double diffDec;
  private String isoDate;
  private String decDDMMSS;
  private String raHHMMSS;

  /**
   * protected constructor.
   */
  protected EphemerisPoint(String isoDate, Long dateMillisec, String raHHMMSS,
      int raMilliarcSec, String decDDMMSS, int decMilliarcSec, double diffRaDouble,
      double diffDecDouble) {

    // dateMillisec is a Long and is unboxed here, so a null value throws NullPointerException.
    this.isoDate = isoDate;
    this.dateMillisec = dateMillisec;
    this.raHHMMSS = raHHMMSS;
    this.decDDMMSS = decDDMMSS;
    this.ra = raMilliarcSec;
    this.dec = decMilliarcSec;
    this.diffRa = diffRaDouble;
    this.diffDec = diffDecDouble;
  }

  /**
   * Parses text coordinates into integer milliarcsec and keeps the original text for toString.
   * Double.valueOf throws NumberFormatException on non-numeric rates, or NullPointerException on
   * null ones.
   */
  public static EphemerisPoint generatePoint(long dateMillisec, String isoDate, String ra,
      String dec, String diffRa, String diffDec) {

    int raMilliarcSec = Convert.HHMMSSToMilliarcsec(ra);
    int decMilliarcSec = Convert.DDMMSSToMilliarcsec(dec);

    double diffRaDouble = Double.valueOf(diffRa);
    double diffDecDouble = Double.valueOf(diffDec);

    return new EphemerisPoint(isoDate, dateMillisec, ra, raMilliarcSec, dec, decMilliarcSec,
        diffRaDouble, diffDecDouble);

  }

  /**
   * Returns time
   * 
   * @return time in millis since first of January 1970.
   */
  public long getTime() {
    // Milliseconds since 1970-01-01 UTC, as passed in; no conversion is applied.
    return dateMillisec;
  }

  /**
   * Returns a double represenation of the Right Ascention in radians.
   * 
   * @return a double represenation of the Right Ascention in radians.
   */
  public double getRaRadians() {
    // Computed from the stored milliarcsec on each call; no radian value is kept.
    return Convert.milliarcsecsToRadians(ra);
  }

  /**
   * Returns an integer represenation of the Right Ascention in milliarcsec.
   * 
   * @return an integer represenation of the Right Ascention in milliarcsec.
   */
  public int getRa() {
    return ra;
  }

  /**
   * Returns a double represenation of the declination in radians.
   * 
   * @return a double represenation of the declination in radians.
   */
  public double getDecRadians() {
    return Convert.milliarcsecsToRadians(dec);
  }

  /**
   * Returns an integer represenation of the declination.
   * 
   * @return an integer represenation of the declination.
   */
  public int getDec() {
    return dec;
  }

  /**
   * toString method.
   */
  public String toString() {
    return new StringBuilder().append("EphemerisPoint [isoDate=").append(isoDate)
        .append(", raHHMMSS=").append(raHHMMSS).append(", decDDMMSS=").append(decDDMMSS)
        .append(", diffRa=").append(diffRa).append(", diffDec=").append(diffDec).append("]")
        .toString();
  }

  /**
   * Returns a boxed copy of the primitive field on each call.
   */
  public Double getDiffDec() {
    return diffDec;
  }

  public Double getDiffRa() {
    return diffRa;
  }
}
