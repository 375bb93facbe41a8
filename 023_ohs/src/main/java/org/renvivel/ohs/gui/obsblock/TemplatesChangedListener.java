/*
 * A callback registered through TemplateModel.addTemplatesChangedListener that receives a
 * TemplatesChangedEvent.
 */
package org.renvivel.ohs.gui.obsblock;

public interface TemplatesChangedListener
{
	public void templatesChanged (TemplatesChangedEvent evt);
}
