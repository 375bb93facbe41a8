/*
 * Shows the framework's About box over the control of the application's active window when
 * performed. It keeps no interactor: a set one is ignored and getInteractor returns null.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.support.AboutBox;

public class AboutPerformer implements Performer {
	private AboutBox aboutBox = new AboutBox();
	
	@Override
	public Interactor getInteractor() {
		return null;
	}

	@Override
	public void setInteractor(Interactor arg0) {	}

	@Override
	public Object perform() {
		aboutBox.display(Application.instance().getActiveWindow().getControl());
		return null;
	}

}
