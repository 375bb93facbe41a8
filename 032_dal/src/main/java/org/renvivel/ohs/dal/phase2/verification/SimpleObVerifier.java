/*
 * Checks an observation block for user-facing problems and returns them as newline-separated text,
 * empty when nothing was found. verifyObsBlock is the entry point: it checks the name, then the
 * observation description and its templates, and for blocks of type OBS_BLOK also the target, the
 * constraint set against the instrument's limits, and each time interval. Each helper returns its
 * own message text, which verifyObsBlock appends in that order to one StringWriter;
 * verifyTimeIntervals is the exception and writes into that writer directly. Instrument lookup and
 * template conversion go through the InstrumentVerificationService, which must be set with
 * setInstrumentService before verifying.
 */
package org.renvivel.ohs.dal.phase2.verification;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.io.StringWriter;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignature;

public class SimpleObVerifier {
	
	private static final Logger LOG = Logger.getLogger(SimpleObVerifier.class);
	
	protected static final int MAX_MILLISECS_RA = 86400000;
	protected static final int MIN_MILLISECS_RA = 0;
	
	protected static final int MAX_MILLISECS_DEC = 324000000;
	protected static final int MIN_MILLISECS_DEC = -324000000;
	
	protected static final float MAX_PROP_RA = 99999.99f;
	protected static final float MIN_PROP_RA = -99999.99f;
	
	protected static final float MAX_PROP_DEC = MAX_PROP_RA;
	protected static final float MIN_PROP_DEC = MIN_PROP_RA;
	
	protected static final float MAX_DIFF_RA = MAX_PROP_RA;
	protected static final float MIN_DIFF_RA = MIN_PROP_RA;
	
	protected static final float MAX_DIFF_DEC = MAX_PROP_RA;
	protected static final float MIN_DIFF_DEC = MIN_PROP_RA;
	
	/**
	 * Minimum character length of the equinox string; verifyTarget rejects shorter values even
	 * when the pattern accepts them, so a value such as "J20" fails.
	 */
	protected static final int MIN_EQUINOX = 4;
	
	// largest time_t value = 2^31 - 1
	private static final long MAX_TIME_T = 2147483647L;
	
	/**
	 * Supplies instruments, the acquisition template and template conversion; the field stays null
	 * until setInstrumentService is called.
	 */
	private InstrumentVerificationService instrumentService;
	
