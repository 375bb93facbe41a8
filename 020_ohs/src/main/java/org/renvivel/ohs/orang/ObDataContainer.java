package org.renvivel.ohs.orang;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.utils.configuration.FilterLambda;
import org.renvivel.ohs.dal.utils.configuration.InstrumentConfigurationList;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.Mask;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockMaskInfo;
import org.renvivel.ohs.domain.phase2.ObsBlockTargetConstraintInfo;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.domain.phase2.TimeLinkInterval;
import org.renvivel.ohs.util.ParamKeyValues;

/**
 * Container class to wrap ObsBlock and ObInfo entities.
 * 
 * 
 */
public class ObDataContainer {
	/**
	 * For logging purposes
	 */
	Logger LOG = Logger.getLogger(ObDataContainer.class);

	/**
	 * name of rank property associated to the value of the blue filter
	 */
	public final static String OB_FILTER_NAME_SELECTED = "filter.name.selected";

	/**
	 * value of rank property associated to the value of the blue filter
	 */
	public final static String OB_FILTER_VALUE_SELECTED = "filter.value.selected";

	/**
	 * Default number of MASK parameters for VIMOS. 
	 */
	private final static int VIMOS_MASK_NUMBER = 4;

	/**
	 * Default number of MASK parameters for FORS2. 
	 * FORS2 requires one single MASK.
	 */
	private final static int FORS2_MASK_NUMBER = 1;
	
	/**
	 * default water vapour value.
	 */
	private static final double DEFAULT_PWV = 0.1;
 
	/**
	 * Decimal formatter for seeing values
	 */
	private static final DecimalFormat formatter = new DecimalFormat("0.000");
	
	/**
	 * define an invalid wind degree distance
	 */
	public static final double INVALID_WIND_DIST = -1;

	/**
	 * string used in calculation report for OBs with derived properties different from default
	 */
	public static final String RANK_DERIVED_PROPERTIES = "rankDerivedProp";

	/**
	 * constraint evaluation results
	 */
	public static final int INFO_CONSTRAINT = 2;

	public static final int OUT_CONSTRAINT = 1;

	public static final int IN_CONSTRAINT = 0;

	/**
	 * Container for the information extracted from the ObsBlockInfo entity
	 */
	private ObsBlockTargetConstraintInfo obInfo = null;

	/**
	 * used only by a specific concatenation policy
	 */
	private double windDegreeDistance = INVALID_WIND_DIST;

	/**
	 * If ObsBlockInfo is null, this entity will be used
	 */
	private ObsBlock ob;

	/**
	 * Map for storing factor and factor value
	 */
	private HashMap<String, String> rankPropertyMap = new HashMap<String, String>();

	/**
	 * right ascension in mas for SDB
	 */
	private int dbRa = -1;

	/**
	 * right ascension in HH:MM:SS format
	 */
	private String raHHMMSS = null;

	/**
	 * right ascension in radians
	 */
	private double raRadians = -1;

	/**
	 * holds the corrected seeing after applying OG constraints.
	 */
	private double normalisedSeeing = 0.0;

	/**
	 * holds the corrected seeing after applying OG constraints.
	 */
	private double normalisedSeeingAtAirmassLimit = 0.0;

	/**
	 * Get the seeing value cloned from requested seeing at airmass limit for the ODB observation
	 * constraint.
	 * @return 0.0 if it hasn't been previously set. Otherwise returns shadow requested seeing value.
	 */
	public double getNormalisedSeeingAtAirmassLimit() {
		return normalisedSeeingAtAirmassLimit;
	}

	/**
	 * 
	 * @param normalisedSeeingAtAirmassLimit the corrected seeing at airmass limit
	 */
	public void setNormalizedSeeingAtAirmassLimit(double normalisedSeeingAtAirmassLimit) {
		this.normalisedSeeingAtAirmassLimit = normalisedSeeingAtAirmassLimit;
	}

	/**
	 * cumulative report of modifications applied to the OB requested seeing
	 */
	private StringBuilder calcReport = new StringBuilder();

	/**
	 * Future time constraints computed from the next OBs time link intervals
	 */
	private List<TimeLinkInterval> timeLinkIntervals = new ArrayList<TimeLinkInterval>();

	/**
	 * Chilean proposal flag
	 */
	private boolean isChilean = false;

	/**
	 * Large observing mode
	 */
	private boolean isLarge = false;

	/**
	 * Wavelength filter selected for an observation
	 */
	FilterLambda lambdaSelected = null;

	/**
	 * Creates an ObDataContainer with supplied obsBlockInfo, and sets other attributes to default
	 * values.
	 * 
	 * @param container
	 */
	public ObDataContainer(ObsBlockTargetConstraintInfo container) {
		obInfo = container;
		if (obInfo != null) {
			SchedRep sched = obInfo.getSched();
			if (sched != null) {
				ObsRun obsRun = sched.getObsRun();
				if (obsRun != null) {
					Proposal proposal = obsRun.getProposal();
					if (proposal != null) {
						String flags = proposal.getFlags();
						// read the 4th character of the proposal field
						if (flags != null && flags.length() > 3 && flags.charAt(3) == Proposal.FLAG_UP) {
							isChilean = true;
						} else {
							isChilean = false;
						}

						ProposalType proposalType = proposal.getProposalType();
						// isLarge is only ever set to true here, so it stays false whenever any
						// link from info to proposal is null.
						if (ProposalType.LARGE == proposalType) {
							isLarge = true;
						}
					} // proposal
				}
			} // sched
		}
	}

