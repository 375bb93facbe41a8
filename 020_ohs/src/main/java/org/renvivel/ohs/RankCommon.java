package org.renvivel.ohs;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.TimeIntervalSetAPI;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.WeatherConstraint;
import org.renvivel.ohs.orang.OBScheduleInfoAdaptor;
import org.renvivel.ohs.orang.ObDataContainer;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel;
import org.renvivel.ohs.visibility.VisibilityCalcUtils;
import org.renvivel.ohs.visibility.VisibilityJCalc;

/**
 * Common methods used by implementations of Rank Algorithm.
 */
public abstract class RankCommon implements RankAlgorithm {

	/**
	 * Exponent applied both to the airmass and to the secant of the zenith distance when
	 * normalizing the requested seeing.
	 */
	public static final double SEEING_EXPONENT = -0.6;
	
	/**
	 * Width, in hours, of the LST window that the sidereal-time probability is divided by.
	 */
	static final int LST_HOURS = 8;
	public static final double SEEING_REFERENCE_LAMBDA = 600.0;

	//default probability percentage
	private static final double DEF_PROBABILITY = 1.0d;


	/**
	 * Read once when the class loads, so a latitude change in the configuration needs a restart to
	 * take effect here.
	 */
	private static final double LATITUDE = OTAppConfig.getAppConfig().getLatitude();
	//normalization factor
	private static final double HOUR_ANGLE_NORMALIZATION = getHourAngleNormalizationFactor();

	/**
	 * Set through setModel; execute reads its start and end dates, so setModel must be called
	 * before execute.
	 */
	private OrangModel model;

	/**
	 * FLI [0.0 ,1.0] distribution
	 */
	static double[] fli = new double[] { 0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7,
			0.8, 0.9, 1.0 };

	/**
	 * Lunar illumination probabilities for the FLI values above
	 */
	static double[] fliProbability = new double[] { 0.510, 0.532, 0.556, 0.581, 0.610, 0.641, 0.678,
		0.722, 0.779, 0.867, 1.0 };

	//PWV values between 0 and 7 mm of water
	static double[] pwvArray = new double[] { 0.0 ,  1.0 ,  2.0 ,  3.0 ,  4.0 ,  5.0 ,  6.0  , 7.0 };

	/**
	 * Indexed in step with pwvArray by interpolate, which reads y[i] and y[i + 1] for the segment
	 * containing the value.
	 */
	static double[] pwvArrayProbability = new double[] { 0.0, 0.10, 0.45, 0.65,
			0.80, 0.90, 1.00, 1.00 };

	/**
	 * Keys are the sky transparency labels; a label not in this map falls back to 0.5 in
	 * getSkyPwvProbability.
	 */
	static HashMap<String, Double> skyTransparencyProbability = new HashMap<String, Double>();
	static {
		skyTransparencyProbability.put("1PHO", 0.5);
		skyTransparencyProbability.put("2CLR", 0.8);
		skyTransparencyProbability.put("3THN", 0.9);
		skyTransparencyProbability.put("4THK", 0.95);
	}

	private static final DecimalFormat probabilityFormatter = new DecimalFormat("0.000");
	
	private static final DecimalFormat simpleFormatter = new DecimalFormat("0.00");

	/**
	 * Three digits, so observability classes 0..100 print as "000".."100" and sort as text in the
	 * rank string.
	 */
	private static final DecimalFormat observabilityClassFormatter = new DecimalFormat(
			"000");

	/**
	 * Fixed width keeps the group fields sortable as text; 100 prints as "100.00".
	 */
	private static final DecimalFormat groupFormatter = new DecimalFormat("000.00");


	private static final String ORANG_RANK_CLASS_1 = "1";
	private static final String ORANG_RANK_CLASS_2 = "2";
	private static final String RANK_CLASS_A = "A";
	private static final String RANK_CLASS_Z = "Z";
	/**
	 * The rank string joins its fields with this separator, and the instrument rank insertion
	 * offsets in execute count these characters.
	 */
	private static final String RANK_STRING_SEPARATOR = "_";
	
