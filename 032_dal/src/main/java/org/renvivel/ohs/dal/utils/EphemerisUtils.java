package org.renvivel.ohs.dal.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.visibility.JulianDate;
import org.renvivel.ohs.core.utilities.PAFTable;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.phase2.EphemerisPoint;
import org.renvivel.ohs.domain.phase2.EphemerisFile;

/**
 * Utility class providing methods to process ephemeris points and interpolation for Moving Targets
 */
public class EphemerisUtils {

    public static final int SECONDS_TARGET_DELAY = 30;
    public static final String EPH_KEYWORD = "INS.EPHEM.RECORD";

    private static Logger LOG = Logger.getLogger(EphemerisUtils.class);

    /**
     * @param ephemerisPoints List of ephemeris points to be processed. Every point corresponds to
     *        one entry in the ephemeris file.
     * @param nowDateTime Date for which the interpolation is going to be generated
     * @return Point that corresponds to the interpolation executed in every of the existing points
     *           in the parameter list.
     */
    public static EphemerisPoint generateInterpolationPoint(
                        final List<EphemerisPoint> ephemerisPoints, final Date nowDateTime) {
        // gets current milimseconds to be used on Comparator
        final long currentTimeMilliseconds = nowDateTime.getTime();
        // The fallback point carries the requested time with zero coordinates and rates.
        final String currentTimeIsoDate = Convert.dateToIsoDate(nowDateTime);
        // By default it generates a point containing just date in String format,
        // used in case no points are generated or it can't be extrapolated
        EphemerisPoint interpolationPoint = EphemerisPoint.generatePoint(
                currentTimeMilliseconds, currentTimeIsoDate, "0", "0", "0", "0");
        // At least 2 points are required to generate an extrapolation
        if (ephemerisPoints.size() > 1) {
            // we define a Comparator that sorts all points calculating the difference
            // between their time and requested calendar time
            Comparator<EphemerisPoint> comp = new Comparator<EphemerisPoint>() {
                @Override
                public int compare(EphemerisPoint o1, EphemerisPoint o2) {
                    final Long diff1 = Math.abs(o1.getTime() - currentTimeMilliseconds);
                    final Long diff2 = Math.abs(o2.getTime() - currentTimeMilliseconds);
                    // closet points will be first in list
                    return diff1.compareTo(diff2);
                }
            };
            // This sorts the caller's list in place by distance to the requested time; the
            // caller's order is lost.
            Collections.sort(ephemerisPoints, comp);
            // closest point will be the one that has been first in list
            final EphemerisPoint nearestPoint = ephemerisPoints.get(0);
            // second closest point will be the one that has been second in list
            final EphemerisPoint nextPoint = ephemerisPoints.get(1);
            // start (previous points) and end (next point) points will be calculated
            // based on both closest points
            // start is the oldest time between them
            // end is the most recent time between them
            EphemerisPoint startPoint = null;
            EphemerisPoint endPoint = null;
            // The two nearest points are ordered by time so the line runs from start to end. The
            // requested time may lie outside them, which makes this an extrapolation.
            if (nearestPoint.getTime() > nextPoint.getTime()) {
                startPoint = nextPoint;
                endPoint = nearestPoint;
            } else {
                startPoint = nearestPoint;
                endPoint = nextPoint;
            }

            int interpolationRa = 0;
            int interpolationDec = 0;
            final double interpolationInterval;
            // Zero when the two points share a timestamp; the divisions below then yield NaN or
            // Infinity.
            interpolationInterval = endPoint.getTime() - startPoint.getTime();
            // used when we have start date and an end date
            // this time is calculated as difference between end point and interpolation point
            final double endToInterpolationTime = endPoint.getTime() - currentTimeMilliseconds;
            // RA is calculated as
            // RA = RAend - (RAend - RAstart) * (Tend - Tcurrent)/(Tend - Tstart)
            // on above equation, interpolationInterval = (Tend - Tstart)
            // on above equation, endToInterpolationTime = (Tend - Tcurrent)
            final double deltaRa = deltaRa(startPoint.getRa(), endPoint.getRa());
            double deltaRaTimeNormalized = deltaRa / interpolationInterval;
            // Example: RAstart=0, RAend=1000, a 100 ms interval and Tend-Tcurrent=50 give 1000 -
            // 10*50 = 500.
            interpolationRa = (int) (endPoint.getRa() - (deltaRaTimeNormalized * endToInterpolationTime));
            // if the extrapolation goes beyond RA boundaries it has to be also adjusted
            if (interpolationRa < 0) {
                // 1296000000 milliarcseconds is 360 degrees; RA is wrapped back into the 0 to 360
                // degree range.
                interpolationRa = 1296000000 + interpolationRa;
            } else {
                if (interpolationRa > 1296000000) {
                    interpolationRa = interpolationRa - 1296000000;
                }
            }
            // DEC is calculated as
            // DEC = DECend - (DECend - DECstart) * (Tend - Tcurrent)/(Tend - Tstart)
            // on above equation, interpolationInterval = (Tend - Tstart)
            // on above equation, endToInterpolationTime = (Tend - Tcurrent)
            final double deltaDec = deltaDec(startPoint.getDec(), endPoint.getDec());
            double deltaDecTimeNormalized = deltaDec / interpolationInterval;
            interpolationDec = (int) (endPoint.getDec() - (deltaDecTimeNormalized * endToInterpolationTime));
            // if the extrapolation goes beyond DEC boundaries it has to be also adjusted
            if (Math.abs(interpolationDec) > 324000000) {
                final int compensationDec = Math.abs(interpolationDec) -
                        324000000;
                if (interpolationDec > 0) {
                    interpolationDec = 324000000 - compensationDec;
                } else {
                    interpolationDec = compensationDec - 324000000;
                }
            }
            // The rates are interpolated linearly without wrapping.
            double deltaDiffRaNormalized = (endPoint.getDiffRa() - startPoint.getDiffRa())
                    / interpolationInterval;
            final double interpolationDiffRa = endPoint.getDiffRa() -
                                                (deltaDiffRaNormalized * endToInterpolationTime);
            double deltaDiffDecNormalized = (endPoint.getDiffDec() - startPoint.getDiffDec())
                    / interpolationInterval;
            final double interpolationDiffDec = endPoint.getDiffDec() -
                    (deltaDiffDecNormalized * endToInterpolationTime);
            interpolationPoint = EphemerisPoint.generatePoint(
                    currentTimeMilliseconds, currentTimeIsoDate,
                    Convert.milliarcsecToHHMMSSNoColon(interpolationRa),
                    Convert.milliarcsecToDDMMSS(interpolationDec),
                    String.valueOf(interpolationDiffRa), String.valueOf(interpolationDiffDec));
        } else {
            if (ephemerisPoints.size() == 1) {
                interpolationPoint = EphemerisPoint.generatePoint(
                        currentTimeMilliseconds, currentTimeIsoDate,
                        Convert.milliarcsecToHHMMSSNoColon(ephemerisPoints.get(0).getRa()),
                        Convert.milliarcsecToDDMMSS(ephemerisPoints.get(0).getDec()),
                        String.valueOf(ephemerisPoints.get(0).getDiffRa()),
                        String.valueOf(ephemerisPoints.get(0).getDiffDec()));
            }
        }
        return interpolationPoint;
    }

