/*
 * Holds an OB's display name and its justification report text, both fixed at construction;
 * getIcon reads the icon from the application config on every call.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * Bean that contains justify ranking ob report
 */
public class JustifyReport {
	
	private String name;
	
	private String report;

	public String getName() {
		return name;
	}

	public JustifyReport(String name, String report) {
		super();
		this.name = name;
		this.report = report;
	}

	public Icon getIcon() {
		ImageIcon icon = OTAppConfig.getAppConfig().getIconJustifyRank();
		return icon;
	}

	public String getReport() {
		return report;
	}
}
