package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.DocViewObject;
import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;

/**
 * This class extends a JPanel. The JPanel is used to display a Business Property
 * for the User interface and is used with the DocView class to display a Time Interval,
 * either Standard or Short Term.
 */
public class TIView extends ObjectView implements PropertyChangeListener
{

	private static Logger stdlog_ = Logger.getLogger(TIView.class);

	private ObservationBlock currentOB_;
	private TimeIntervalsGUI tiGui_;
	private DocView timeIntervals_;
	private String type_,dateFormat_;

	public TIView(String dateFormat,String type)
	{

		setLayout(new BorderLayout());
		dateFormat_ = dateFormat;
		type_ = type;

		if (type.equals(TimeInterval.STANDARD_TI_TYPE))
		{
			// Standard intervals use 0x7FFFFFFF (2147483647, the largest signed 32-bit value) as
			// the default end for unused rows, so a blank row spans from 0 to that limit.
			tiGui_ = new TimeIntervalsGUI(0x7FFFFFFF, type);
		}
		else
		{
			// Short-term intervals hold seconds within a day, so an unused row defaults to an end
			// of 0.
			tiGui_ = new TimeIntervalsGUI(0, type);
		}

		timeIntervals_ = new DocView(new TimeIntGuiAdaptor(tiGui_), tiGui_);
		add(timeIntervals_, BorderLayout.CENTER);
		// Starting with a null object binds the DocView to nothing; enabling is left alone because
		// the null check in setObject skips it.
		setObject(null);
	} // end-constructor TIView

	public void setEnabled(boolean enable)
	{
		if (tiGui_ != null)
		{
			tiGui_.setEnabled(enable);					
		} // end-if
	} // end-setEnabled


	public org.renvivel.ohs.dfs.BusinessObject getObject()
	{
		return (currentOB_);
	}

	public void setObject(org.renvivel.ohs.dfs.BusinessObject newBO)
	{
		setObject((org.renvivel.ohs.dfs.ObservationBlock) newBO);
	}

	/**
	 * Sets the observation block whose time intervals are shown.
	 * The DocView(TimeIntGuiAdaptor, tiGui_) is bound to the matching property.
	 */
	public void setObject(ObservationBlock newOB)
	{
		currentOB_ = newOB;
		// The property name has to match the interval type chosen in the constructor, or the
		// DocView would read longs of the wrong kind.
		if (type_.equals(TimeInterval.STANDARD_TI_TYPE))
		{
			timeIntervals_.setObjectProperty(newOB, "TimeIntervals");
		}
		else
		{
			timeIntervals_.setObjectProperty(newOB, "STTimeIntervals");
		}

		// With no object the enabled state stays as it was.
		if (currentOB_ != null)
		{
			setEnabled(isAllowedToModify(currentOB_));
		} // end-if
	} // end-setObject

	/**
	 * this method is called in case of a PropertyChangeEvent.
	 * This method allows to enable/disable the components on the user interface
	 *
	 * @param ev the event received
	 **/
	public void propertyChange(PropertyChangeEvent ev)
	{
		setEnabled(isAllowedToModify(currentOB_));
	}

	/**
	 * base class for all kind of TimeInterval GUI
	 */
	private abstract class IntervalGUI extends JPanel
	{

		/**	indicate if interval be used */
		private boolean isActive_;

		/**	Start of interval */
		private JTextField startTime_;

		/**	End of interval */
		private JTextField endTime_;

		/**	Active/Inactive indicator */
		private JCheckBox checkBox_;
		private SimpleDateFormat timeFormat_;

		private EventListenerList listenerList = new EventListenerList();

		/**
		 * One event object is reused for every notification; it holds no property name or values,
		 * so listeners only learn that something changed.
		 */
		private PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, null, null, null);

		/**	Default constructor */
		public IntervalGUI()
		{

			JPanel timesPanel = new JPanel(new GridLayout(1, 0, 2, 2));

			setLayout(new BorderLayout());
			startTime_ = new JTextField();
			endTime_ = new JTextField();
			checkBox_ = new JCheckBox();
			// Each row parses and formats with the view's date format; the noGUI constructor uses
			// a fixed ISO pattern instead.
			timeFormat_ = new SimpleDateFormat(dateFormat_);

			timesPanel.add(startTime_);
			timesPanel.add(endTime_);
			add(timesPanel, BorderLayout.CENTER);
			add(checkBox_, BorderLayout.EAST);

			checkBox_.setSelected(true);
			checkBox_.addActionListener(new ChkBoxListener());

			DateTimeDocumentListener docListener = new DateTimeDocumentListener();
			startTime_.getDocument().addDocumentListener(docListener);
			endTime_.getDocument().addDocumentListener(docListener);
			setActive(true);

		} // end-ctor

