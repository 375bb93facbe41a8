/*
 * Adds a popup submenu that moves an OB's status to EXECUTED or ABORTED by hand. Each action first
 * asks getEventTimeViaDialog for a time. That method reads the latest event of a given status,
 * checks that the entered time is later, and asks for confirmation. A non-null time is then passed
 * to ScriptListener together with an event type string.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.OBStatus.Status;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.icdVcs.ScriptListener;

class RecoverOBStatus {

	static Logger LOG = Logger.getLogger(RecoverOBStatus.class);

	/**
	 * obId and status are captured here, so the actions judge the status as it was when the menu
	 * was built, not when an item is clicked.
	 */
	void addRecoverOBMenu(Integer obId, Status status, JPopupMenu popup) {

		JMenu menuRecover = new JMenu("Recover OB status");

		Action toX = createExecRecoverAction(obId, status);

		JMenuItem subItem = menuRecover.add(toX);
		subItem.setName("menuItem_toX");
		Action toA = createAbortRecoverAction(obId, status);

		subItem = menuRecover.add(toA);
		subItem.setName("menuItem_toA");
		
		JMenuItem item = popup.add(menuRecover);
		item.setName("menuItem_RecoverOB");

	}

	private Action createAbortRecoverAction(Integer obId, Status status) {
		Action toA = new AbstractAction("to " + Status.ABORTED.name()) {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Only STARTED or INITIATED OBs are recovered; a null or any other status shows
				// the info message instead.
				if (status != null && (status.equals(Status.STARTED) || status.equals(Status.INITIATED))) {
					String whenTime = "";
					try {
						// A null result means the user cancelled or the time was rejected, and no
						// status update is sent.
						whenTime = getEventTimeViaDialog(null, obId, Status.STARTED, Status.ABORTED);
						if (whenTime != null) {
							ScriptListener list = new ScriptListener();
							// For the ABORTED target the chosen time goes out with the event type
							// string VERIFYFAIL.
							list.setBusObjStatusFromEventType(obId, "VERIFYFAIL", whenTime);
						}
					} catch (Exception e1) {
						// Any failure from the lookup, the dialog or the update is only printed;
						// the user sees no message.
						e1.printStackTrace();
					}
				} else {
					ErrorMessages.announceInfo("Recover action only for status (S)tarted");
				}
			}
		};
		return toA;
	}

	private Action createExecRecoverAction(Integer obId, Status status) {
		Action toX = new AbstractAction("to " + Status.EXECUTED.name()) {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {

				if (status != null && (status.equals(Status.STARTED) || status.equals(Status.INITIATED))) {
					String whenTime = "";
					try {
						whenTime = getEventTimeViaDialog(null, obId, Status.STARTED, Status.EXECUTED);
						if (whenTime != null) {
							ScriptListener list = new ScriptListener();
							// The EXECUTED target sends the same time text with the event type
							// string TERMINATED.
							list.setBusObjStatusFromEventType(obId, "TERMINATED", whenTime);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					ErrorMessages.announceInfo("Recover action only for status (S)tarted");
				}
			}
		};
		return toX;
	}

	/**
	 * Returns the entered time text only if it parses, is later than the latest statusLatestEvent
	 * event, and is confirmed; otherwise it returns null. parentFrame reaches only the input
	 * dialog.
	 */
	public String getEventTimeViaDialog(JFrame parentFrame, int obId, Status statusLatestEvent, Status currentStatus)
			throws ObjectIOException, ObjectNotFoundException, ServiceException {
		List<ObEvent> eventsByObIdAndStatus = QueueManager.getObController().getPhase2Service()
				.findObEventsByObIdAndStatus(obId, statusLatestEvent);
		// Sorting by ObEvent's natural order makes the last element the latest event; with no
		// events the lower bound stays 0.
		Collections.sort(eventsByObIdAndStatus);
		Long lastStartEventTime = 0L;
		if (eventsByObIdAndStatus.size() > 0) {
			ObEvent lastEvent = eventsByObIdAndStatus.get(eventsByObIdAndStatus.size() - 1);
			lastStartEventTime = lastEvent.getEventTime();
		}
		final JTextField startTimeTextField = new JTextField();
		startTimeTextField.setName("startTimeTextField");
		// On leaving the field the text is completed by Convert.completeISODateString; unparsable
		// text is left as typed.
		startTimeTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				String currentISODate = startTimeTextField.getText();
				try {
					String newDate = Convert.completeISODateString(currentISODate);
					startTimeTextField.setText(newDate);
				} catch (ParseException e1) {
				}

			}

			public void focusGained(FocusEvent e) {
			};

		});
		String dateStart = Convert.longToISODateMilliSec(CalendarWrapper.getCalendarTimeInMilliseconds());
		startTimeTextField.setText(dateStart);
		JButton ok = new JButton("OK");
		ok.setName("OK");
		JButton cl = new JButton("Cancel");
		cl.setName("CANCEL");
		JPanel outerPanel = new JPanel();
		outerPanel.setBorder(new EtchedBorder());
		outerPanel.setLayout(new GridLayout(3, 2));
		outerPanel.add(new JLabel("Time event:"));
		outerPanel.add(startTimeTextField);
		outerPanel.add(new JLabel(" OB id: "));
		outerPanel.add(new JLabel(String.valueOf(obId)));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(ok);
		buttonPanel.add(cl);
		outerPanel.add(buttonPanel);
		outerPanel.add(new JLabel("  "));

		// start the dialog
		String title = "Generate " + currentStatus.name() + " event";

		SimpleInputDialog dlg = new SimpleInputDialog(parentFrame, title, " ", new String[] { "", "" },
				new Component[] { outerPanel }, cl, ok);
		dlg.setVisible(true);
		if (dlg.getUserChoice() == JOptionPane.OK_OPTION) {
			Long secondsFromISODate = null;
			// Check the entered event time
			try {
				secondsFromISODate = Convert.ISOdateToLong(startTimeTextField.getText());
			} catch (ParseException e1) {
				LOG.error("Cannot parse text:" + startTimeTextField.getText(), e1);
				// 0 fails the next check whenever the latest event time is 0 or more, including
				// when there is no such event.
				secondsFromISODate = 0l;
			}
			// Equal times are rejected too: after a latest event at t, only values above t pass.
			if (secondsFromISODate <= lastStartEventTime) {
				ErrorMessages.announceError(null, "Event time '" + startTimeTextField.getText()
						+ "'.\n Value invalid or lower than latest " + statusLatestEvent.name() + " time event: "
						+ Convert.longToISODate(lastStartEventTime));
				return null;
			}

			// The time difference is cast to int and formatted by hoursMinutesFromSeconds, so the
			// user sees the elapsed span before confirming.
			int confirmResult = JOptionPane
					.showConfirmDialog(
							null,
							"Last      " + statusLatestEvent.name() + "     time event: "
									+ Convert.longToISODate(lastStartEventTime) + "\n" + "Current " + currentStatus.name()
									+ " time event: " + Convert.longToISODate(secondsFromISODate)
									+ ".\nThe OB execution time is "
									+ Convert.hoursMinutesFromSeconds(
											(int) (secondsFromISODate - lastStartEventTime))
									+ "\n Do you confirm?",
									"Very long OB Execution", JOptionPane.OK_CANCEL_OPTION);
			// Only OK counts as confirmed; Cancel or closing the confirm dialog returns null.
			if (confirmResult != JOptionPane.OK_OPTION) {
				return null;
			} else {
				return startTimeTextField.getText();
			}
		} else {
			return null;
		}
	}

}
