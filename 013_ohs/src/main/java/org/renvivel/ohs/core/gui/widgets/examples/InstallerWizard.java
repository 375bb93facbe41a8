/*
 * Demonstrates a three-page installer wizard opened from a button in a small frame. main stores
 * the wizard in a static field and registers it as the button's listener, and each click shows it
 * modally with no parent. The leaving hooks print trace lines, and leavingWizard then prints every
 * key and value the wizard holds.
 */
package org.renvivel.ohs.core.gui.widgets.examples;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.widgets.OHSWizard;

public class InstallerWizard extends OHSWizard implements ActionListener {
	
	/**
	 * Set by main. actionPerformed reads it, so a click before main has run would fail.
	 */
	private static InstallerWizard wiz;
	
	public InstallerWizard() {
		addPage(new InstallerPage1(this));
		addPage(new InstallerPage2(this));
		addPage(new InstallerPage3(this));

	}

	public void actionPerformed(ActionEvent e) {
		wiz.showWizard(null, "Installer Wizard", true);
	}

	protected void leavingPage(JComponent c, boolean usingNext) {
		System.out.println("--- Leaving page "+c);
	}

	protected void leavingWizard(boolean successful) {
		System.out.print("--- Leaving wizard "+this+": ");
		if (successful) {
			System.out.println("finished");
		} else {
			System.out.println("canceled");
		}
		// Each key and value is cast to String, so a non-string entry throws ClassCastException.
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) get(key);
			System.out.println(">>> "+key+"="+value);
		}
	}


	public static void main(String[] args)
		throws InterruptedException
	{
		wiz = new InstallerWizard();
		JButton button = new JButton("Go!");
		button.addActionListener(wiz);
		JFrame frame = new JFrame("Go!");
		frame.getContentPane().add(button);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

}