	private static final String AIRMASS_AT_START = "airmassAtStart";

	@Override
	public void init() {
	}

	@Override
	public abstract String getAlgorithmName();
	
	@Override
	public void setModel(OrangModel orangModel) {
		model = orangModel;
	}


	/**
	 * @param x
	 *            double array having sorted values
	 * @param y
	 *            double array having respective probabilities
	 * @param x_value
	 *            the value for which we want the probability
	 * @return the probability of corresponding value in array of probabilities
	 * @throws RankException
	 */
	public static double interpolate(double x[], double[] y, double x_value)
			throws RankException {

		// Piecewise linear lookup. Example with the FLI table: 0.25 lies in [0.2, 0.3], giving
		// 0.556 + 0.5 * (0.581 - 0.556) = 0.5685.
		double y_value = -1;
		for (int i = 0; i < x.length - 1; i++) {
			// Both ends are inclusive, so a value equal to a table point matches the first segment
			// that contains it.
			if (x[i] <= x_value && x_value <= x[i + 1]) {
				y_value = y[i] + (x_value - x[i]) * (y[i + 1] - y[i])
						/ (x[i + 1] - x[i]);
				return y_value;
			}
		}
		// Reached for values below x[0], above the last x, or NaN; callers catch this and choose
		// the probability to use.
		throw new RankException("illegal x_value '"+x_value+"'");
	}

	/**
	 * @param rankDescr
	 *            builder of orang rank description
	 * @param model
	 *            OrangModel
	 * @param requestedSkyTransparency
	 *            requested sky transparency value
	 * @param pwv
	 *            pwv constraint value
	 * @return probability for p_sky
	 */
	public static double getSkyPwvProbability(StringBuilder rankDescr,
			OrangModel model, String requestedSkyTransparency, double pwv) {

		Double probability = 0.0;
		// PWV takes precedence over sky transparency only when the model enables it and the OB
		// gives a positive PWV; otherwise the transparency label is used.
		if (model.getPwvEnabled() && pwv > 0.0) {
			rankDescr.append("\nPWV probability for p_sky");
			try {
				// When interpolation fails (PWV above the table) the probability takes the last
				// table value.
				probability = interpolate(pwvArray, pwvArrayProbability, pwv);
			} catch (RankException e) {
				LOG.error("x_value for PWV probability interpolation out of range", e);
				probability = pwvArrayProbability[pwvArrayProbability.length - 1];
			}
		} else {
			// for SkyTransparency: 1PHO, 2CLR, 3THN, 4THK
			rankDescr.append("\nSky transparency probability for p_sky");

			probability = skyTransparencyProbability.get(requestedSkyTransparency);
			if (probability == null) {
				LOG.error("transparency value not found:" + requestedSkyTransparency);
				probability = 0.5; // average value.
			}
		}

		return probability;
	}

	/**
	 * @param rankDescr
	 *            builder of orang rank description
	 * @param atm
	 *            requested ATM (No ATM, Def. Par Laser, Def. Par No Laser)
	 * @param isLaserRequired
	 *            it depends on the instrument AND wavelength range

	 * @return probability for ATM constraint
	 */
	public static double getAOProbability(StringBuilder rankDescr, String atm,
			boolean isLaserRequired) {
		// Only NO_ATM and DEF_PAR are mapped below; any other ATM gives probability 0.0.
		ATM atmRequested = ATM.getObjByLabel(atm);
		Double probability = 0.0;

		if (atmRequested.equals(ATM.NO_ATM)) {
			rankDescr.append("\nATM in ranking: " + ATM.NO_ATM.getLabel());
			//No  ATM : 100%
			probability = 1.0;
		} else if (atmRequested.equals(ATM.DEF_PAR)) {
			if(isLaserRequired)
			{
				//Def. Par Laser. : 20%
				rankDescr.append("\nATM in ranking: " + ATM.DEF_PAR.getLabel()+" Laser Required");
				probability = 0.2;
			}
			else
			{
				//Def. Par No Laser. : 40%
				rankDescr.append("\nATM in ranking: " + ATM.DEF_PAR.getLabel()+" Laser not required");
				probability = 0.4;
			}

		}
		return probability;
	}