		/*
		* constructor without any GUI components; only the date format is set up
		*/
		public IntervalGUI(boolean noGUI)
		{
			//working Date format object for all children of IntervalGUI
			timeFormat_ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		}

		/**	enable/disable the fields; time fields only while the interval is active */
		public void setEnabled(boolean enable)
		{
			// A disabled row keeps its checkbox usable when enabled, but its time fields stay off
			// while the row is inactive.
			startTime_.setEnabled(enable && isActive_);
			endTime_.setEnabled(enable && isActive_);
			checkBox_.setEnabled(enable);

		} // end-setEnabled

		public boolean isActive()
		{
			return isActive_;
		} // end-isActive

		public void setActive(boolean active)
		{
			isActive_ = active;
			// If the object may not be modified, the time fields stay disabled even when the row
			// is active, except in operations mode.
			if (!isAllowedToModify(currentOB_) && !Config.getCfg().isInOperationsMode())
			{
				startTime_.setEnabled(false);
				endTime_.setEnabled(false);
			}
			else
			{
				startTime_.setEnabled(active);
				endTime_.setEnabled(active);
			} // end-if

			checkBox_.setSelected(active);
		} // end-setActive

		public long getStart()
		{
			return getTime(getStartTime(), true);
		} // end-getStart

		public long getEnd()
		{
			return getTime(getEndTime(), false);
		} // end-getEnd

		/** get absolute Time from a time field */
		public abstract long getTime(JTextField tf, boolean start); // end-getTime

		/** set absolute Time to a time field */
		public abstract void setTime(JTextField tf, long time); // end-setTime

		/** check if fields have right values */
		public abstract void verify(); // end-verify

		public void setStart(long start)
		{
			setTime(startTime_, start);
		} // end-setStart

		public void setEnd(long end)
		{
			setTime(endTime_, end);
		} // end-setEnd

		public void addFocusListener(FocusListener lnr)
		{
			if (startTime_ != null)
			{
				startTime_.addFocusListener(lnr);
				endTime_.addFocusListener(lnr);
				checkBox_.addFocusListener(lnr);
			} // end-if
		} // end-addFocusListener

		public void removeFocusListener(FocusListener lnr)
		{
			if (startTime_ != null)
			{
				startTime_.removeFocusListener(lnr);
				endTime_.removeFocusListener(lnr);
				checkBox_.removeFocusListener(lnr);
			} // end-if
		} // end-removeFocusListener

		/**
		 *	local inner class for listen on change of checkbox
		 */
		private class ChkBoxListener implements ActionListener
		{

			/** check change requirement on checkbox */
			public void actionPerformed(ActionEvent ev)
			{
				if (isActive() != checkBox_.isSelected())
				{
					setActive(checkBox_.isSelected());
				} // end-if
				// Listeners are notified even when the state did not change, so the DocView
				// re-reads the value on every click.
				firePropertyChangeEvent();
			} // end-actionPerformed

		} // end-ChkBoxListener



		/**
		 *	local inner class for listen on change of date/time text fields
		 */
		private class DateTimeDocumentListener implements DocumentListener
		{

			// check change requirement on dates and times
			public void changedUpdate(DocumentEvent e)
			{
				verify();
				firePropertyChangeEvent();
			} // end-changedUpdate

			// check change requirement on dates and times
			public void insertUpdate(DocumentEvent e)
			{
				verify();
				firePropertyChangeEvent();
			} // end-insertUpdate

			// notify listeners of removed text
			public void removeUpdate(DocumentEvent e)
			{
				// Removing text skips verify, so the colours can lag behind until the next insert.
				firePropertyChangeEvent();
			} // end-removeUpdate

		} // end-DateTimeDocumentListener


		protected void firePropertyChangeEvent()
		{
			Object[] listeners = listenerList.getListenerList();

			// EventListenerList stores class and listener pairs, with the listener at the odd
			// index; walking backwards notifies the most recently added listener first.
			for (int i = listeners.length - 2; i >= 0; i -= 2)
			{
				PropertyChangeListener lnr = (PropertyChangeListener) listeners[i + 1];

				if (listeners[i] == PropertyChangeListener.class)
				{
					lnr.propertyChange(propertyChangeEvent);
				}
			} // end-for
		} // end-firePropertyChangeEvent

		public void addPropertyChangeListener(java.beans.PropertyChangeListener lnr)
		{
			listenerList.add(PropertyChangeListener.class, lnr);
		} // end-addPropertyChangeListener

		public void removePropertyChangeListener(PropertyChangeListener lnr)
		{
			listenerList.remove(PropertyChangeListener.class, lnr);
		} // end-removePropertyChangeListener

		public JTextField getStartTime()
		{
			return startTime_;
		}
		public JTextField getEndTime()
		{
			return endTime_;
		}

