package org.renvivel.ohs.phase2.apps.p2pp.views;

import javax.swing.DefaultListModel;

import org.renvivel.ohs.instruments.TemplateSignatureSummary;

/**
 * The templates are represented as TemplateSignatureSummary objects.
 * This class extends the DefaultListModel class and overrides the
 * getElementAt method, such that ONLY the name of the template is returned.
 */
public class TemplateListModel extends DefaultListModel
{

	/**
	 * The list shows only the template name; every element must be a TemplateSignatureSummary or
	 * the cast throws.
	 */
	public Object getElementAt(int index)
	{
		TemplateSignatureSummary summ = (TemplateSignatureSummary) super.getElementAt(index);
		return summ.getTemplateName();
	}

	/**
	 * Tooltips come from the same element, showing the template description.
	 */
	public String getToolTipText(int index)
	{
		TemplateSignatureSummary summ = (TemplateSignatureSummary) super.getElementAt(index);
		return summ.getTemplateDesc();
	}
} // end-TemplateListModel