	/**
	 * @param requestedFLI
	 * @return probability for the requested fractional lunar illumination
	 */
	public static double getFLIProbability(double requestedFLI) {
		// Falls back to 1.0 when the requested FLI lies outside [0, 1].
		double probability = DEF_PROBABILITY;
		try {
			probability = interpolate(fli, fliProbability, requestedFLI);
		} catch (RankException e) {
			LOG.error("x_value for FLI probability interpolation out of range", e);
		}
		
		if(LOG.isDebugEnabled())
			LOG.debug("FLI prob: "+probability);
		return probability;
	}
	
	public double getSeeingProbability(double normalizedSeeingAtAirmassLimit) {
		
		// Falls back to 1.0 when the corrected seeing lies outside the subclass distribution.
		double probability = DEF_PROBABILITY;
		
		double seeingCorrected = seeingByInstrResolution(normalizedSeeingAtAirmassLimit);
		
		try {
			// Subclasses supply both arrays; the values must be sorted ascending and match the
			// probabilities index by index.
			double[] seeing = getSeeingDistributionValue();
			double[] seeingProbability = getSeeingDistributionProbability();
			probability = interpolate(seeing, seeingProbability, seeingCorrected);
		} catch (RankException e) {
			LOG.error("x_value for Seeing probability interpolation out of range", e);
		}
		
		if (LOG.isDebugEnabled())
			LOG.debug("Seeing prob: " + probability);
		
		return probability;
	}

	/**
	 * seeingByInstrResolution	normalizedSeeingAtAirmassLimit
	 * @param normalizedSeeingAtAirmassLimit
	 * @return seeingCorrected, currently the unchanged input
	 */
	public static double seeingByInstrResolution(double normalizedSeeingAtAirmassLimit) {
		double seeingCorrected = normalizedSeeingAtAirmassLimit;
		return seeingCorrected;
	}

	/**
	 * Validates given airmass range and return probability returns
	 * probabilities from 0 to 1.0
	 */
	public static double getAirmassProbability(double requestedAirmass,
			double dec) {
		double hourAngle = getHourAngle(requestedAirmass, dec);
		// Twice the hour angle is the time above the airmass limit, divided by a fixed reference
		// span computed once.
		double probability = (2 * hourAngle) / HOUR_ANGLE_NORMALIZATION;
		if(LOG.isDebugEnabled())
			LOG.debug("Airmass prob: "+probability);
		// in case there is a overflow, probability should be 1.0
		if (probability > 1.0) {
			if(LOG.isDebugEnabled())
				LOG.debug("Warning: airmass probability > 1.0" + probability);
			// Clamped so that targets visible longer than the reference span do not outrank a
			// certain condition.
			probability = 1.0;
		}
		return probability;

	}
	
	/*
	 * (Total_STTime_Intervals_length - Exec_time) / H_deltaLST, clamped to [0, 1]
	 * Exec_time [s]
	 * H_deltaLST = getHoursForSidereal() hours
	 */
	private double getSiderealTimeProbability(TimeIntervalSetAPI stTimeIntervals, int executionTimeSeconds) {
		// Example: 36000 s of intervals minus 7200 s of execution is 28800 s, divided by 8 * 3600
		// gives 1.0.
		double probability = ((double)(stTimeIntervals.getTotalTimeSeconds() - executionTimeSeconds)) / (getHoursForSidereal() * 3600);
		if (probability < 0.0)
			probability = 0.0;
		else if (probability > 1.0)
			probability = 1.0;
			
		return probability;
	}
	
	/**
	 * @return 8 hours
	 */
	public int getHoursForSidereal() {
		// Subclasses may override this to change the sidereal window; the result is used in
		// seconds via * 3600.
		return LST_HOURS;
	}

