/*
 * An event that carries only its source and goes to TemplatesChangedListener.
 */
package org.renvivel.ohs.gui.obsblock;

import java.util.EventObject;

public class TemplatesChangedEvent extends EventObject
{
	private static final long	serialVersionUID	= 1L;

	public TemplatesChangedEvent(Object object)
	{
		super(object);
	}
}