    /**
     * Method used to calculate Ra delta between start and end points
     */
    private static double deltaRa(final int startRa, final int endRa) {
        // 3600000 milliarcseconds is one degree, the threshold for treating a jump as crossing
        // 0/360 degrees.
        int result = (endRa - startRa);

        // A difference larger than one degree is taken as a wrap around 0/360 degrees
        // and compensated by a full circle
        if ( Math.abs(result) > 3600000 ) {
            if (endRa > startRa) {
                result = result - 1296000000;
            } else {
                result = result + 1296000000;
            }
        }
        return result;
    }

    /**
     * Method used to calculate Dec delta between start and end points
     */
    private static double deltaDec(final int startDec, final int endDec) {
        final int result = (endDec - startDec);
        return result;
    }

    /**
     * Parses the ephemeris records stored under the given keyword. When intervaldays is not zero,
     * only points strictly within that many days of startDate (now if null) are kept.
     */
    public static List<EphemerisPoint> generateEphemerisPoints(final String data,
                                            final String keyword, Date startDate,
                                            final Integer intervaldays) {

        List<EphemerisPoint> points = new ArrayList<EphemerisPoint>();

        final PAFTable pafData = new PAFTable();
        try {
            pafData.loadNoExceptionMgmtFromString(data);
        } catch (Exception e) {
            LOG.warn("Paramfile load from string error: " + e.toString());
            // On a failed load, non-ASCII characters are stripped and the load is retried; a
            // second failure propagates.
            final String strippeddata = data.replaceAll("[^\\x00-\\x7F]", "");
            pafData.loadFromString(strippeddata);
        }

        final List<String> valuesForParam = pafData.getValuesForParam(keyword).toList();
        if (startDate == null) {
            startDate = CalendarWrapper.getCalendarTime();
        }
        final long timeStartDate = startDate.getTime();
        // Unboxes intervaldays, so a null value throws a NullPointerException. 86400000 is the
        // number of ms in a day.
        final long daysBeforeStart = timeStartDate - (86400000L * intervaldays);
        final long daysAfterStart = timeStartDate + (86400000L * intervaldays);
        for (final String value : valuesForParam) {
            final String[] stringArray = TextUtils.stringToStringArray(value, ",", true);
            try {
                // At least six comma-separated fields are needed; field 1 is ignored and fields 2
                // to 5 are RA, Dec and the two rates.
                if ((stringArray != null) && (stringArray.length > 5)) {
                    final String isoDate = stringArray[0];
                    // Records whose date contains "60:0" are skipped.
                    if (!isoDate.contains("60:0")) {
                        final long dateMillisec = Convert.ISODateToMilliSec(isoDate);
                        if ((intervaldays.intValue() == 0) || ((dateMillisec > daysBeforeStart)
                                && (dateMillisec < daysAfterStart))) {
                            EphemerisPoint point = EphemerisPoint.generatePoint(dateMillisec,
                                isoDate, stringArray[2], stringArray[3], stringArray[4],
                                stringArray[5]);
                            points.add(point);
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed record is logged and skipped; the rest are still parsed.
                LOG.error("Skipped value:" + value, e);
            }
        }
        if (points.size() == 0) {
            LOG.error("EPHEMERIS file but no point found ");
        }
        return points;
    }

    /**
     * Parses the ephemeris records of the given file; returns an empty list when it has no data.
     */
    public static List<EphemerisPoint> generateEphemerisPoints(final EphemerisFile ephemeris,
                    final String keyword, final Date startDate, final Integer intervaldays) {
        List<EphemerisPoint> points = new ArrayList<EphemerisPoint>();
        if ((ephemeris != null) && (ephemeris.getFileData() != null)
                && (!ephemeris.getFileData().isEmpty())) {
            final String data = ephemeris.getFileData();
            points = generateEphemerisPoints(data, keyword, startDate, intervaldays);
        }
        return points;
    }

    public static EphemerisPoint nearestEphemerisPoint(final List<EphemerisPoint> ephemerisPoints,
                                                            final double jDate) {
        // The date is converted before the null check, so a null list still costs this conversion.
        final long dateMilliSec = JulianDate.getDate(jDate).getTime();
        if ((ephemerisPoints == null) || (ephemerisPoints.size() == 0)) {
            return null;
        }
        EphemerisPoint selectedPoint = ephemerisPoints.get(0);
        long selectedSeparationInterval = Math.abs(selectedPoint.getTime() - dateMilliSec);
        for (int i = 1; i < ephemerisPoints.size(); i++) {
            final EphemerisPoint point = ephemerisPoints.get(i);
            final long currentSeparationInterval = Math.abs(point.getTime() - dateMilliSec);
            // Strict less-than keeps the earliest listed point on ties.
            if (currentSeparationInterval < selectedSeparationInterval) {
                selectedSeparationInterval = currentSeparationInterval;
                selectedPoint = point;
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("selected ephemeris date: " + new Date(selectedPoint.getTime()));
            LOG.debug("start date: " + new Date(dateMilliSec));
        }
        return selectedPoint;
    }

    public static Integer getRa(final BigDecimal deltaT, final Integer ra, final Double propRa,
                                            final Integer dec) {
        BigDecimal currentRa = new BigDecimal(ra.intValue());
        final BigDecimal propRaMilliArcSecs =
            new BigDecimal(
                    (propRa / Math.cos(Convert.milliarcsecsToRadians(dec))) * 1000d);
        final BigDecimal movedRa = propRaMilliArcSecs.multiply(deltaT);
        currentRa = currentRa.add(movedRa);

        // 1296000000 milliarcseconds is 360 degrees, the same full circle used for interpolation.
        final BigDecimal maxRaMilliarcsecs = new BigDecimal(1296000000L);
        BigDecimal correctedRa = currentRa;
        while ((correctedRa.longValue() >= maxRaMilliarcsecs.longValue())
                || (correctedRa.longValue() < 0d)) {
            // A value exactly equal to the maximum is wrapped back to zero.
            if (correctedRa.longValue() >= maxRaMilliarcsecs.longValue()) {
                correctedRa = correctedRa.subtract(maxRaMilliarcsecs);
            }
            if (correctedRa.longValue() < 0d) {
                correctedRa = correctedRa.add(maxRaMilliarcsecs);
            }
        }
        // The corrected value lies within the int range.
        return correctedRa.setScale(0, RoundingMode.HALF_UP).intValue();

    }

    public static Integer getDec(final BigDecimal deltaT, final Integer dec, final Double propDec) {
        Integer currentDec = dec;
        final BigDecimal propDecMilliArcSecs = new BigDecimal(propDec * 1000d);
        final Integer movedDec = propDecMilliArcSecs.multiply(deltaT).setScale(0,
                RoundingMode.HALF_UP).intValue();
        currentDec = dec + movedDec;

        // A declination beyond +/-90 degrees is reflected back at the pole
        final Integer maxDecMilliarcsecs = 324000000;// 90*60*60*1000;
        final Integer minDecMilliarcsecs = -maxDecMilliarcsecs;

        while ((currentDec > maxDecMilliarcsecs) || (currentDec < minDecMilliarcsecs)) {
            if (currentDec > maxDecMilliarcsecs) {
                // Reflection at the pole: 91 degrees becomes 89 degrees. The loop repeats for very
                // large motions.
                currentDec = maxDecMilliarcsecs - (currentDec - maxDecMilliarcsecs);
            }
            if (currentDec < minDecMilliarcsecs) {
                currentDec = minDecMilliarcsecs - (currentDec - minDecMilliarcsecs);
            }
        }
        return currentDec;
    }

    public static EphemerisPoint generatePoint(final String data, final Date time) {
        final List<EphemerisPoint> ephemerisPoints = generateEphemerisPoints(data, EPH_KEYWORD,
                                                                                time, 0);
        final long calendarTimeInMilliseconds = time.getTime();
        final Date delayDate = new Date(calendarTimeInMilliseconds + (SECONDS_TARGET_DELAY * 1000));
        final EphemerisPoint interpolationPoint =
                                EphemerisUtils.generateInterpolationPoint(ephemerisPoints, delayDate);
        return interpolationPoint;
    }

    public static Integer[] getMovingTargetCoordinates( Integer ra, Integer dec,
                                                        Double propRa, Double propDec,
                                                        Double epoch, String equinox,
                                                        String ephData, Date date) {
        Integer[] coordinates = new Integer[2];

        Integer currentRA = ra;
        Integer currentDec = dec;

        // Ephemeris data takes priority over proper motion whenever it is present.
        if ((ephData != null) && (!ephData.trim().isEmpty())) {
        // We have ephemeris data
        // CAn't use proper movement
         EphemerisPoint interpolationPoint = generatePoint(ephData, date);
         currentRA = interpolationPoint.getRa();
         currentDec = interpolationPoint.getDec();
         } else {

        // Unboxing: a null propRa or propDec throws a NullPointerException.
        if ((propRa != 0d) || (propDec != 0d)) {
            final Double currentEpoch = getCurrentEpoch(equinox, date);
            // deltaT is in years between the stored epoch and the current epoch.
            final BigDecimal deltaT = new BigDecimal(currentEpoch - epoch);

            currentDec = getDec(deltaT, dec, propDec);
            // getRa uses the original dec, not the one moved by proper motion.
            currentRA = getRa(deltaT, ra, propRa, dec);
        }
        }

        coordinates[0] = currentRA;
        coordinates[1] = currentDec;
        return coordinates;
    }

    /**
     * Get Besselian Epoch for the given date
     */
    public static Double getBesselianEpoch(final Date date) {
        final double jdate = JulianDate.getJDC(date);
        // Example: JD 2415020.31352 gives exactly 1900.0.
        final Double year = 1900.0d + (jdate - 2415020.31352d) / 365.242198781d;
        return year;
    }

    /**
     * Get Julian Epoch for the given date
     */
    public static Double getJulianEpoch(final Date date) {
        final double jdate = JulianDate.getJDC(date);
        // Example: JD 2451545.0 gives 2000.0.
        final Double year = 2000.0d + (jdate - 2451545.0d) / 365.25d;
        return year;
    }

    /**
     * Get current epoch accoring to equinox value. Equinox can be in the form JJJJ or [BJ]JJJJ
     */
    public static Double getCurrentEpoch(final String equinox, final Date d) {
        Double epoch = getJulianEpoch(d);
        if ((equinox != null) && (equinox.length() > 0)) {
            Double dEquinox;
            if (Character.isLetter(equinox.charAt(0))) {
                // A leading letter such as B or J is dropped; a non-numeric remainder throws
                // NumberFormatException.
                dEquinox = Double.parseDouble(equinox.substring(1));
            } else {
                dEquinox = Double.parseDouble(equinox);
            }
            // Numeric equinoxes before 1984 select the Besselian epoch, whatever their prefix
            // letter.
            if (dEquinox < 1984.0d) {
                // Assume the equinox is Besselian.
                epoch = getBesselianEpoch(d);
            }
        }
        return epoch;
    }

}