	/**
	 * Hour angle in hours at which the target reaches the requested airmass.
	 * 3.819718634205488 is 12/PI, the conversion from radians to hours.
	 */
	private static double getHourAngle(double requestedAirmass, double dec) {
		double hourAngle;

		// Airmass below 1 is not physical; it is raised to 1 so asin(1 / airmass) stays defined.
		if (requestedAirmass < 1.0) {
			LOG.error("requested airmass '"+requestedAirmass+"' out of range");
			requestedAirmass = 1.0;
		}
		double altitude = Math.asin(1 / requestedAirmass);

		//if dec between min and max allowed either set argument to zero or use formula
		if ((dec <= (-Math.PI / 2) + altitude + LATITUDE)
				|| (dec > (Math.PI / 2) - altitude + LATITUDE)) {
			// Outside these declination bounds the acos argument would leave [-1, 1]; the hour
			// angle is set to 0 instead.
			hourAngle = 0d;
		} else {

			/*
			 * Alpha: hour angle Alt: target altitude alpha = (12/PI) *
			 * Math.acos((Math.sin(alt) - (Math.sin(LATITUDE)*Math.sin(dec))) /
			 * (Math.cos(LATITUDE)*Math.cos(dec)));
			 */
			hourAngle = 3.819718634205488d
					* Math.acos((Math.sin(altitude) - (Math.sin(LATITUDE) * Math
							.sin(dec)))
							/ (Math.cos(LATITUDE) * Math.cos(dec)));
		}
		return hourAngle;

	}

	/**
	 * computes hour Angle NormalizationFactor
	 * returns hourAngle Normalization Factor
	 */
	protected static double getHourAngleNormalizationFactor() {
		// Reference declination equals the latitude, i.e. a target passing the zenith.
		double altitude = Math.asin(1.7d / 2.89d);
		double hourAngleNormalizationFactor = 3.819718634205488d
				* Math
						.acos((Math.sin(altitude) - (Math.sin(LATITUDE) * Math
								.sin(LATITUDE)))
								/ (Math.cos(LATITUDE) * Math.cos(LATITUDE)));

		// Doubled, matching the 2 * hourAngle numerator in getAirmassProbability.
		return 2* hourAngleNormalizationFactor;
	}

	/**
	 * Computes setting target probability according to given conditions
	 * 
	 * @param startDate
	 *            Requested start Date
	 * @param requestedAirmass
	 *            airmass value
	 * @param dec
	 *            Declination of target in radians
	 * @param ra
	 *            Right Ascension of target to radians
	 * @param twilightConstraint
	 *            twilight constraint value in minutes
	 * @param lstAtDusk
	 *            Local Sidereal Time at dusk of start date, in radians
	 */
	public double getSettingTargetProbability(Date startDate,
			double requestedAirmass, double dec, double ra,
			double twilightConstraint, double lstAtDusk) {

		// computes set time
		// ra, twilight lstAtDusk: in radians
		// should result in hours
		double twilightRadians = ((twilightConstraint * 2.0 * Math.PI) / 1440d);
		// The twilight constraint is converted with 1440 minutes = 2 PI radians, then RA minus
		// shifted LST gives the hour angle in hours.
		double hourAngleDusk = 3.819718634205488d * (ra - (lstAtDusk + twilightRadians));

		// check for overflow and underflow: everything normalized to 24 hours
		if (hourAngleDusk <= -(24.0 / 2))
			hourAngleDusk += 24.0;
		else if (hourAngleDusk >= +(24 / 2))
			hourAngleDusk -= 24.0;

		// Targets whose visibility window does not end before dusk keep probability 1.0.
		double probability = DEF_PROBABILITY;

		double hourAngle = getHourAngle(requestedAirmass, dec);
		if (hourAngle > hourAngleDusk) {
			// Example: h = 3 h and hr = 1 h give (3 + 1) / 6 = 0.667.
			probability = (hourAngle + hourAngleDusk) / (2 * hourAngle);
			// P(hr) = (h + hr)/2h
			if (probability < 0) {
				// A negative value means the target has set before dusk; it is reported as 1.0
				// rather than 0.
				LOG.warn("Warning: p_set < 0, changed to p_set = 1.0");
				probability = 1.0;
			}
		}
		if (probability > 1.0) {
			if(LOG.isDebugEnabled())
				LOG.debug("Warning: setting target probability > 1.0" + probability);
			probability = 1.0;
		}
		
		if(LOG.isDebugEnabled())
			LOG.debug("Setting target prob: "+probability);
		
		return probability;
	}
	
