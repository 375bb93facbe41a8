/*
 * Holds an observation block being edited in the GUI, together with instrument data loaded for it:
 * the allowed template types, the template names for each type, the instrument constraints and the
 * comment settings. init loads this state through the instrument service, so setInstServ must be
 * called first. After that, the setters write straight into the block, its target package and its
 * constraint set. Templates and time intervals are kept as separate edited copies, and
 * updateTimeIntervals numbers the edited intervals back against the block. The most recently
 * initialised block is also kept in a static field shared by all instances.
 */
package org.renvivel.ohs.gui.obsblock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.TemplateSignature;

public class ObsBlockDocument {

	private ObsBlock obsBlock;

	private String[] templateTypes;
	private Hashtable<String, String[]> templateNames;
	private InstrumentConstraintConfig[] instrumentConstraints;
	private boolean calibBlock;
	private InstrumentService instServ;
	private ObsBlockService obsBlockService;
	/**
	 * Shared by every instance: init overwrites it, resetObsBlockLatest sets it back to null, and
	 * getObsBlockLatest returns it whichever document set it.
	 */
	private static ObsBlock obLatest = null;
	/**
	 * Working copies of the acquisition and non-acquisition templates. setAcqTemplate and
	 * setEditedScienceTemplates replace them without touching the block's observation description.
	 */
	private TemplateSignature editedAcqTemplate;
	private TemplateSignature[] editedTemplates;
	/**
	 * Cloned, start-sorted copies of the block's time intervals, filled by setEditedTimeIntervals
	 * and setEditedSidTimeIntervals. Their indexes stay null until updateTimeIntervals numbers
	 * them.
	 */
	private List<TimeInterval> editedTimeIntervals = new ArrayList<TimeInterval>();
	private List<TimeInterval> editedSidTimeIntervals = new ArrayList<TimeInterval>();

	private OBMainModel obMainModel;
	private boolean editable;
	private boolean modified;
	private boolean hasInstrumentComments;
	private String labelInstrumentComments;

	/**
	 * Orders intervals by ascending start, reducing the difference to its sign. For example,
	 * starts 500 and 200 give a diff of 300 and return 1. Equal starts keep their input order
	 * because Collections.sort is stable.
	 */
	private Comparator<TimeInterval> timeIntervalComparator = new Comparator<TimeInterval>() {
		public int compare(TimeInterval o1, TimeInterval o2) {
			long diff = (o1.getStartInterval() - o2.getStartInterval());
			if (diff < 0) {
				return -1;
			}
			if (diff > 0) {
				return 1;
			}
			return 0;
		}
	};
	/**
	 * Set by setTimeIntervalsModified and setSidTimeIntervalsModified, and reset to false by init
	 * and by updateTimeIntervals.
	 */
	private boolean timeIntervalsModified;
	private boolean sidTimeIntervalsModified;
	private List<Baseline> baselines;

	/**
	 * Keyed by baseline name. A later baseline with the same name replaces an earlier one, and
	 * setCSBaseline adds the names it saves.
	 */
	private Map<String, Baseline> baselinesMap;
	private static final Logger LOG = Logger.getLogger(ObsBlockDocument.class);

	/**
	 * Initialises this document from the given observation block.
	 * 
	 * @throws ServiceException if no instrument package is found for the OB's instrument and version
	 */
	public void init(boolean editable, ObsBlock obsBlock, List<Baseline> baselines) throws ServiceException {
		// The block and the static latest reference are assigned before the instrument check, so
		// both stay set even when init throws.
		this.obsBlock = obsBlock;
		obLatest = obsBlock;
		calibBlock = this.obsBlock.getType() == ObsBlock.Type.CAL_BLK;
		this.editable = editable;

		// Template conversion uses instServ, so it must be set before init. A single template that
		// fails to convert is logged and skipped rather than thrown.
		editedTemplates = getTemplateSignaturesFromOB(false);
		editedAcqTemplate = instServ.getAcqTemplate(obsBlock);

		this.baselines = baselines;

		// for lookup of selected baseline by name
		initBaselinesMap(baselines);

		// init data related to instrument model
		float version = this.obsBlock.getObsDescription().getIpversion();
		String instrName = this.obsBlock.getObsDescription().getInstrument();
		Instrument instrument = instServ.getInstrument(instrName, version);

		// A missing instrument package aborts init here. By then templates and baselines are
		// already loaded, but template types, constraints and time intervals are not yet set.
		if (instrument == null) {
			throw new ServiceException("No instrument package found. Instrument: " + instrName + " Version: " + version);
		}
		// Calibration blocks may receive a different set of allowed types. Each type is then
		// mapped to the instrument's template names for it.
		templateTypes = instServ.getAllowedTemplateTypes(calibBlock);
		templateNames = new Hashtable<String, String[]>();

		for (String type : templateTypes) {
			String[] templates = instrument.getTemplateNames(type);
			templateNames.put(type, templates);
		}
		instrumentConstraints = instServ.instrumentConstraints(instrName, version);
		modified = false;
		hasInstrumentComments = instrument.hasInstComments();
		labelInstrumentComments = instrument.getLabelInstComment();

		// Editing copies are taken last, and both flags are then cleared, so a freshly loaded
		// document reports no interval changes.
		setEditedTimeIntervals(this.obsBlock.getListTimeIntervals());
		setEditedSidTimeIntervals(this.obsBlock.getListSTTimeIntervals());
		timeIntervalsModified = false;
		sidTimeIntervalsModified = false;
	}