		public void setStartTime(JTextField field)
		{
			startTime_=field;
		}

		public SimpleDateFormat getTimeFormat()
		{
			return timeFormat_;
		}

		public void setTimeFormat(SimpleDateFormat format)
		{
			timeFormat_=format;
		}
	} // end-inner class IntervalGUI

	private class StadardTimeIntervalGUI extends IntervalGUI
	{

		private StadardTimeIntervalGUI()
		{
			super();
		}

		/** compare date field (start < end) and set colour */
		public void verify()
		{

			long st = getTime(getStartTime(), true);
			long et = getTime(getEndTime(), false);

			// 0x80000000 is 2^31 seconds, just above the 0x7FFFFFFF default end, so any start at
			// or after it is shown in red.
			if (st >= 0x80000000L)
			{
				getStartTime().setForeground(Color.red);
			}
			else
			{
				getStartTime().setForeground(Color.black);
			}

			if (st >= 0x80000000L)
			{
				getEndTime().setForeground(Color.red);
			}
			else
			{
				getEndTime().setForeground(Color.black);
			}

			// This final comparison overrides both colours set above, so the range checks only
			// show when start <= end.
			if (st > et)
			{
				getEndTime().setForeground(Color.red);
				getStartTime().setForeground(Color.red);
			}
			else
			{
				getEndTime().setForeground(Color.black);
				getStartTime().setForeground(Color.black);
			} // end-if
		} // end-verify

		/** get absolute Time from a time field */
		public long getTime(JTextField tf, boolean start)
		{
			String dt_entered = tf.getText();
			try
			{
				// Partial input is completed from the default date, so a bare date gets the
				// default time of day.
				dt_entered = Convert.completeISODateString(dt_entered, mk_default_dt(start));
				tf.setForeground(java.awt.Color.black);
			}
			catch (Exception e)
			{
				tf.setForeground(java.awt.Color.red);
				// On bad input the field turns red and the default date is used in place of the
				// text.
				dt_entered = mk_default_dt(start);
			}
			Date date = getTimeFormat().parse(dt_entered, new ParsePosition(0));
			// An unparseable start becomes 0 and an unparseable end becomes 0x7FFFFFFF, so the
			// interval still covers the whole range.
			if (date == null && start)
			{
				return 0;
			}
			if (date == null)
			{
				return 0x7FFFFFFF;
			}
			// Values are in seconds, not milliseconds; for example 1000000000000 ms gives
			// 1000000000.
			return date.getTime() / 1000;
		} // end-getTime

		/**
		 * make default date
		 */
		public String mk_default_dt(boolean start)
		{
			long time = System.currentTimeMillis() / 1000; // seconds
			if (!start)
			{
				// An end defaults to 0x7FFFFFFF seconds; only its date part is kept below, and the
				// time is replaced with a fixed string.
				time = 0x7FFFFFFF;
			}
			Date dt = new Date(time * 1000);
			String fmt = getTimeFormat().format(dt);
			int T_pos = fmt.lastIndexOf("T");

			// Assumes the format has a 'T' between date and time; with no 'T', lastIndexOf returns
			// -1 and substring throws.
			fmt = fmt.substring(0, T_pos);
			if (start)
			{
				fmt += "T20:00:00";
			}
			else
			{
				fmt += "T03:14:07";
			}
			return fmt;
		} // end-mk_default_dt

		/** set absolute Time to a time field */
		public void setTime(JTextField tf, long time)
		{
			Date dt = new Date(time * 1000);
			String fmt = getTimeFormat().format(dt);
			tf.setText(fmt);
		} // end-setTime

	} // end-inner class StadardTimeIntervalGUI

	/**
	 *	inner class for handling Short term
	 */
	private class STTimeIntervalGUI extends IntervalGUI
	{

		private STTimeIntervalGUI()
		{
			super();
		}

		/** no verification for short term intervals */
		public void verify()
		{}

		/** get time in seconds from a time field */
		public long getTime(JTextField tf, boolean start)
		{
			if ((tf.getText() != null) && (tf.getText().length() > 0))
			{
				int seconds;
				try
				{
					seconds = Convert.convertHHMMTOSeconds(tf.getText());
					int firstSeconds = 0;
					if (!start) // If this is not the start time
					{
						try
						{
							firstSeconds = Convert.convertHHMMTOSeconds(getStartTime().getText());
						}
						catch (NumberFormatException e)
						{
							//If the start time is incorrect, return this field's seconds unadjusted
							return seconds;
						}
						stdlog_.debug("Current Textfield Seconds " + seconds);
						stdlog_.debug("First Seconds  " + firstSeconds);
						// An end earlier than the start is taken as the next day; for example
						// start 07:00 (25200) and end 02:00 (7200) give 7200 + 86400 = 93600.
						if (firstSeconds > seconds) // Then we need to add the no of seconds in 24 hours to the number.
						{
							// as the time is  7 AM and 2 AM, then the current number will be less.
							seconds += (24 * 3600); // Add 24 hours to the current time.
						}
					} // End of if '!start'
				}
				catch (NumberFormatException e) // number is not there
				{
					// Empty or malformed text gives 0 seconds rather than an error.
					return 0;
				}
				return seconds;
			}
			else
			{
				return 0;
			}
		} // end-getTime

		/** set absolute Time to a time field */
		public void setTime(JTextField tf, long time)
		{
			// This formats seconds as a full date with the view's format, which getTime then reads
			// back as HHMM.
			Date dt = new Date(time * 1000);
			String fmt = getTimeFormat().format(dt);
			tf.setText(fmt);
		} // end-setTime

	} // end-inner class STTimeIntervalGUI



	/**
	 *	Intervals GUI contains a 5 rows of IntervalGUI and allow to select one of them
	 */
	public class TimeIntervalsGUI extends JPanel implements DocViewObject
	{

		/**
		 * There are always exactly five rows; setValue rejects arrays longer than this.
		 */
		private IntervalGUI[] rows_ = new IntervalGUI[5];
		long max_;

		public TimeIntervalsGUI(long max, String type)
		{

			setLayout(new GridLayout(0, 1));

			if (type.equals(TimeInterval.STANDARD_TI_TYPE))
			{
				for (int j = 0; j < rows_.length; j++)
				{
					rows_[j] = new StadardTimeIntervalGUI();
					add(rows_[j]);
				} // end-for
			} // end-if
			else
			{
				for (int j = 0; j < rows_.length; j++)
				{
					rows_[j] = new STTimeIntervalGUI();
					add(rows_[j]);
				} // end-for
			} // end-if

			max_ = max;

		} // end-ctor

		public void setEnabled(boolean enable)
		{
			if (rows_ != null)
			{
				for (int j = 0; j < rows_.length; j++)
				{
					rows_[j].setEnabled(enable);
				} // end-for
			} // end-if
		} // end-setEnabled

		public void addFocusListener(FocusListener lnr)
		{
			if (rows_ != null)
			{
				for (int j = 0; j < rows_.length; j++)
				{
					rows_[j].addFocusListener(lnr);
				} // end-for
			} // end-if
		} // end-addFocusListener

		public void removeFocusListener(FocusListener lnr)
		{
			if (rows_ != null)
			{
				for (int j = 0; j < rows_.length; j++)
				{
					rows_[j].removeFocusListener(lnr);
				} // end-for
			} // end-if
		} // end-removeFocusListener

		/**
		 * Implementation of DocViewObject
		 */

		public long[][] getValue()
		{
			Vector<long[]> values = new Vector<long[]>();

			for (int j = 0; j < rows_.length; j++)
			{
				// Only active rows are returned, so the result can be shorter than five and an
				// inactive row's index is lost.
				if (rows_[j].isActive())
				{
					values.addElement(new long[] {rows_[j].getStart(), rows_[j].getEnd()});
				} // end-if
			} // end-for

			long[][] result = new long[values.size()][];
			values.copyInto(result);

			return result;
		} // end-getValue

		public void setValue(long[][] newValue)
		{
			long now = 0;
			long then = max_;

			// More intervals than rows is an error; fewer leave the extra rows inactive.
			if (newValue.length > rows_.length)
			{
				throw new java.lang.IllegalArgumentException("Too many TimeIntervals");

			}

			for (int j = 0; j < rows_.length; j++)
			{
				IntervalGUI ig = rows_[j];

				if (j >= newValue.length)
				{
					// Unused rows show the default range from 0 to max_, so turning a row on
					// starts from those values.
					ig.setActive(false);
					ig.setStart(now);
					ig.setEnd(then);
				}
				else
				{
					ig.setActive(true);
					ig.setStart(newValue[j][0]);
					ig.setEnd(newValue[j][1]);
				} // end-if
			} // end-for
		} // end-setValue

		public void addPropertyChangeListener(java.beans.PropertyChangeListener lnr)
		{
			for (int j = 0; j < rows_.length; j++)
			{
				// Each listener is added to every row, so a change in any row reaches it.
				rows_[j].addPropertyChangeListener(lnr);
			}
		} // end-addPropertyChangeListener

		public void removePropertyChangeListener(PropertyChangeListener lnr)
		{
			for (int j = 0; j < rows_.length; j++)
			{
				rows_[j].removePropertyChangeListener(lnr);
			}
		} // end-removePropertyChangeListener

	} // end-TimeIntervalsGUI

} // end-class TIView