	/**
	 * Setting target probability of the given OB at the start date of the model.
	 * @param model
	 * @return setting target probability
	 */
	public double getSettingTargetProbability(OrangModel model, OBScheduleInfoAdaptor currentOb, double lstAtDusk) {
		return getSettingTargetProbability(model.getStartDate(),
				currentOb.getAirmassFloat(), currentOb.getDecRadians(), currentOb.getRaRadians(),
				currentOb.getTwilight(), lstAtDusk);
	}
	

	/**
	 * Execute ranking algorithm
	 */
	@Override
	public List<OBScheduleInfoAdaptor> execute(List<OBScheduleInfoAdaptor> obs) {
		// Computed once for all OBs, because every OB is ranked against the same model start date.
		double lstAtDusk = VisibilityCalcUtils.getLSTDusk(model.getStartDate());
		String lstAtDuskString = Convert.radiansToHHMMSS(lstAtDusk);

		InstrumentTable instrTable = InstrumentTable.getInstance();
		InstrumentTable.InstrumentInRank positionInRank = instrTable.getPositionInRank();
		// -1 means no instrument rank is inserted into the rank string.
		int positionInRankInt = -1;
		switch (positionInRank) {
		case OBSERVABILITY_CLASS: {
			// Offset 0 puts the instrument rank before the observability class.
			positionInRankInt = 0;
			break;
		}
		case ORANG_RANK_CLASS: {
			// Offset 4 follows the three-digit class and its separator, e.g. "040_", so it lands
			// before the rank class.
			positionInRankInt = 4;
			break;
		}
		case USER_PRIORITY: {
			// Offset 7 assumes a two-character rank class, e.g. after "040_A2_", placing it before
			// the user priority.
			positionInRankInt = 7;
			break;
		}
		}
		
		for (int i = 0; i < obs.size(); i++) {

			StringBuilder rankValue = new StringBuilder();
			StringBuilder rankDescr = new StringBuilder();
			OBScheduleInfoAdaptor currentOb = obs.get(i);

			RankUtilities.appendObInfo(model.getStartDate().toString(),model.getEndDate().toString(),rankDescr, currentOb);
			rankDescr.append("\nFILTER NAME: '").append(currentOb.getRankProperty("filter.name.selected"));
			rankDescr.append("'FILTER VALUE: '").append(currentOb.getRankProperty("filter.value.selected"));
			rankDescr.append("'\nLST AT DUSK [hhmmss]: ");
			rankDescr.append(lstAtDuskString);

			double p_z;
			double p_sidereal;
			
			// Case 1: st_time_intervals FOR an OB defined -> use Sidereal Time features
			if (currentOb.getSTTimeIntervals().getNumberOfTimeIntervals() > 0) {
				p_z = DEF_PROBABILITY;
				p_sidereal = getSiderealTimeProbability(currentOb.getSTTimeIntervals(), currentOb.getExecutionTime());
			}
			// Case 2: otherwise use getAirmassProbability
			else {
				p_z = getAirmassProbability(currentOb.getAirmassFloat(), currentOb.getDecRadians());
				p_sidereal = DEF_PROBABILITY;
			}
			
			double p_sky_or_pwv = getSkyPwvProbability(rankDescr,model, currentOb.getSkyTransparency(), currentOb.getPwv());
			double p_fli = getFLIProbability(currentOb.getFLI());
			double p_set = getSettingTargetProbability(model,currentOb,lstAtDusk);
			double p_seeing = getSeeingProbability(currentOb.getNormalizedSeeingAtAirmassLimit());
			double p_ao = getAOProbability(rankDescr,currentOb.getAtm(),currentOb.isLaserRequired());

			// The factors multiply, so any one at 0 gives a total of 0.
			double constraintRank =p_z* p_sidereal * p_sky_or_pwv * p_fli * p_set * p_seeing * p_ao;

			rankDescr.append("\nPROBABILITIES: ");
			rankDescr.append("p_z: ");
			rankDescr.append(probabilityFormatter.format(p_z));
			rankDescr.append(" | p_sidereal: ");
			rankDescr.append(probabilityFormatter.format(p_sidereal));
			rankDescr.append(" | p_sky: ");
			rankDescr.append(probabilityFormatter.format(p_sky_or_pwv));
			rankDescr.append(" | p_fli: ");
			rankDescr.append(probabilityFormatter.format(p_fli));
			rankDescr.append(" | p_set: ");
			rankDescr.append(probabilityFormatter.format(p_set));
			rankDescr.append(" | p_seeing: ");
			rankDescr.append(probabilityFormatter.format(p_seeing));
			rankDescr.append(" | p_ao: ");
			rankDescr.append(probabilityFormatter.format(p_ao));
			rankDescr.append(" | p_total: ");
			rankDescr.append(probabilityFormatter.format(constraintRank));

			// Time rank as percentage
			TimeIntervalSetAPI timeIntervals = currentOb.getTimeIntervals();
			Date date = model.getStartDate();
			long nowTimeSeconds = date.getTime() / 1000;
			double timeRank = timeIntervals.getTimeRank(nowTimeSeconds);	
			BigDecimal timeRankDec = new BigDecimal(timeRank);
			
			// Shown as a percentage: 0.1234 becomes 12.34.
			timeRankDec = timeRankDec.movePointRight(2);
			timeRankDec = timeRankDec.setScale(2,BigDecimal.ROUND_HALF_EVEN);

			rankDescr.append("\nTIME RANK: ");
			rankDescr.append(timeRankDec).append("%");
			
			// Rounded to a multiple of ten in 0..100. Example: 0.47 * 0.8 = 0.376, times 10 rounds
			// to 4, giving class 40, shown "040".
			int observabilityClass = 10 * (int) Math.round(constraintRank
					* 10 * timeRank);		
			
			rankDescr.append("\nOBSERVABILITY CLASS: ");
			String observabilityClassString = observabilityClassFormatter.format(observabilityClass);
			rankDescr.append(observabilityClassString);
			
			// Must run after the class is formatted; it returns the string that goes into the rank
			// value.
			observabilityClassString=pushPullNormalize(rankDescr,currentOb, 
					observabilityClass,observabilityClassString);

			String orangRankClass = calcOrangRankClass(rankDescr, currentOb);

			rankDescr.append("\nUSER PRIORITY: ");
			String userPriorityString =  currentOb.getUserPriority();
			rankDescr.append(userPriorityString);

			String groupScoreNorminvertedStr = "100.00";
			String groupContribNorminvertedStr = "100.00";

			//Just in case we have to display additional information about group
			//Now it is very simple: the value displayed is inverted.
			if (currentOb.isGroupOB()) {

				// Group values are shares of the group total, inverted below so a higher share
				// sorts lower.
				double groupContribNorm = currentOb.getGroupContribution() / currentOb.getGroupTotal();
				double groupScoreNorm = currentOb.getGroupScore() / currentOb.getGroupTotal();

				//has to be displayed inverted.
				double groupScoreNorminverted = 100d * (1d - groupScoreNorm);
				double groupContribNorminverted = 100d * (1d - groupContribNorm);

				groupScoreNorminvertedStr = groupFormatter.format(groupScoreNorminverted);
				groupContribNorminvertedStr = groupFormatter.format(groupContribNorminverted);
			}

			rankDescr.append("\nINVERTED GROUP SCORE: ");
			rankDescr.append(groupScoreNorminvertedStr);
			rankDescr.append("%");
			// contribution
			rankDescr.append("\nINVERTED GROUP CONTRIBUTION: ");
			rankDescr.append(groupContribNorminvertedStr);
			rankDescr.append("%");
			// rank value
			rankValue.append(observabilityClassString);
			rankValue.append(RANK_STRING_SEPARATOR);
			rankValue.append(orangRankClass);
			rankValue.append(RANK_STRING_SEPARATOR);
			rankValue.append(userPriorityString);
			rankValue.append(RANK_STRING_SEPARATOR);
			rankValue.append(groupScoreNorminvertedStr);
			rankValue.append(RANK_STRING_SEPARATOR);
			rankValue.append(groupContribNorminvertedStr);

			// insert the instrument rank at desired position
			if (positionInRankInt >= 0) {
				String instrumentRank = instrTable.getInstrumentRank(currentOb.getInstrument());
				// Inserted after the string is fully built, so the offsets count characters of the
				// finished layout.
				rankValue.insert(positionInRankInt, instrumentRank);
				rankDescr.append("\nINSTRUMENT:'"
						+ currentOb.getInstrument() + ";    IN RANK BEFORE:'"
						+ positionInRank + "';    RANK VALUE:'"
						+ instrumentRank + "'" + ".");
			}

			// final value
			currentOb.setRankScore(rankValue.toString());

			currentOb.setRankDescription(rankDescr.toString());

		}
		return obs;

	}

