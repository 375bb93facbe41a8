/*
 * Declares what a night-report interactor supplies: asking the user for report data, the resulting
 * report, the propagation choice and OB ids, warnings, and a reload of its view.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.domain.phase2.ObsBlock;

public interface CreateNightReportInteractor extends Interactor {
	String[][] getTextDataArray();
	void warnUser(String msg);
	ObReportData getReportData();
	void setSetting(ObsBlock ob, AmbientData ambientData);
	void askForData();
	void reloadGui();
	boolean isPropagated();
	Integer[] getObIdList();
}
