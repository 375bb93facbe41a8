/*
 * Spinner model for a time of day, where ids 5, 6 and 7 map to Calendar fields 11, 12 and 13 (hour
 * of day, minute, second). setRange pushes a range's value into the Calendar, and getRange
 * refreshes the stored range from it, so each read mirrors the Calendar.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import java.util.Calendar;

public class TimeSpinModel extends DefaultSpinModel
{

	protected Calendar time;

	public TimeSpinModel()
	{
		// This must exist before the setRange calls below, because the override writes into it.
		time = Calendar.getInstance();
		setRange(5, new DefaultSpinRangeModel());
		setRange(6, new DefaultSpinRangeModel());
		setRange(7, new DefaultSpinRangeModel());
		setActiveField(5);
		setTime(time);
	}

	public void setRange(int id, SpinRangeModel range)
	{
		super.setRange(id, range);
		if(id == 5)
			time.set(11, (int)range.getValue());
		if(id == 6)
			time.set(12, (int)range.getValue());
		if(id == 7)
			time.set(13, (int)range.getValue());
	}

	public SpinRangeModel getRange(int id)
	{
		SpinRangeModel range = super.getRange(id);
		if(id == 5)
		{
			// With a Gregorian calendar, the hour range becomes 0 to 23 with a step of 1.
			range.setExtent(1.0D);
			range.setValue((double)time.get(11));
			range.setMinimum((double)time.getMinimum(11));
			range.setMaximum((double)time.getMaximum(11));
		}
		if(id == 6)
		{
			range.setExtent(1.0D);
			range.setValue((double)time.get(12));
			range.setMinimum((double)time.getMinimum(12));
			range.setMaximum((double)time.getMaximum(12));
		}
		if(id == 7)
		{
			range.setExtent(1.0D);
			range.setValue((double)time.get(13));
			range.setMinimum((double)time.getMinimum(13));
			range.setMaximum((double)time.getMaximum(13));
		}
		return range;
	}

	public void setTime(Calendar time)
	{
		// Keeps the caller's Calendar object itself, so later setRange calls change that object
		// and getTime returns it.
		this.time = time;
		getRange(5);
		getRange(6);
		getRange(7);
		fireStateChanged();
	}

	public Calendar getTime()
	{
		return time;
	}

	public static void main(String argv[])
	{
		TimeSpinModel model = new TimeSpinModel();
		int activeField = model.getActiveField();
		System.out.println(model.getRange(activeField));
		model.setNextField();
		activeField = model.getActiveField();
		System.out.println(model.getRange(activeField));
		model.setNextField();
		activeField = model.getActiveField();
		System.out.println(model.getRange(activeField));
		model.setNextField();
		activeField = model.getActiveField();
		System.out.println(model.getRange(activeField));
	}
}