	/**
	 * Populates a map of names to baseline object so we can look up baselines by name.
	 */
	private void initBaselinesMap(List<Baseline> baselines) {
		baselinesMap = new HashMap<>();
		// A null list throws here. With duplicate names, the last entry wins.
		for (Baseline baseline : baselines) {
			baselinesMap.put(baseline.getBaselineName(), baseline);
		}
	}

	/**
	 * Return a hashtable with key = template type like "acquisition" and values
	 * the template names of that type.
	 */
	public Hashtable<String, String[]> getTemplateNames() {
		return templateNames;
	}

	public void setTemplateNames(Hashtable<String, String[]> templateNames) {
		this.templateNames = templateNames;
	}

	/**
	 * return an array of template types like "acquisition"
	 */
	public String[] getTemplateTypes() {
		return templateTypes;
	}

	public void setTemplateTypes(String[] templateTypes) {
		this.templateTypes = templateTypes;
	}

	public void setOBName(String name) {
		obsBlock.setItemName(name);
	}

	public void setOBStatus(OBStatus.Status status) {
		obsBlock.setStatus(status);
	}

	public void setOBExecutionTime(Integer execTime) {
		obsBlock.setExecutionTime(execTime);
	}

	public void setOBUserPriority(Integer p) {
		throw new RuntimeException("uncomment me in setOBUserPriority()");
	}

	public void setOBUserComments(String comments) {
		obsBlock.setUserComments(comments);
	}

	public void setOBInstrumentComments(String comments) {
		obsBlock.setInstComments(comments);
	}