	private String pushPullNormalize(StringBuilder rankDescr,OBScheduleInfoAdaptor currentOb, 
			int observabilityClass,String observabilityClassString) {
		//Normalize and add push or pull factor retrieved from Ph2.
		int pullPushFactor = currentOb.getPullPushFactor();
		// The push/pull factor is added to the rounded class and then clamped to 0..100. Example:
		// 40 + 75 = 115 becomes 100.
		if (pullPushFactor != 0) {
			observabilityClass += pullPushFactor;
			if (observabilityClass < 0) {
				observabilityClass = 0;
			}
			if (observabilityClass > 100) {
				observabilityClass = 100;
			}
			// Normalization: observabilityClass is between 000 and 100 (decimal);
			// logs
			observabilityClassString = observabilityClassFormatter.format(observabilityClass);

			rankDescr.append("\nRUN PUSH/PULL FACTOR: ");
			rankDescr.append(pullPushFactor);
			rankDescr.append("\nOBSERVABILITY CLASS (PUSH/PULL FACTOR APPLIED) : "
					+ observabilityClassString);
		}
		else rankDescr.append("\nRUN PUSH/PULL FACTOR = 0 ");
		return observabilityClassString;
	}

	/**
	 * Calculates Orang rank class
	 * Normalization: ORANG_RANK_CLASS : 1 or 2
	 * Class A OBs that are neither Chilean nor large get 2, all others get 1.
	 * An empty rank class is treated as Z.
	 * 
	 * @param currentOb -- Should be current OB.
	 * @return orangRankClass
	 */

