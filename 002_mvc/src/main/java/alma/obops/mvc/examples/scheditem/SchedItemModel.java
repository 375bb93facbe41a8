package alma.obops.mvc.examples.scheditem;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.Model;

/**
 * A Model for scheduling items.
 * This is like a composite model but does not stand as a component
 * within a composite.
 */
public class SchedItemModel extends Model {

	/**
	 * @param p the item
	 */
	public SchedItemModel(SchedItem p) {
		super(p);
	}

	/**
	 * This might be slow, in which case we could cache the SchedItem
	 * @return the item
	 */
	private SchedItem getSchedItem() {
		return (SchedItem) getDocument();
	}

	/* (non-Javadoc)
	 * @see alma.obops.mvc.v2.Model#publish()
	 */
	@Override
	public void publish() {
		SchedItem si = getSchedItem();
		Double d = new Double(si.getDuration());
		publish(SchedItemEditor.FID_MODE, si.getObsMode());
		publish(SchedItemEditor.FID_UNIT, si.getUnit());
		// Duration is published as a boxed Double, while mode and unit are published as strings.
		publish(SchedItemEditor.FID_DURATION, d);
	}

	/* (non-Javadoc)
	 * @see alma.obops.mvc.v2.Model#update(alma.obops.mvc.v2.Editor, java.lang.String, java.lang.Object)
	 */
	@Override
	public Object update(Editor ed, String fid, Object val) {
		
		// A null value throws NullPointerException here, before any field is touched.
		String value = val.toString();
		SchedItem si = getSchedItem();
		if (fid.equals(SchedItemEditor.FID_MODE)) {
			// C+P for clarity 
			String oldmode = si.getObsMode();
			// Unit and factor depend on the new mode; reselecting the current mode keeps the
			// duration. Switching to Visitor turns 10.0 Hours into 1.0 Nights.
			String unit = SchedItem.getUnit(value);
			
			double factor = value.equals(oldmode) ? 1.0 : SchedItem.conversionFactor(value);
			
			double d = si.getDuration();
			si.setObsMode(value);
			si.setDuration(d * factor);
			si.setUnit(unit);
			
			// reflect it all (normally we would do that one at a time as they change)
			publish();
		}
		else if (fid.equals(SchedItemEditor.FID_UNIT)) {
			si.setUnit(value);
		} else if (fid.equals(SchedItemEditor.FID_DURATION)) {
			// Non-numeric text throws NumberFormatException, and the duration is left as it was.
			si.setDuration(Double.parseDouble(value));
		}
		// The input is echoed back as a string; on a mode change, the other fields are pushed by
		// publish().
		return value;
	}

}
