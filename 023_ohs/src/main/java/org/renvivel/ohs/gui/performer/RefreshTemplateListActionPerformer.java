/*
 * Asks the template table interactor to reload its template list; perform always returns null.
 */
package org.renvivel.ohs.gui.performer;

import org.renvivel.ohs.gui.interactor.TemplateTableInteractor;

public class RefreshTemplateListActionPerformer extends TemplateActionPerformer {

	@Override
	public Object perform() {

		TemplateTableInteractor interactor = (TemplateTableInteractor) getInteractor();

		interactor.refreshTemplateList();

		return null;
	}

}
