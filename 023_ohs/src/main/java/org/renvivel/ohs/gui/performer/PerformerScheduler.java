/*
 * Runs an ActionPerformer repeatedly on a Swing timer, calling perform only when canPerform allows
 * it. Each schedule call stops the previous timer; the first tick comes after one second.
 */
package org.renvivel.ohs.gui.performer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.renvivel.ohs.dal.exceptions.ServiceException;

public class PerformerScheduler implements ActionListener {

	ActionPerformer performer;

	Timer timer;

	public void setPerformer(ActionPerformer performer) {
		this.performer = performer;
	}

	public void schedule(int frequency) {
		stop();
		if (frequency <= 0) {
			return;
		}

		timer = new Timer(frequency, this);
		timer.setInitialDelay(1000);
		timer.start();
	}

	public void stop() {
		if (timer != null && timer.isRunning()) {
			timer.stop();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (performer.canPerform()) {				
				performer.perform();
			}
		} catch (ServiceException e1) {
			// The exception is printed, and the timer keeps firing.
			e1.printStackTrace();
		}
	}
}