	/**
	 * Creates an ObDataContainer with supplied ObsBlock, and sets other attributes to default
	 * values.
	 * 
	 * @param container
	 */
	public ObDataContainer(ObsBlock container) {
		// When built from an ObsBlock, obInfo stays null, so every getter reads the ObsBlock and
		// the info-only getters return their defaults.
		ob = container;

	}

	/**
	 * get the smaller wave length filter lambda defined for this OB.
	 * 
	 * @return
	 */
	public double getBluestWaveLength() {

		double bluestValue = FilterLambda.undefined.getLambda();
		// filter lambda for instrument
		try {
			// The filter is resolved once and cached; the rank properties recording its name and
			// value are written only on this first load.
			if (lambdaSelected == null) {
				lambdaSelected = loadLambda();
				setRankProperty(OB_FILTER_NAME_SELECTED, lambdaSelected.getName());
				setRankProperty(OB_FILTER_VALUE_SELECTED, String.valueOf(lambdaSelected.getLambda()));
				if (LOG.isDebugEnabled()) {
					LOG.debug("Filter value: lambda:" + lambdaSelected.getName() + " value:" + lambdaSelected.getLambda());
				}
			}
			bluestValue = lambdaSelected.getLambda();
		}// close global try statement
		catch (Exception e) {
			LOG.error("error loading lambda:" + ob, e);
		}
		return bluestValue;
	}

