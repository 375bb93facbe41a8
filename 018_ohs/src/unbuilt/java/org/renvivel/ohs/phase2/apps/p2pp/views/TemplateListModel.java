/*
 * List model whose elements must be TemplateSignatureSummary objects, shown by template name, with
 * getToolTipText giving each description.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import javax.swing.DefaultListModel;

import org.renvivel.ohs.instruments.TemplateSignatureSummary;

public class TemplateListModel extends DefaultListModel{


	 
	 
	 /**
	  * Returns the name in place of the stored summary, so views see names only.
	  */
	 public Object getElementAt(int x){
	     TemplateSignatureSummary tss = (TemplateSignatureSummary)super.getElementAt(x);
	     return tss.getTemplateName();
	 }   
	
	 
	 public String getToolTipText(int x){
	  TemplateSignatureSummary tss = (TemplateSignatureSummary)super.getElementAt(x);
	  return tss.getTemplateDesc();
	   
	     
	 } 


}
