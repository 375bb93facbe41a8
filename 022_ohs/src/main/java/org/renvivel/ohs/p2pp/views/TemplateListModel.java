package org.renvivel.ohs.p2pp.views;

import javax.swing.DefaultListModel;

import org.renvivel.ohs.instruments.TemplateSignatureSummary;

/**
 * List model holding template signature summaries; it shows the template names
 * and provides the template descriptions as tool tips.
 */
public class TemplateListModel extends DefaultListModel {

   /**
    * Returns the template name of the summary stored at the given index.
    */
    public Object getElementAt(int index) {
      // Elements must be TemplateSignatureSummary objects; lists show only the name, while the
      // summary stays reachable through super.getElementAt.
      TemplateSignatureSummary tss = (TemplateSignatureSummary) super.getElementAt(index) ;
      return (Object) tss.getTemplateName() ;
   }

    /**
    * This method gets the tool tip for the specified list field.
    * It retrieves the description of the specific template
    *
	 * @param index the index into the list
	 * @return the description of the template stored at the given index
    */
   public String getToolTipText(int index) {

      // Reads the stored summary directly, since getElementAt returns only its name.
      TemplateSignatureSummary tss = (TemplateSignatureSummary) super.getElementAt(index) ;
      return tss.getTemplateDesc() ;
   }

  
}
