/*
 * Runs the program's main on the Swing event thread, then checks that frames titled for model 1
 * and model 2 are showing.
 */
package org.renvivel.ohs.gui.obsblock;

import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TargetMainTest {

	/** The program opens its two target editor frames. */
	@Test
	public void mainOpensBothFrames() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TargetMain.main(new String[0]);
			}
		});
		Set<String> titles = new HashSet<String>();
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing()) {
				titles.add(f.getTitle());
			}
			// Every target editor frame is disposed whether or not it is showing, so none outlives
			// the test.
			if (f.getTitle().startsWith("Target Editor")) {
				f.dispose();
			}
		}
		assertTrue(titles.contains("Target Editor/Model 1"));
		assertTrue(titles.contains("Target Editor/Model 2"));
	}
}