	private String calcOrangRankClass(StringBuilder rankDescr, OBScheduleInfoAdaptor currentOb) {
		//rank 
		String rankClass = currentOb.getRankClass();

		boolean isChilean = currentOb.getChilean();
		boolean isLarge = currentOb.getLarge();

		// A blank rank class is ranked as Z, after the other letter classes when sorted as text.
		if (rankClass.trim().length() == 0) {
			rankClass = RANK_CLASS_Z;
		}
		rankClass = rankClass.trim();
		String orangRankClass = null;
		// Only class A is split: A2 when neither Chilean nor large, A1 otherwise; every other
		// class gets suffix 1.
		if (rankClass.equals(RANK_CLASS_A)) {
			if ((isChilean == false) && (isLarge == false)) {
				orangRankClass = rankClass + ORANG_RANK_CLASS_2;
			} else {
				orangRankClass = rankClass + ORANG_RANK_CLASS_1;
			}
		} else {
			orangRankClass = rankClass + ORANG_RANK_CLASS_1;
		}
		rankDescr.append("\nRANK CLASS: ");
		rankDescr.append(rankClass);
		rankDescr.append("  chilean: ");
		rankDescr.append(isChilean);
		rankDescr.append(" large: ");
		rankDescr.append(isLarge);
		return orangRankClass;
	}