	/**
	 * Target and constraint setters do nothing for calibration blocks, so their target package and
	 * constraint set are never touched through this document.
	 */
	public void setTargetName(String name) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setItemName(name);
	}

	public void setTargetRA(Integer ra) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setRa(ra);
	}

	public void setTargetDeclination(Integer dec) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setDec(dec);
	}

	public void setTargetEpoch(Double epoch) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setEpoch(epoch);
	}

	public void setTargetEquinox(String equinox) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setEquinox(equinox);
	}

	public void setTargetProperDeclination(Double propDec) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setPropdec(propDec);
	}

	public void setTargetPropRA(Double propRA) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setPropra(propRA);
	}

	public void setTargetDiffDec(Double diffDec) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setDiffdec(diffDec);
	}

	public void setTargetDiffRA(Double diffRA) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setDiffra(diffRA);
	}

	public void setTargetClass(String cls) {
		if (!calibBlock)
			obsBlock.getTargetPackage().setObjClass(cls);
	}

	public void setCSName(String name) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setItemName(name);
	}

	public void setCSSkyTransparency(String skyTransp) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setSkyTransparency(skyTransp);
	}

	public void setCSSeeing(Float seeing) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setSeeing(seeing);
	}

	public void setCSStrehlRatio(Float strehl) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setStrehlRatio(strehl);
	}

	/**
	 * Sets the baseline of the constraint set by name. A name not yet known
	 * is saved as a new baseline and remembered for later lookups.
	 */
	public void setCSBaseline(String baselineName) {
		// A failed save is printed and swallowed: the name is not added to the map, and the
		// constraint set keeps its previous baseline. setObsBlockService must have been called
		// before an unknown name arrives.
		if (!calibBlock) {
			try {
				Baseline baseline = baselinesMap.get(baselineName);
				if (baseline == null) {
					baseline = new Baseline();
					baseline.setBaselineName(baselineName);
					obsBlockService.saveBaseline(baseline);
					baselinesMap.put(baselineName, baseline);
				}
				obsBlock.getConstraintSet().setBaseline(baseline);
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
	}

	public void setCSAirmass(Float airmass) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setAirmass(airmass);
	}

	public void setCSFractionalLunarIllumination(Float fli) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setFli(fli);
	}

	public void setCSMoonAngularDistance(Integer moonDistance) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setMoonDistance(moonDistance);
	}

	public void setCSTwilight(Integer twilight) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setTwilight(twilight);
	}

	public void setCSWatervapour(Float watervapour) {
		// For a non-calibration block, floatValue unboxes the argument, so null throws here,
		// whereas the other setters pass the boxed value on.
		if (!calibBlock)
			obsBlock.getConstraintSet().setWatervapour(watervapour.floatValue());
	}

	public void setCSAtm(String atm) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setAtm(atm);
	}

	public void setCSContrast(Float contrast) {
		if (!calibBlock)
			obsBlock.getConstraintSet().setContrast(contrast);
	}

	public void setODName(String name) {
		obsBlock.getObsDescription().setItemName(name);
	}

	/**
	 * Numbers the edited intervals with one running index, ordinary intervals first, and binds
	 * each to the block. With two ordinary and three sidereal intervals, the indexes are 0 and 1,
	 * then 2, 3 and 4. It then empties the block's own time interval list and clears both modified
	 * flags. Calibration blocks are left untouched.
	 */
	public synchronized void updateTimeIntervals() {
		if (!calibBlock) {
			int j = 0;

			for (int i = 0; i < editedTimeIntervals.size(); i++) {
				TimeInterval nextInterval = editedTimeIntervals.get(i);
				nextInterval.setObsBlock(obsBlock);
				nextInterval.setTiIndex(j);
				j++;
			}

			for (int i = 0; i < editedSidTimeIntervals.size(); i++) {
				TimeInterval nextInterval = editedSidTimeIntervals.get(i);
				nextInterval.setObsBlock(obsBlock);
				nextInterval.setTiIndex(j);
				j++;
			}
			obsBlock.getTimeIntervals().clear();
			timeIntervalsModified = false;
			sidTimeIntervalsModified = false;
		}
	}

	public InstrumentConstraintConfig[] getInstrumentConstraints() {
		return instrumentConstraints;
	}

	public boolean isCalibBlock() {
		return calibBlock;
	}

	public Integer getObId() {
		return obsBlock.getObId();
	}

	private ObsDescription getObsDescription() {
		return obsBlock.getObsDescription();
	}

	public Integer getExecutionTime() {
		return obsBlock.getExecutionTime();
	}

	public String getUserComments() {
		return obsBlock.getUserComments();
	}

	public String getInstComments() {
		return obsBlock.getInstComments();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setAcqTemplate(TemplateSignature ts) {
		editedAcqTemplate = ts;
	}

	public TemplateSignature[] getAllTemplateSignaturesFromOB() {
		return getTemplateSignaturesFromOB(true);
	}

	public TemplateSignature[] getTemplateSignaturesFromOB() {
		return getTemplateSignaturesFromOB(false);
	}

	/**
	 * Null entries are skipped, and a template whose conversion fails is logged and left out, so
	 * the result can be shorter than the description's list. Acquisition templates are recognised
	 * by their type name, ignoring case, and dropped unless requested.
	 */
	private TemplateSignature[] getTemplateSignaturesFromOB(boolean includeAcquisitionTemplate) {
		List<Template> temps = obsBlock.getObsDescription().getTemplateSignatures();

		List<TemplateSignature> res = new ArrayList<TemplateSignature>(temps.size());
		String instrName = this.getObsDescription().getInstrument();
		Float version = this.getObsDescription().getIpversion();
		for (int i = 0; i < temps.size(); i++) {
			try {
				if (temps.get(i) != null) {
					TemplateSignature ts = instServ.convert(temps.get(i), instrName, version);
					if (includeAcquisitionTemplate || !ts.getTemplateType().equalsIgnoreCase("acquisition")) {
						res.add(ts);
					}
				}
			} catch (ServiceException e) {
				LOG.error(e, e);
			}
		}
		TemplateSignature[] results = new TemplateSignature[res.size()];
		return res.toArray(results);
	}

	public String getInstrument() {
		return getObsDescription().getInstrument();
	}

	/**
	 * returns the instrument package version of the observation description
	 */
	public float getIpversion() {
		return getObsDescription().getIpversion();
	}

	public String getObsDescriptionName() {
		return getObsDescription().getItemName();
	}

	/**
	 * return the OB name
	 */
	public String getObsBlockName() {
		return obsBlock.getItemName();
	}

	public ObsBlock getObsBlock() {
		return obsBlock;
	}

	public static ObsBlock getObsBlockLatest() {
		return obLatest;
	}

	/**
	 * These read the block itself, not the edited interval copies held by this document.
	 */
	public TimeInterval[] getTimeIntervals() {
		return getObsBlock().getTimeIntervalsArray();
	}

	public TimeInterval[] getSTTimeIntervals() {
		return getObsBlock().getSTTimeIntervals();
	}

	public TemplateSignature getAcqEditedTemplate() {
		return editedAcqTemplate;
	}

	/**
	 * Rebuilds the acquisition template from the block on each call. A service failure is logged
	 * and yields null, unlike init, where it propagates.
	 */
	public TemplateSignature getAcqTemplateFromOB() {
		try {
			return instServ.getAcqTemplate(obsBlock);
		} catch (ServiceException e) {
			LOG.error(e, e);
			return null;
		}
	}

	public List<TimeInterval> getEditedTimeIntervals() {
		return editedTimeIntervals;
	}

	public List<TimeInterval> getEditedSidTimeIntervals() {
		return editedSidTimeIntervals;
	}

	public TemplateSignature[] getEditedScienceTemplates() {
		return editedTemplates;
	}

	public void setEditedScienceTemplates(TemplateSignature[] templates) {
		this.editedTemplates = templates;
	}

	public TargetPackage getTargetPackage() {
		return obsBlock.getTargetPackage();
	}

	public ConstraintSet getConstraintSet() {
		return obsBlock.getConstraintSet();
	}

	public InstrumentService getInstServ() {
		return instServ;
	}

	public void setInstServ(InstrumentService instServ) {
		this.instServ = instServ;
	}

	public void onChangesFinished() {
		if (LOG.isDebugEnabled())
			LOG.debug("-> onChangesFinished");
		// Requires setModel to have been called, since publishing is delegated wholly to the
		// model.
		obMainModel.publish();
		if (LOG.isDebugEnabled())
			LOG.debug("<- onChangesFinished");
	}

	public void setExecutionTime(Integer executionTime) {
		if (LOG.isDebugEnabled())
			LOG.debug("-> setExecutionTime(" + executionTime + ")");
		if (LOG.isDebugEnabled())
			LOG.debug("<- setExecutionTime");
	}

	public void setModel(OBMainModel obMainModel) {
		this.obMainModel = obMainModel;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * The modified flag is set only through this method and reset by init. The field setters above
	 * leave it unchanged.
	 */
	public void markModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * The edited list holds clones rather than the block's own interval objects, with indexes
	 * nulled and sorted by start. An empty input leaves the list empty, while a null input throws
	 * after the old contents are already cleared.
	 */
	public synchronized void setEditedTimeIntervals(List<TimeInterval> values) {
		// clone values
		editedTimeIntervals.clear();
		for (TimeInterval timeInterval : values) {
			TimeInterval ti = (TimeInterval) timeInterval.clone();
			ti.setTiIndex(null);
			editedTimeIntervals.add(ti);
		}
		Collections.sort(editedTimeIntervals, timeIntervalComparator);
	}

	/**
	 * Same procedure as for ordinary intervals, applied to the sidereal list, which
	 * updateTimeIntervals numbers after the ordinary ones.
	 */
	public synchronized void setEditedSidTimeIntervals(List<TimeInterval> values) {
		editedSidTimeIntervals.clear();
		for (TimeInterval timeInterval : values) {
			TimeInterval ti = (TimeInterval) timeInterval.clone();
			ti.setTiIndex(null);
			editedSidTimeIntervals.add(ti);
		}
		Collections.sort(editedSidTimeIntervals, timeIntervalComparator);
	}

	public synchronized void setTimeIntervalsModified() {
		timeIntervalsModified = true;
	}

	public synchronized boolean isTimeIntervalsModified() {
		return timeIntervalsModified;
	}

	public synchronized boolean isSidTimeIntervalsModified() {
		return sidTimeIntervalsModified;
	}

	public synchronized void setSidTimeIntervalsModified() {
		sidTimeIntervalsModified = true;
	}

	public boolean hasInstrumentComments() {
		return hasInstrumentComments;
	}

	/**
	 * @return List of all Baselines.
	 */
	public List<Baseline> getBaselines() {
		// Returns the list passed to init. Baselines created by setCSBaseline go only into the
		// name map, not into this list.
		return baselines;
	}

	

	public ObsBlockService getObsBlockService() {
   		return obsBlockService;
   }

	public void setObsBlockService(ObsBlockService obsBlockService) {
   		this.obsBlockService = obsBlockService;
   }

	public String getLabelInstrumentComments() {
		return labelInstrumentComments;
	}

	/**
	 * Clears the shared reference for all instances until a later init sets it again.
	 */
	public static void resetObsBlockLatest() {
		obLatest = null;
	}
}