	/**
	 * load the smallest lambda value for this observation block.
	 * 
	 * @return the smallest filter wavelength defined for this observation block.
	 */
	private FilterLambda loadLambda() {

		FilterLambda lambda = null;

		InstrumentConfigurationList instrumentConfigList = InstrumentConfigurationList.getInstance();

		// get template parameter map for the observation block description
		Map<String, List<String>> templateParamMap = instrumentConfigList.getTemplateParamMap(getInstrument());

		// get wavelength value map from configuration file
		Map<String, String> waveValueMap = instrumentConfigList.getWavelengthValueMap(getInstrument());

		// get conversion factor to nanometers from configuration file
		Integer unitConversion = instrumentConfigList.getUnitConversionFactor(getInstrument());
		// load default filter value info for all available templates
		Map<String, String> templateDefaultFilterValue = instrumentConfigList.getTplDefaultValueMap(getInstrument());

		// Fetch observation filter.
		if (templateParamMap != null && templateParamMap.size() != 0) {

			List<ParamKeyValues> filterParamKeys = getParameterValueList(templateParamMap);
			for (ParamKeyValues paramInfo : filterParamKeys) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Observation filter. Param information:" + paramInfo);
				}

				try {
					String filterName = paramInfo.getValue();

					String filterValue = waveValueMap.get(filterName);

					// A value missing from the wavelength map is accepted only when its parameter
					// name maps to the generic WAVELENGTH keyword, in which case the parameter
					// value itself is read as the wavelength.
					if (filterValue == null) {
						//  if the parameter name corresponds with a generic filter name keyword in the
						// configuration file retrieve its value.
						// At the moment only WAVELENGTH generic keyword
						String genericFilterKeyword = waveValueMap.get(paramInfo.getParameter());

						if (!"WAVELENGTH".equals(genericFilterKeyword)) {
							LOG.warn("no observation filter found in OB " + getObId() + " Instrument: " + getInstrument()
									+ ". Parameter: " + paramInfo.getParameter());
							continue;
						}
						filterValue = paramInfo.getValue();
						filterName = "WAVELENGTH";
					}
					// The filter value is scaled to nanometres by the instrument's conversion
					// factor and then truncated by intValue(), so 0.65 with a factor of 1000 gives
					// 650 and any fraction of a nanometre is dropped.
					Double filterValueNanometer = Double.valueOf(filterValue) * unitConversion;
					FilterLambda filterSelected = new FilterLambda(filterName, filterValueNanometer.intValue());
					// Keeps the filter that compareTo ranks lowest, so across all parameters and
					// template defaults the bluest candidate wins; on equal rank the first one
					// found stays.
					if (lambda == null || lambda.compareTo(filterSelected) > 0) {
						lambda = filterSelected;
					}

				} catch (Exception e) {
					LOG.warn("unknown filter '" + paramInfo.getValue() + "' in OB " + getObId(), e);
				}
			}// close FOR statement

		} else {
			LOG.warn("no observation filter found in OB " + getObId() + ", Instrument: " + getInstrument());
		}

		// calculate smallest value for default filter value for all available templates
		if (templateDefaultFilterValue != null && templateDefaultFilterValue.size() > 0) {

			List<String> templateDefaultFilterName = getTemplateDefaultFilterList();
			for (String templateName : templateDefaultFilterName) {
				String filterValue = templateDefaultFilterValue.get(templateName);
				if (LOG.isDebugEnabled()) {
					LOG.debug("Template observation filter. Template:" + templateName + " default value:" + filterValue);
				}
				if (filterValue == null) {
					LOG.warn("unknown filter value for default template '" + templateName + "' in OB " + getObId());
					continue;
				}

				Double filterValueNanometer = Double.valueOf(filterValue) * unitConversion;
				FilterLambda filterSelected = new FilterLambda(templateName, filterValueNanometer.intValue());
				if (lambda == null || lambda.compareTo(filterSelected) > 0) {
					lambda = filterSelected;
				}

			}// close FOR statement
		}
		// smallest filter lambda not found, select smallest value defined in config for this instrument
		if (lambda == null) {
			lambda = instrumentConfigList.getBluestFilter(getInstrument());
		}
		return lambda;
	}

	/**
	 * Fetches the time constraints from the ObsBlockInfo entity if it is not null; otherwise it
	 * fetches the time constraints from the Obsblock entity.
	 * 
	 * @return the time constraints
	 */
	public List<TimeInterval> getTimeConstraints() {

		// The info entity already keeps non-sidereal constraints apart; for a plain ObsBlock the
		// sidereal intervals are filtered out here.
		if (obInfo != null) {
			return obInfo.getTimeIntervalConstraint();
		} else {
			// list containing only non-sidereal time intervals
			List<TimeInterval> timeIntervals = new ArrayList<TimeInterval>();
			// list with both non-sidereal and sidereal time intervals
			for (TimeInterval timeInterval : ob.getTimeIntervals()) {
				// if it is not a sidereal time interval add it to list
				if ( !timeInterval.isSiderealTimeInterval()) {
					timeIntervals.add(timeInterval);
				}
			}
			return timeIntervals;
		}
	}

	/**
	 * Get the sidereal time intervals for this OB. Returns an empty list if none defined for this OB.
	 * 
	 * @return
	 */
	public List<TimeInterval> getSiderealTimeIntervals() {
		if (obInfo != null) {
			return obInfo.getSiderealTimeIntervals();
		} else {
			// list containing only sidereal time intervals
			List<TimeInterval> timeIntervals = new ArrayList<TimeInterval>();
			// list with both non-sidereal and sidereal time intervals
			List<TimeInterval> timeAndSiderealIntervals = ob.getTimeIntervals();
			for (TimeInterval timeInterval : timeAndSiderealIntervals) {
				// if it is a sidereal time interval add it to list
				if (timeInterval.isSiderealTimeInterval()) {
					timeIntervals.add(timeInterval);
				}
			}
			return timeIntervals;
		}
	}

	/**
	 * Return the time link intervals previously defined with regards to the next OBs.
	 * 
	 * @return
	 */
	public List<TimeLinkInterval> getFutureOBsTimeLinkIntervals() {
		// return a copy of the internal array
		ArrayList<TimeLinkInterval> intervals = new ArrayList<TimeLinkInterval>(timeLinkIntervals);
		return intervals;
	}

	public void addNextTimeLinkInterval(TimeLinkInterval timeInterval) {
		timeLinkIntervals.add(timeInterval);
	}

	/**
	 * convert a time interval into a string
	 * 
	 * @param ti time interval
	 * @return the string representation
	 */
	public static String toTimeIntervalString(TimeInterval ti) {
		StringBuffer buf = new StringBuffer();
		// A new SimpleDateFormat is created on every call, since instances of that class are not
		// thread-safe.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		// Interval bounds are taken as seconds since the epoch and scaled to milliseconds, so
		// 86400 formats as one day after the epoch in the default time zone.
		Date dt = new Date(ti.getStartInterval() * 1000L);
		String minTime = timeFormat.format(dt);
		dt = new Date(ti.getEndInterval() * 1000L);

		String maxTime = timeFormat.format(dt);

		buf.append(minTime + " " + maxTime);
		return buf.toString();
	}

	/**
	 * return a formatted string containing the OB id.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		if (obInfo != null) {
			buf.append(" (OB info Id=").append(obInfo.getObId()).append(") ");
		} else {
			buf.append(ob.getObId());
		}

		return buf.toString();
	}

	/**
	 * Get the Observation block unique identifier (proxied)
	 * 
	 * @return Obsblock id number
	 */
	public Integer getObId() {

		Integer obId = null;

		if (obInfo == null) {
			obId = ob.getObId();
		} else {
			obId = obInfo.getObId();
		}
		return obId;

	}

	public boolean equals(Object obj) {
		boolean result = false;

		if (obj != null && (obj instanceof ObDataContainer)) {
			ObDataContainer currentOb = (ObDataContainer) obj;
			// Equality depends only on the OB id, so a container built from an ObsBlock equals one
			// built from its info when the ids match; two null ids are equal.
			result = Objects.equals(this.getObId(), currentOb.getObId());
		}

		return result;
	}

	public int hashCode() {
		return Objects.hashCode(getObId());
	}

	/**
	 * set the wind angular distance in degrees
	 */
	public void setWindDistance(double angularDistance) {
		// Negative distances are rejected because -1 is kept as the marker for no distance set.
		if (angularDistance < 0) {
			throw new IllegalArgumentException("the angular distance must be a positive degree value");
		}

		windDegreeDistance = angularDistance;
	}

	/**
	 * clear the assigned wind degree distance
	 */
	public void clearWindDistance() {
		windDegreeDistance = INVALID_WIND_DIST;
	}

	/**
	 * get the wind angular distance in degrees. Angular distance is valid only for one single
	 * scheduling session, and it is held only by policies that require it.
	 */
	public double getWindDistance() {
		return windDegreeDistance;
	}

	/**
	 * @return the Parent node in the scheduling hierarchy.
	 */
	public SchedNode getParent() {
		SchedNode parent = null;

		if (obInfo != null) {
			parent = obInfo.getParent();

		}

		return parent;
	}

	public boolean isFirstTL() {

		boolean tl = false;
		if (obInfo != null) {
			tl = obInfo.isFirstTL();

		}
		return tl;
	}

	/**
	 * Get the execution time for an observation block
	 * 
	 * @return 0 if not available, otherwise returns the execution value in seconds.
	 */
	public int getExecutionTime() {

		Integer value = null;
		if (obInfo != null) {
			value = obInfo.getExecutionTime();
		} else {
			value = ob.getExecutionTime();
		}
		// A missing execution time is reported as zero seconds.
		if (value == null) {
			value = 0;
		}
		return value;
	}

	/**
	 * get the observation block name
	 * 
	 * @return a string containing the observation block name
	 */
	public String getItemName() {
		String value = null;
		if (obInfo != null) {
			value = obInfo.getItemName();
		} else {
			value = ob.getItemName();
		}
		return value;
	}

	/**
	 * Get the fraction lunar illumination associated to this observation.
	 * 
	 * @return -1 if not available
	 */
	public float getFractionalLunarIllumination() {
		// The -1 marker stays when the ObsBlock has no constraint set.
		float value = -1;

		if (obInfo != null) {
			value = obInfo.getFractionalLunarIllumination();
		} else {
			if (ob.getConstraintSet()!=null)
			value = ob.getConstraintSet().getFli();
		}

		return value;
	}

	/**
	 * time stamp associated to the SB creation
	 * 
	 * @return
	 */
	public long getCreationDate() {
		long value = 0;
		if (obInfo != null) {
			value = obInfo.getCreationDate();
		} else {
			value = ob.getCreationDate();
		}
		return value;
	}

	/**
	 * Get the airmass for an observation. Airmass value belongs to the interval [1.0,3.0]
	 * 
	 * @return -1 if not available
	 */
	public float getAirmass() {
		float value = -1;

		if (obInfo != null) {
			value = obInfo.getAirmass();
		} else {
		if (ob.getConstraintSet()!=null) 
			value = ob.getConstraintSet().getAirmass();
		}
		return value;
	}

	/**
	 * get the declination as stored in the info table
	 * 
	 * @return declination in mas
	 */
	public long getDec() {
		long value = 0;
		if (obInfo != null) {
			value = obInfo.getDec();
		} else {
			if (ob.getTargetPackage()!=null)
			value = ob.getTargetPackage().getDec();
		}
		return value;
	}

	public double getDiffDec() {
		double value = 0;
		if (obInfo != null) {
			value = obInfo.getDiffDec();
		} else {
			if (ob.getTargetPackage()!=null)
			value = ob.getTargetPackage().getDiffdec();
		}
		return value;
	}

	public double getDiffRA() {
		double value = 0;
		if (obInfo != null) {
			value = obInfo.getDiffRA();
		} else {
			if (ob.getTargetPackage()!=null)
			value = ob.getTargetPackage().getDiffra();
		}
		return value;
	}

	/**
	 * @return Angular distance in Degrees [0, 180] between moon's center and observed field's
	 *         center.
	 */
	public int getMoonAngularDistance() {
		int value = 0;
		if (obInfo != null) {
			value = obInfo.getMoonAngularDistance();
		} else {
			if (ob.getConstraintSet()!=null) 
			value = ob.getConstraintSet().getMoonDistance();
		}
		return value;
	}

	public double getPropDec() {
		double value = 0;
		if (obInfo != null) {
			value = obInfo.getPropDec();
		} else {
			if (ob.getTargetPackage()!=null)
			value = ob.getTargetPackage().getPropdec();
		}
		return value;
	}

	public double getPropRA() {
		double value = 0;
		if (obInfo != null) {
			value = obInfo.getPropRA();
		} else {
			if (ob.getTargetPackage()!=null)
			value = ob.getTargetPackage().getPropra();
		}
		return value;
	}

	/**
	 * Get a ObsBlock parameter with the supplied name. All templates are checked. Be careful if the
	 * parameter belongs to more than one template
	 * 
	 * @param paramName the parameter name
	 * @return an empty list if the parameter is not found, else the values associated to the
	 *         parameter
	 */
	public List<String> getParameterValue(String paramName) {

		List<String> valuelist = new ArrayList<String>();
		if (obInfo != null) {
			Collection<List<ParamKeyValues>> paramList = obInfo.getTemplateMap().values();
			// looks for the parameter for all templates. It is better to have a template group parameter
			for (List<ParamKeyValues> paramKeyValues : paramList) {
				for (ParamKeyValues paramKeyValue : paramKeyValues) {
					if (paramName.equals(paramKeyValue.getParameter())) {
						valuelist.add(paramKeyValue.getValue());
					}
				}
			}
		} else {
			if (ob.getObsDescription()!=null) {
			  List<Template> templateSignatures = ob.getObsDescription().getTemplateSignatures();
			  for (Template template : templateSignatures) {
				List<TemplateParameter> parameters = template.getParameters();
				for (TemplateParameter templateParameter : parameters) {
					// Only the first matching parameter in each template is taken, while the info
					// branch above collects every match.
					if (templateParameter.getItemName().equals(paramName)) {
						valuelist.add(templateParameter.getValue());
						break;
					}
				}
			}
		  }
		}
		return valuelist;
	}
	
	/**
	 * Returns a list of ParamKeyValues.
	 * Only requested parameters are saved into these object for returning
	 * @param templateParamMap map of templates with a list of parameter names for each template
	 * @return list of Parameter Name/Value
	 */
	public List<ParamKeyValues> getParameterValueList(Map<String,List<String>>templateParamMap) {

		List<ParamKeyValues> valuelist = new ArrayList<ParamKeyValues>();
		if (obInfo != null) {
			Collection<String> templateList=templateParamMap.keySet();
			// check only parameter list for the selected templates
			for (String template : templateList) {
				List<String> paramNameList=templateParamMap.get(template);
				List<ParamKeyValues> paramList = obInfo.getParamList(template);
				// save requested parameter for templates
				for (ParamKeyValues paramNameValue : paramList) {
					// save into list only the requested parameters
					if ((paramNameList!=null) && paramNameList.contains(paramNameValue.getParameter())) {
						valuelist.add(paramNameValue);
					}
				}
			}
		} else {
			if (ob.getObsDescription()!=null) {
				List<Template> templateSignatures = ob.getObsDescription().getTemplateSignatures();
				
				for (Template templ : templateSignatures) {
					List<String> paramList = templateParamMap.get(templ.getItemName());
					List<TemplateParameter> parameters = templ.getParameters();
					for (TemplateParameter templateParameter : parameters) {
						System.out.println(templateParameter);
						// Only the first requested parameter found in each template is added,
						// whereas the info branch above keeps every requested parameter.
						if ((paramList!=null) && paramList.contains(templateParameter.getItemName())) {
							ParamKeyValues paramNameVal=new ParamKeyValues(ob.getObId(), templ.getItemName(), templateParameter.getItemName(), templateParameter.getValue());
							valuelist.add(paramNameVal);
							break;
						}
					}
				}
			}
		}
		return valuelist;
	}


	/**
	 * get instrument name
	 * 
	 * @return a string, could be empty if instrument entry is null
	 */
	public String getInstrument() {
		String instrument = "";

		if (obInfo != null) {
			instrument = obInfo.getInstrument();
		} else {
			if (ob.getObsDescription() != null) {
				instrument = ob.getObsDescription().getInstrument();
			}
		}
		return instrument;
	}

	/**
	 * Get the Right Ascension in milli-arcsec as stored in the SDB database.
	 * 
	 * @return the proxied right ascension retrieved either from ObsBlockInfo or directly from
	 *         ObsBlock entity.
	 */
	public int getRaMilliarcSec() {

		// ra is read only once, later calls reuse the stored value
		if (dbRa < 0) {
			if (obInfo != null) {
				dbRa = obInfo.getRa();
			} else {
				if (ob.getTargetPackage() != null) {
					dbRa = ob.getTargetPackage().getRa();
				} else {
					dbRa = 0;
				}
			}
		}
		return dbRa;
	}

	/**
	 * Get the Right Ascension in HH:MM:SS format. Conversion is carried out at first attempt. Other
	 * times, the calculated value is reused.
	 * 
	 * @return HH:MM:SS.SSS format
	 */
	public String getRaHHMMSS() {
		if (raHHMMSS == null) {
			int raMilliarcSec = getRaMilliarcSec();
			raHHMMSS = Convert.milliarcsecToHHMMSS(raMilliarcSec);
		}
		return raHHMMSS;
	}

	/**
	 * Get the Right Ascension in radians. Conversion is carried out at first attempt, next times the
	 * calculated value is reused.
	 * 
	 * @return radians value
	 */

	public double getRaRadians() {

		// A value of zero radians is reused, but the negative sentinel makes the conversion run
		// again each call until a non-negative result is stored.
		if (raRadians < 0) {
			int raMilliarcSec = getRaMilliarcSec();
			raRadians = Convert.milliarcsecsToRadians(raMilliarcSec);
		}
		return raRadians;
	}

	/**
	 * get the user defined priority
	 * 
	 * @return SchedNode.USER_PRIORITY_DEF if not available, otherwise the user priority
	 */
	public int getUserPriority() {
		int value = SchedNode.USER_PRIORITY_DEF;
		if (obInfo != null) {
			value = obInfo.getUserPriority();
		}
		return value;
	}

	/**
	 * Get the type as defined by the ObsBlock entity.
	 * 
	 * @return the Type value
	 */
	public ObsBlock.Type getType() {

		ObsBlock.Type value = null;
		if (obInfo != null) {
			value = obInfo.getType();
		} else {
			value = ob.getType();
		}
		return value;
	}

	/**
	 * Get the requested seeing value as a double.
	 * 
	 * @return the requested seeing value
	 */
	public double getRequestedSeeing() {

		double value = -1;

		if (obInfo != null) {
			value = obInfo.getSeeing();
		} else {
			if (ob.getConstraintSet()!=null)
			value = ob.getConstraintSet().getSeeing();
		}
		return value;
	}
	
	public String getSkyTransparency() {
		String value = null;
		if (obInfo != null) {
			value = obInfo.getSkyTransparency();
		} else {
			if (ob.getConstraintSet()!=null)
			value = ob.getConstraintSet().getSkyTransparency();
		}
		return value;
	}

	public int getTwilight() {

		int value = 0;
		if (obInfo != null) {
			value = obInfo.getTwilight();
		} else {
			if (ob.getConstraintSet()!=null)
			value = ob.getConstraintSet().getTwilight();
		}
		return value;
	}

	/**
	 * Get the number of repeats for an observation block.
	 * 
	 * @return -1 if not available
	 */
	public long getRepeats() {
		long value = -1;
		if (obInfo != null) {
			value = obInfo.getRepeats();
		} else {
			value = ob.getRepeats();
		}
		return value;
	}

	/**
	 * Get the Strehl Ratio measurement for an observation block.
	 * 
	 * @return -1 if not available
	 */
	public float getStrehlRatio() {

		float value = -1;
		if (obInfo != null) {
			value = obInfo.getStrehlRatio();
		} else {
			if (ob.getConstraintSet()!=null)
			value = ob.getConstraintSet().getStrehlRatio();
		}
		return value;
	}

	/**
	 * Status for this Observation block
	 * 
	 * @return the status
	 */
	public OBStatus.Status getStatus() {
		OBStatus.Status value = null;
		if (obInfo != null) {
			value = obInfo.getStatus();
		} else {
			value = ob.getStatus();
		}

		return value;
	}

	/**
	 * Get the group rank class
	 * 
	 * @return an empty string if not defined, else group rank or SD originating the value
	 */
	public String getRankClass() {

		String rankClass = "";
		if (obInfo != null) {
			SchedRep sched = obInfo.getSched();
			if (sched != null) {
				rankClass = obInfo.getSched().getRankClass();
				if (rankClass == null) {
					rankClass = "";
				}
			}
		}
		return rankClass;
	}

	/**
	 * get the push pull factor for a OB.
	 * 
	 * @return an integer (0 as default) configured by the PI. It is encoded in the SB information
	 */
	public int getPushPullFactor() {

		int pushPullFactor = 0;
		if (obInfo != null) {
			SchedRep sched = obInfo.getSched();
			if (sched != null) {
				pushPullFactor = obInfo.getSched().getPushPullFactor();
			}
		}
		return pushPullFactor;
	}

	/**
	 * get ProgId associated to this OB
	 * 
	 * @return an empty string if not defined, else the proposal id
	 */
	public String getProgid() {

		String value = "";
		if (obInfo != null) {
			SchedRep sched = obInfo.getSched();
			if (sched != null) {
				value = obInfo.getSched().getProgid();
				if (value == null) {
					value = "";
				}
			}
		}
		return value;
	}

	/**
	 * Check if this OB is associated with a large proposal
	 * 
	 * @return
	 */
	public boolean getLarge() {
		return isLarge;
	}

	/**
	 * Get the maximum allowed contribution for the group.
	 * 
	 * @return 0 as default value, or a positive value
	 */
	public Integer getGroupScoreMax() {

		Integer scoreMax = 0;
		if (obInfo != null) {
			scoreMax = obInfo.getGroupScoreMax();
		}
		return scoreMax;
	}

	/**
	 * get the group score final value.
	 * 
	 * @return the score contributed by the group, depending also on the number of OBs contributing to
	 *         this group
	 */
	public double getGroupScore() {
		// The boxed score is unboxed here, so a null group score from the info entity raises a
		// NullPointerException.
		Float score = 0F;
		if (obInfo != null) {
			score = obInfo.getGroupScore();
		}
		return score.floatValue();
	}

	/**
	 * get the group score contribution for this OB
	 * 
	 * @return the OB score factor contributing to the parent group
	 */
	public double getGroupContribution() {
		// The boxed contribution is unboxed here, so a null contribution from the info entity
		// raises a NullPointerException.
		Integer contribution = 0;
		if (obInfo != null) {
			contribution = obInfo.getContribution();
		}
		return contribution.intValue();
	}

	/**
	 * get the rank property factor value stored for a factor type
	 * 
	 * @param key
	 * @return null if the supplied value doesn't belong to the factor map
	 */
	public String getRankProperty(String key) {
		return rankPropertyMap.get(key);
	}

	/**
	 * Set the value of a scoring property
	 * 
	 * @param key
	 * @param value
	 */
	public void setRankProperty(String key, String value) {
		rankPropertyMap.put(key, value);
	}

	public int getPeriod() {

		int period = 0;
		if (obInfo != null) {
			SchedRep sched = obInfo.getSched();
			if (sched != null) {
				period = sched.getPeriod();
			}
		}
		return period;
	}

	/**
	 * get the observation mode associated with this OB
	 * 
	 * @return empty string if not available, or the obsmod best matching Observation MODE enumerator.
	 *         Return enumerator is store as a string.
	 */
	public String getObsMode() {
		String obsMode = "";
		if (obInfo != null) {
			SchedRep sched = obInfo.getSched();
			if (sched != null) {
				// String.valueOf turns a null observation mode into the text "null", not the empty
				// string.
				obsMode = String.valueOf(sched.getObsMode());
			}
		}

		return obsMode;
	}

	/**
	 * get the telecope associated with this OB
	 * 
	 * @return empty string if not available, or the tel best matching Telescope enumerator. Return
	 *         enumerator is store as a string.
	 */
	public String getTelescope() {

		String telescope = "";
		if (obInfo != null) {
			SchedRep sched = obInfo.getSched();
			if (sched != null) {
				// String.valueOf turns a null telescope into the text "null", not the empty
				// string.
				telescope = String.valueOf(sched.getTel());
			}
		}
		return telescope;
	}

	/**
	 * @param seeing The seeing to set.
	 */
	public void setNormalizedSeeing(double seeing) {
		this.normalisedSeeing = seeing;
	}

	/**
	 * @return Returns the corrected seeing
	 */
	public double getNormalizedSeeing() {

		// Zero means not yet set, so the requested seeing is copied in the first time; a
		// normalised seeing set to exactly 0.0 can never be kept.
		if (normalisedSeeing == 0.0) {
			normalisedSeeing = getRequestedSeeing();
		}
		return normalisedSeeing;

	}

	/**
	 * accumulate messages into calculation report
	 * 
	 * @param string the message to add top report This message is appended to the calculation message
	 *        for this OB
	 */
	public void appendOrangCalcReport(String string, int index) {
		calcReport.append(string);
	}

	/**
	 * Gets the calculation report.
	 * 
	 * @return the ORANG calculation report
	 */
	public String getCalcReport() {
		return calcReport.toString();
	}

	/**
	 * clear OB report
	 */
	public void clearOrangCalcReport() {
		calcReport.setLength(0);
		// Also resets the concatenation info of the ObsBlockInfo, so this must only be called on
		// containers built from an ObsBlockTargetConstraintInfo.
		obInfo.resetConcatenationInfo();
	}

	/**
	 * get all ORANG related information as a string
	 * 
	 * @return string containing key observing information and report messages concatenated during the
	 *         ORANG processing
	 */
	public String getOrangCalcReport() {
		StringBuilder report = new StringBuilder();

		report.append("\nRA | DEC: ");
		report.append(this.getRaHHMMSS());
		report.append(" | ");
		report.append(String.valueOf(Convert.milliarcsecToDDMMSS(this.getDec())));
		report.append(" degrees");

		// Appends the text stored under the derived-properties key, which is the string "null"
		// when that key was never set.
		report.append(this.getRankProperty(RANK_DERIVED_PROPERTIES));
		report.append("\nREQUESTED CONSTRAINTS (1): ");
		report.append("Airmass: ");
		report.append(this.getAirmass());
		report.append(" | Seeing: ");
		report.append(formatter.format(this.getRequestedSeeing()));
		
		report.append(" | Seeing(@600nm): ");
		report.append(formatter.format(this.getNormalizedSeeing()));
		
		report.append(" | Seeing(@600nm,AirmassLimit): ");
		report.append(formatter.format(this.getNormalisedSeeingAtAirmassLimit()));
		
		report.append(" \nREQUESTED CONSTRAINTS (2): FLI: ")
		      .append(this.getFractionalLunarIllumination());
		report.append(" | Sky Transparency: ").append(this.getSkyTransparency());
		report.append(" | Moon Angular Distance: ").append(this.getMoonAngularDistance());
		report.append(" | ATM: ").append(this.getATM());
		// Only a positive PWV is printed; zero or negative values are reported as not defined.
		if (this.getPwv()>0) {
			report.append(" | PWV: ").append(this.getPwv());
		} else {
			report.append(" | PWV not defined. ");
		}
		int executionTime=this.getExecutionTime();
		String execTime="0";
		// Execution time is formatted only when positive; 3725 seconds, for example, goes to
		// Convert.secToHHMMSS, and zero or unknown time prints as "0".
		if (executionTime>0) {
			execTime=Convert.secToHHMMSS(executionTime);
		}
		report.append("\nEXECUTION TIME [hhmmss]: ").append(execTime);
		report.append("\nREPORT: ");
		report.append(this.getCalcReport());

		return report.toString();
	}

	/**
	 * refresh status, modification date of the given ODB or Tellico entity with current data coming
	 * from a entity that potentially has changed. Information is retrieved from both entities
	 * 
	 * @param updatedOb the ObsBlock entity
	 */
	public void refreshObInfo(ObsBlock updatedOb) {

		// update ODB or TellicoService entities
		if (ob != null) {
			ob.setStatus(updatedOb.getStatus());
			ob.setLastModDate(updatedOb.getLastModDate());
			ob.setObsGrade(updatedOb.getObsGrade());
			ob.setStartedTime(updatedOb.getStartedTime());
		} else if (obInfo != null) {
			// update ObsBlockInfo entity
			obInfo.setStatus(updatedOb.getStatus());
			OBStatus.Status obStatus = updatedOb.getStatus();
			// An executed OB can no longer open a time link group, so its first-of-time-link mark
			// is cleared.
			if (obStatus.equals(OBStatus.Status.EXECUTED)) {
				obInfo.setFirstTL(false);
			}
		}
	}

	/**
	 * Set the parent node for this Block information element
	 */
	public void setParent(SchedNode parent) {

		if (obInfo != null) {
			obInfo.setParent(parent);
		}
	}

	/**
	 * set the current user priority for an ObInfo
	 * 
	 * @param userPriority set only if ObsBlockInfo is not null; otherwise no action is performed.
	 */
	public void setUserPriority(Integer userPriority) {

		if (obInfo != null) {
			obInfo.setUserPriority(userPriority);
		}
	}

	/**
	 * mark if this observation is the first one of a time link group
	 * 
	 * @param isFirstTimeLink true if this observation is the first one in the sequence
	 */
	public void setFirstTimeLink(Boolean isFirstTimeLink) {
		if (obInfo != null) {
			obInfo.setFirstTL(isFirstTimeLink);
		}
	}

	/**
	 * for each of the concatenation observations, mark them as not observable
	 */
	public void setConcatenationNotObservable() {

		if (obInfo != null) {

			// mark other concatenations as not observable
			List<ObsBlockTargetConstraintInfo> concatenationList = obInfo.getConcatenationList();
			// Every other OB in the concatenation is marked unobservable and records this OB's id
			// as the reason.
			for (ObsBlockTargetConstraintInfo obsBlockTargetConstraintInfo : concatenationList) {
				obsBlockTargetConstraintInfo.setConcObservable(false);
				// save concatenation detailed info into each entry in concatenation list
				obsBlockTargetConstraintInfo.addConcatenationNotObs(obInfo.getObId());
			}
		}
	}

	/**
	 * check if this OB or one of the other OBs in the concatenation set, can not be observed as part
	 * of the group
	 * 
	 * @return true if set is observable
	 */
	public boolean isConcatenationObservable() {

		if (obInfo != null) {
			return obInfo.getConcObservable();
		}
		// Containers without an ObsBlockTargetConstraintInfo are always reported as not observable
		// in a concatenation.
		return false;
	}

	/**
	 * The concatenation set can not be observed since this set of OBs does not fullfill other OBs
	 * previously calculated time constraints.
	 * 
	 * @return the list containing OB concatenations violating debugTimeConstraints
	 */
	public List<Integer> getConcatenationNotObsList() {
		if (obInfo != null) {
			return obInfo.getConcatenationNotObsList();
		}

		return new ArrayList<Integer>();
	}

	/**
	 * Set the time link interval
	 * 
	 * @param absEarliest
	 * @param absLatest
	 * @param earliestAfterPrevious
	 * @param latestAfterPrevious
	 * @param obId
	 */
	public void setTimeLinkInterval(Long absEarliest, Long absLatest, Long earliestAfterPrevious,
			Long latestAfterPrevious, long obId) {
		if (obInfo != null) {
			// Ignored when there is no ObsBlockTargetConstraintInfo, so getTimeLinkInterval then
			// returns null.
			obInfo.setTimeLinkInterval(new TimeLinkInterval(absEarliest, absLatest, earliestAfterPrevious,
					latestAfterPrevious, obId));
		}

	}

	/**
	 * Get the current time link interval associated to this container
	 * @return null if not available, OR TimeLinkInterval instance
	 */
	public TimeLinkInterval getTimeLinkInterval() {
		if (obInfo != null) {
			return obInfo.getTimeLinkInterval();
		}
		return null;
	}

	/**
	 * empty the list of time constraints defined by previous time link ( if it applies)
	 */
	public void resetTimeLinkIntervals() {
		timeLinkIntervals.clear();
	}

	/**
	 * Return the time link id associated to this observation
	 * 
	 * @return -1 if not available, or the id associated to the time link group
	 */
	public int getTimeLinkId() {
		if (obInfo != null) {
			return obInfo.getTimeLinkId();
		}
		return -1;
	}

	/**
	 * check if this OB is a Chilean OB
	 * 
	 * @return true if it is a Chilean OB
	 */
	public boolean getChilean() {
		return isChilean;
	}

	/**
	 * get the baseline keyword defined for this observation
	 * 
	 * @return null if not exists, or list of keywords concatenated in a string, as defined by the
	 *         PIs
	 */
	public String getBaseline() {
		String baseline = "";

		if (obInfo != null) {
			// The empty default applies only without info; the info entity may still return null.
			baseline = obInfo.getBaseline();
		}
		return baseline;
	}

	/**
	 * check if laser is required for this OB execution.
	 * 
	 * @return
	 */
	public boolean isLaserRequired() {
		boolean laserRequired = false;

		if (obInfo != null) {
			laserRequired = obInfo.isLaserRequired();
		}
		return laserRequired;
	}

	/**
	 * get the atmospheric dispersion value defined for this OB
	 * 
	 * @return ATM.DEF_PAR as default value if not defined, otherwise the specific BestMatchEnum value
	 *         directly converted from the string code stored in the database.
	 */
	public ATM getATM() {
		ATM atm = ATM.DEF_PAR;

		if (obInfo != null) {
			// The stored code is mapped by ATM.getObjByCode; DEF_PAR is used only when there is no
			// info entity.
			atm = ATM.getObjByCode(obInfo.getAtm());
		}
		return atm;
	}

	/**
	 * get the precipitable water value as defined in this observation for checking on next nights.
	 * 
	 * @return DEFAULT_PWV as default value if not defined
	 */
	public double getPwv() {
		// The default of 0.1 is used only when there is no ObsBlockInfo; otherwise the stored PWV
		// is unboxed as returned.
		Double pwv = DEFAULT_PWV;
		if (obInfo != null) {
			pwv = obInfo.getPwv();
		}
		return pwv;
	}

	/**
	 * get the mask configurations of this OB
	 * 
	 * @return empty set if no mask defined, otherwise data is retrieved from ObsBlockMaskInfo list.
	 *         The entries in this set are ordered.
	 */
	public Set<ObsBlockMaskInfo> getMasks() {

		// Without info an empty ordered set is returned; with info the entity's own set is
		// returned as is.
		Set<ObsBlockMaskInfo> masks = new TreeSet<ObsBlockMaskInfo>();

		if (obInfo != null) {
			masks = obInfo.getMasks();
		}
		return masks;
	}

	/**
	 * get a flag to mark if an OB has all masks inserted or not. If an OB is not interested on masks
	 * then this function returns as a valid OB.
	 * 
	 * @return
	 */
	public boolean hasAllMasksInserted() {

		// Reads obInfo directly and must only be used on containers built with an
		// ObsBlockTargetConstraintInfo.
		if (obInfo.getInstrument().equals("VIMOS")) {
			// it is a VIMOS observation
			if (obInfo.getMasks().size() == VIMOS_MASK_NUMBER) {
				for (ObsBlockMaskInfo mask : obInfo.getMasks()) {
					if ( !mask.getMaskStatus().equals(Mask.MASK_INSERTED)) {
						return false;
					}
				}
			} // number mask is different from VIMOS_MASK_NUMBER
		} else {
			if (obInfo.getInstrument().equals("FORS2")) {
				// it is a FORS2 observation
				if (obInfo.getMasks().size() == FORS2_MASK_NUMBER) {
					for (ObsBlockMaskInfo mask : obInfo.getMasks()) {
						if ( !mask.getMaskStatus().equals(Mask.MASK_INSERTED)) {
							return false;
						}
					}
				} // number mask is different from FORS2_MASK_NUMBER
			}
		}
		return true;
	}

	/**
	 * checks if this OB has associated some mask definition
	 * 
	 * @return true if it has at least one mask
	 */
	public boolean hasMasks() {
		// Requires a non-null obInfo.
		return (obInfo.getMasks().size() > 0);
	}
	
	/**
	 * get filter default value defined by instrument template for this ob
	 * @return empty List if supplied instrument doesn't have any template default value defined in configuration
	 */
	public List<String> getTemplateDefaultFilterList() {

		List<String> tplDefaultFilter = new ArrayList<String>();

		if (obInfo != null) {
			tplDefaultFilter = obInfo.getTemplateDefaultFilterList();
		}
		return tplDefaultFilter;
	}
	
}
