/*
 * Performer that only shows an information message telling the user where to download the latest
 * tool; it uses no interactor, returning null and ignoring any interactor it is given.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;
import alma.obops.perfint.Performer;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;

/**
 * The performer used to Check Update
 */
public class CheckUpdatePerformer implements Performer {


	public Interactor getInteractor() {
		return null;
	}

	public Object perform() {

		ErrorMessages.announceInfo("To upgrade to the latest version \ndownload the tool from \nhttp://www.tools.example/sci/php/phase2/P2PP3Download.html");
		return null;
	}

	public void setInteractor(Interactor interactor) {
	}


}