	/**
	 * Problems accumulate instead of stopping at the first one, so the caller gets every message
	 * from one pass; an empty string means the block passed.
	 */
	public String verifyObsBlock(ObsBlock ob) {
		StringWriter writer = new StringWriter();
		String obName = ob.getItemName();
		if (obName == null || obName.trim().length() == 0) {
			writer.append("Name field cannot be blank");
			writer.append("\n ");
		}
		
		if (ob.getObsDescription() == null) {
			writer.append("You have not defined an Observation Description.\n");
		} else {
			writer.append(verifyObsDescription(ob));
		}
		
		// Target, constraint set and time intervals are only checked for OBS_BLOK; other block
		// types stop after the description.
		if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)) {
			if (ob.getTargetPackage() == null ) {
				writer.append("\n Target not defined.");
			} else {
				writer.append(verifyTarget(ob.getTargetPackage()));
			}
			
			if (ob.getConstraintSet() == null) {
				writer.append("\n Constraint Set not defined.");
			} else {
				// The constraint limits depend on the instrument, so it is looked up by the
				// description's name and version; any exception from the lookup or the validators
				// becomes message text, and the time interval check below still runs.
				try {
					String name = ob.getObsDescription().getInstrument();
					Float version = ob.getObsDescription().getIpversion();
					Instrument instr = instrumentService.getInstrument(name, version);
					if (instr == null) {
						writer.append("\n OB: " + ob.getObId() + ". " +
								"Instrument not defined. name:" + name + " version: " + version);
					} else {
						writer.append(verifyConstraintSet(instr, ob.getConstraintSet()));
					}
				} catch (Exception e) {
					writer.append("\nCan't verify the constraint set: "
							+ e.getMessage());
				}
			}
			verifyTimeIntervals(ob, writer);
		}
		return writer.toString();
	}
	
	/**
	 * For OBS_BLOK the acquisition template comes from the service and its failing lines are
	 * listed in full; for the other templates only the number of failing lines is reported. A
	 * verify() line equal to "OK" counts as a pass.
	 */
	private String verifyObsDescription(ObsBlock obsBlock) {
	    StringBuffer sb = new StringBuffer();
		
		ObsDescription obsDescription = obsBlock.getObsDescription();
		
		// Checking for Acquisition Template and verifying it
		List<Template> templates = obsDescription.getTemplateSignatures();
		boolean acqTemplatePresent = false;
		if (obsBlock.getType().equals(ObsBlock.Type.OBS_BLOK)) {
			try {
				TemplateSignature acqTemplate = instrumentService.getAcqTemplate(obsBlock);
				acqTemplatePresent = (acqTemplate != null);
				if (acqTemplatePresent) {
					int numErrs = 0;
					String[] errs = acqTemplate.verify();
					StringBuffer errorList = new StringBuffer();
					for (int k = 0; k < errs.length; k++) {
						if (!errs[k].equals("OK")) {
							numErrs++;
							errorList.append(errs[k]).append("\n");
						}
					}
					if (numErrs > 0) {
						sb.append("\n");
						if (numErrs == 1) {
							sb.append(" There is 1 error");
						} else {
							sb.append(" There are " + numErrs + " errors");
						}
						sb.append(" in the acquisition template.\n");
						sb.append(errorList.toString());
					}
				} else {
					sb.append("\n Acquisition Template not defined.");
				}
				// Without an acquisition template, a list of fewer than two templates is reported
				// as having none.
				if (acqTemplate == null && templates.size() < 2) {
					sb.append("\n There are no Template Signatures in the Observation Description.");
				}
			} catch (ServiceException e) {
				sb.append("\n");
				sb.append(e.getMessage());
				sb.append("\n");
			}
		} else {
			// A block of another type with no templates returns this single message at once and
			// skips the checks below.
			if (templates.size() < 1)
				return "\n There are no Template Signatures in the Observation Description.";
		}
		
		// Checking other Templates
		int numErrs = 0;

		// When the acquisition template is the only entry, nothing else is left to check, so this
		// is also reported as empty.
		if (templates.size() == 0
				|| (acqTemplatePresent && templates.size() == 1)) {
			sb.append("\n There are no Template Signatures in the Observation Description.\n");
		}

		String instr = obsDescription.getInstrument();
		Float version = obsDescription.getIpversion();
		// Starts at index 1, so the first list entry is not converted or counted here; every later
		// entry is converted against the description's instrument and version, and a conversion
		// failure adds its message and moves on to the next template.
		for (int j = 1; j < templates.size(); j++) {
			try {
				TemplateSignature ts = instrumentService.convert(templates.get(j), instr, version);
				String[] errs = ts.verify();
				for (int k = 0; k < errs.length; k++) {
					if (!errs[k].equals("OK")) { 
						numErrs++;
					}					
				}
			} catch (ServiceException e) {
				sb.append("\n");
				sb.append(e.getMessage());
				sb.append("\n");
			}
		}

		// Example: two templates yielding one and two non-OK lines give numErrs 3 and the text
		// "There are 3 errors in the Observation Description."
		if (numErrs > 0) {
			sb.append("\n");
			if (numErrs == 1) {
				sb.append(" There is 1 error");
			} else {
				sb.append(" There are " + numErrs + " errors");
			}
			sb.append(" in the Observation Description.");
		}
		return sb.toString();
	}
	
	/**
	 * Checks the equinox pattern and length, then the coordinate and motion fields, adding one
	 * message per failed check.
	 */
	private String verifyTarget(TargetPackage targetPackage) {
	    final String equiErr =
	    	"The equinox must be at a minimum a\n" +
	    	"four digit whole number with the" +
	    	"optional leading letter B or J.\n" +
	    	"An optional decimal point with a maximum of two digits is also allowed.\n";

	    RE eq_RE = null;
		String eq_pattern =
		"(([BJ])?\\d{0,2}\\d{0,2}(\\.\\d{0,2})?)?";
		
		StringBuffer sb = new StringBuffer();
		
		try {
			eq_RE = new RE(eq_pattern);
		} catch (REException e) {
			LOG.debug("CLASS Target - verify(equinox): Autsch!!!!! " + e.getMessage());
		}
		if (!eq_RE.isMatch(targetPackage.getEquinox()) || targetPackage.getEquinox().length() < MIN_EQUINOX) {
			sb.append(equiErr);
		}

		// The RA is truncated to an int and then divided by 15 with integer division before the
		// range check, so 150 is tested as 10 and 29 as 1.
		if (!Convert.isValidRA(targetPackage.getRa().intValue() / 15)) {
			sb.append("The value of Right Ascension is out of range.\n");
		}

		if (!(Convert.isValidDec(targetPackage.getDec().intValue()))) {
			sb.append("The value of Declination is out of range.\n");
		}

		// These bounds are inclusive: exactly 99999.99 or -99999.99 passes.
		if (targetPackage.getPropra() > MAX_PROP_RA || targetPackage.getPropra() < MIN_PROP_RA ) {
			sb.append("The value of Proper Motion RA is out of range.\n" +
					"It must be between -99999.99 and 99999.99.\n");
		}

		if(targetPackage.getPropdec() > MAX_PROP_DEC || targetPackage.getPropdec() < MIN_PROP_DEC ) {
			sb.append("The value of Proper Motion DEC is out of range.\n" +
					"It must be between 99999.99 and -99999.99.\n");
		}

		if(targetPackage.getDiffra() > MAX_DIFF_RA || targetPackage.getDiffra() < MIN_DIFF_RA) {
			sb.append("The value of Diff RA is out of range.\n" +
					"It must  be between" + "-99999.99" + " and " + "99999.99.\n");
		}

		if(targetPackage.getDiffdec() > MAX_DIFF_DEC || targetPackage.getDiffdec() < MIN_DIFF_DEC) {
			sb.append("The value of Diff DEC is out of range.\n" +
					"It must  be between" + "-99999.99" + "and " + "99999.99.\n");
		}
		return sb.toString();
	}

	/**
	 * Adds one line per failing interval, numbered from 1, so the third interval gives "Time
	 * interval 3 is invalid."; the reason from verifyTimeInterval is not included. A null or empty
	 * list adds nothing.
	 */
	private void verifyTimeIntervals(ObsBlock ob, StringWriter sb) {
		if (ob.getTimeIntervals() != null && ob.getTimeIntervals().size() > 0) {
			for (int i = 0; i < ob.getTimeIntervals().size(); i++) {
				String msg = verifyTimeInterval(ob.getTimeIntervals().get(i));
				if (msg != null && msg.length() > 0) {
					int index = i + 1;
					sb.append("\n Time interval " + index + " is invalid.");
				}
			}
		}
	}

	/**
	 * Returns a reason string, or the empty string when the interval is null or both borders lie
	 * between 0 and MAX_TIME_T with start not after end; a start equal to the end is accepted.
	 */
	private String verifyTimeInterval(TimeInterval timeInterval) {
		// Interval borders check
		if (timeInterval != null) {
			Long startTime = timeInterval.getStartInterval();
			Long endTime = timeInterval.getEndInterval();

			// check start and end time inconsistencies
			if ((startTime < 0) || (endTime < 0) || (startTime > endTime) ) {
				return "Invalid time interval";
			}

			// borders must fit into a 4 byte time_t
			if ((startTime > MAX_TIME_T) || (endTime > MAX_TIME_T)) {
				LOG.debug("CLASS TimeInterval - verify: INTERVAL BORDER(S) OUT OF RANGE");
				LOG.debug("CLASS TimeInterval - verify: startTime = " + startTime);
				LOG.debug("CLASS TimeInterval - verify: endTime = " + endTime);
				return "Interval border(s) out of Range";
			}
		}
		return "";
	}

	/**
	 * Asks the instrument to validate each constraint in a fixed order; a non-null result is taken
	 * as an error message and written on its own line.
	 */
	private String verifyConstraintSet(Instrument instr, ConstraintSet constraintSet) {
		StringBuffer buf = new StringBuffer();
		String res = null;
		
		if ((res = instr.validateAirmass(constraintSet.getAirmass())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateFli(constraintSet.getFli())) != null) {
			buf.append(res+"\n");
		}
		
		// Moon distance and twilight are converted with intValue, so any fractional part is
		// dropped before validation.
		if ((res = instr.validateMoonAngularDistance(constraintSet.getMoonDistance().intValue())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateTwilight(constraintSet.getTwilight().intValue())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateStrehlRatio(constraintSet.getStrehlRatio())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateWatervapour(constraintSet.getWatervapour())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateSeeing(constraintSet.getSeeing())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateSkyTransparency(constraintSet.getSkyTransparency())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateBaseline(constraintSet.getBaseline())) != null) {
			buf.append(res+"\n");
		}
		
		if ((res = instr.validateAtm(constraintSet.getAtm())) != null) {
			buf.append(res+"\n");
		}
		
		return buf.toString();
	}
	

	public void setInstrumentService(
			            InstrumentVerificationService instrumentService) {
		this.instrumentService = instrumentService;
	}
}