	/**
	 * Computes derived properties of the OB used to calculate some
	 * probabilities in execute(..):
	 * 
	 * - 'airmassAtStart'
	 * - 'rankDerivedProp'
	 * - normalized seeing and normalized seeing at airmass limit
	 * 
	 * @param currentOb
	 */
	@Override
	public void reorganizeObProperties(ObDataContainer currentOb, Double lstAtStartTime, WeatherConstraint currentConstraint)
	{
		// just appending logs. Used for logs
		StringBuilder report = new StringBuilder();
		
		double requestedSeeing = currentOb.getRequestedSeeing();
		double obsLat = OTAppConfig.getAppConfig().getLatitude();
		long dbDEC = currentOb.getDec();
		
		double targetRA = currentOb.getRaRadians();
		double targetDEC = Convert.milliarcsecsToRadians(dbDEC);
        // Airmass of the target at the start LST, stored as a text rank property and reused for
        // the normalized seeing.
        double airmassAtStartTime = VisibilityJCalc.airmass(targetRA, targetDEC, obsLat, lstAtStartTime);
        
        report.append("\nAIRMASS AT START:");
        report.append(simpleFormatter.format(airmassAtStartTime));
        report.append(" |  LST AT START [hhmmss]:");
        report.append(Convert.radiansToHHMMSS(lstAtStartTime));
        currentOb.setRankProperty(RankCommon.AIRMASS_AT_START, String.valueOf(airmassAtStartTime));

		double decRadians = currentOb.getDec() / 2.06265E8;
		//without ATM constraint the bluest wave length is used for lambda, otherwise 600 nm
		double lambda = SEEING_REFERENCE_LAMBDA;
		// The bluest wavelength is used only without an ATM constraint; with one, lambda stays at
		// the 600 nm reference.
		if (currentOb.getATM().equals(ATM.NO_ATM)) {
			lambda = currentOb.getBluestWaveLength();
			report.append(" | LAMBDA FILTER:");
			report.append(simpleFormatter.format(lambda));

		} else {
			//ATM constraint defined
			lambda = SEEING_REFERENCE_LAMBDA;
			report.append(" | ATM constraint defined: LAMBDA set to "+SEEING_REFERENCE_LAMBDA+" nm.");
		}
		// Scales seeing by airmass^-0.6 and (lambda / 600)^0.2; at airmass 1 and 600 nm it equals
		// the requested seeing.
		double normalizedSeeing = requestedSeeing
				* Math.pow(airmassAtStartTime, SEEING_EXPONENT)
				* Math.pow((lambda / SEEING_REFERENCE_LAMBDA), 0.2);
		currentOb.setNormalizedSeeing(normalizedSeeing);
		
		// Uses the secant of (latitude - dec), the airmass at meridian transit, in place of the
		// start-time airmass.
		double normalizedSeeingAtAirmassLimit = requestedSeeing
			* Math.pow((1/Math.cos((LATITUDE - decRadians))), SEEING_EXPONENT)
			* Math.pow((lambda / SEEING_REFERENCE_LAMBDA), 0.2);
		currentOb.setNormalizedSeeingAtAirmassLimit(normalizedSeeingAtAirmassLimit);
		
		currentOb.setRankProperty("rankDerivedProp",report.toString());
		
		
	}
	/**
	 * returns seeing distribution
	 * @return seeing values
	 */
	abstract double[] getSeeingDistributionValue();

	/**
	 * returns seeing probability distribution
	 * @return probabilities of the seeing values
	 */
	abstract double[] getSeeingDistributionProbability();
	
}
