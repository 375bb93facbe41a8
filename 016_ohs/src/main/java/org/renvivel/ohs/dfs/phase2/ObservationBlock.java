package org.renvivel.ohs.dfs.phase2;

import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * An observation block: a calibration block (observation description, run, status) observing a
 * target under a constraint set, within its time intervals, with its acquisition template, finding
 * charts and ephemeris file. Changes of its target and constraint set are reported as changes of
 * the block.
 */
public class ObservationBlock extends CalibrationBlock {

	static final long serialVersionUID = 1L;

	private transient Target target_;

	private transient ConstraintSet constraintSet_;

	private TimeInterval[] timeIntervals_;

	private TemplateSignature templateSignature_;

	private FindingChart[] findingCharts;

	private EphemerisFile ephemerisFile;

	public ObservationBlock() {
	}

	@Override
	public String getType() {
		return "O";
	}

	public void setTarget(Target newValue) {
		if (target_ != null) {
			target_.removePropertyChangeListener(eventRedirector_);
		}
		target_ = newValue;
		if (target_ != null) {
			target_.addPropertyChangeListener(eventRedirector_);
		}
		firePropertyChangeEvent();
	}

	public Target getTarget() {
		return target_;
	}

	public void setConstraintSet(ConstraintSet newValue) {
		if (constraintSet_ != null) {
			constraintSet_.removePropertyChangeListener(eventRedirector_);
		}
		constraintSet_ = newValue;
		if (constraintSet_ != null) {
			constraintSet_.addPropertyChangeListener(eventRedirector_);
		}
		firePropertyChangeEvent();
	}

	public ConstraintSet getConstraintSet() {
		return constraintSet_;
	}

	public void setTimeIntervals(TimeInterval[] newValue) {
		timeIntervals_ = newValue;
		firePropertyChangeEvent();
	}

	/** @return the block's time intervals, an empty array when none are set */
	public TimeInterval[] getTimeIntervals() {
		if (timeIntervals_ == null) {
			return new TimeInterval[0];
		}
		return timeIntervals_;
	}

	public void setTemplateSignature(TemplateSignature newValue) {
		templateSignature_ = newValue;
		firePropertyChangeEvent(templateEvent_);
	}

	public TemplateSignature getTemplateSignature() {
		return templateSignature_;
	}

	/** @return the block's finding charts, an empty array when none are set */
	public FindingChart[] getFindingCharts() {
		if (findingCharts == null) {
			return new FindingChart[0];
		}
		return findingCharts;
	}

	public void setFindingCharts(FindingChart[] findingCharts) {
		this.findingCharts = findingCharts;
		firePropertyChangeEvent(findingChartEvent);
	}

	public boolean hasFindingChartName(String filename) {
		for (FindingChart fc : getFindingCharts()) {
			if (fc.getFcName().equals(filename)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasFindingChartChecksum(long checksum) {
		for (FindingChart fc : getFindingCharts()) {
			if (fc.getCheckSum() == checksum) {
				return true;
			}
		}
		return false;
	}

	public EphemerisFile getEphemerisFile() {
		return ephemerisFile;
	}

	public void setEphemerisFile(EphemerisFile file) {
		ephemerisFile = file;
		firePropertyChangeEvent();
	}

	public static String getDisplayName() {
		return "ObsBlock";
	}

	public static String getSuffix() {
		return "ob";
	}

	@Override
	public Object accept(BusinessVisitor visitor, Object arg) {
		return visitor.visit(this, arg);
	}
}
