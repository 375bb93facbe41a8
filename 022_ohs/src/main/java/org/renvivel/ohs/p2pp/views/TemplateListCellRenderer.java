package org.renvivel.ohs.p2pp.views;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.renvivel.ohs.instruments.Instrument;

/**
 * Cell renderer for template name lists that shows the template description
 * as tool tip.
 */

public class TemplateListCellRenderer extends DefaultListCellRenderer implements 
   ListCellRenderer<Object> {

   Instrument inst_ ;

    /**
     * Constructor - the Instrument object, inst_, is used to get the descriptions
     * of the templates.
     */    
   public TemplateListCellRenderer(Instrument inst) {
      super();
      inst_ = inst ;   
    }


    /**
     * Renders the list element and sets the template description, retrieved
     * with the getTemplateDesc() method of the Instrument object, as tool tip.
     *
     * @param l -  The list to be rendered
     * @param value -  The list element to be rendered, a template name
     * @param index -  The index into the list
     * @param isSelected -  true if element selected, otherwise false
     * @param cellHasFocus -  true if cell has focus, otherwise false
     */
   public Component getListCellRendererComponent(JList l, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {

      Component result ;


      //  Call the method of the baseClass - DefaultListCellRenderer
      result = super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus) ; 

      // Index -1 is the closed combo box display; no tool tip is set for it.
      if (index >= 0) {
         // Values must be template name Strings, otherwise this cast throws; inst_ must not be
         // null.
         String s = inst_.getTemplateDesc((String) value) ;
         String s2 = null ;
         // A null or empty description gets a fallback naming the template.
         if (s == null || s.length() == 0) {
            s2 = "No Description for : " + value ;
         } else  {
            s2 = "" + value + "  " + s ;
         }
         ((JComponent) result).setToolTipText(s2) ;
      }
      return result ;
   }
}
