/*
 * perform does no work and always returns null.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.AbstractPerformer;

public class RemoveAllExecSeqActionPerformer extends AbstractPerformer {

	@Override
	public Object perform() {
		return null;
	}
	
}
