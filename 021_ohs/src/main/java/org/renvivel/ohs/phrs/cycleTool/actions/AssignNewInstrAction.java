/*
 * Opens a DualListBox for the instruments of the currently selected telescope. The default
 * instruments form the source list, with the telescope's current instruments moved out of it and
 * shown as the destination. Additions to the destination are checked by ValidateAddInstr, which
 * hands them to the cycle manager's validateAddingInstruments. A confirmed dialog writes the
 * destination list back with setCurrentCycleInstrList.
 */
package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.models.ValidationAddDualList;
import org.renvivel.ohs.core.gui.widgets.DualListBox;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/** class    AssignNewInstrAction**/
public class AssignNewInstrAction extends ActionSuperclass
{
   private JFrame parentFrame_;
   private DbbView view_;
   private String title_;
   private CycleManager cycleContainer_;

   //create inner classes

   /**
    * Validates the instruments added to the destination list
    * through the cycle container.
    */
   private final class ValidateAddInstr implements ValidationAddDualList
   {
      private DualListBox listBox_;
      public ValidateAddInstr(DualListBox dlb)
      {
         listBox_ = dlb;
      }

      /**
       * The decision is left to the cycle manager. It receives the proposed items as given, and
       * its returned array is what goes back to the list box.
       */
      public Object[] validateDataAction(Object[] data)
      {
         Object[] resultData = cycleContainer_.validateAddingInstruments(data);
         return resultData;

      }
   }//end of inner class

   

   /**

    * Constructor of the Add New Instrument Action
    * @param   parent
    * @param   cycleCont
    * @param   title
    */
   public AssignNewInstrAction(JFrame parent, CycleManager cycleCont, String title)
   {
      super(parent, title);
      parentFrame_ = parent;
      title_       = title;
      cycleContainer_ = cycleCont;

   }

   /**
    * @param   e
    */
   public void actionPerformedImpl(ActionEvent e)
   {
      DefaultListModel sourceList = new DefaultListModel();
      DefaultListModel destList   = new DefaultListModel();

      DualListBox box = new DualListBox(parentFrame_, sourceList, destList);
      // The validator is installed before show, so it is active for every addition made while the
      // dialog is open.
      box.setAddValidation(new ValidateAddInstr(box));
      
      box.setSourceModel(cycleContainer_.getCycleDefaults().getInstruments());

      // The same selected telescope drives both the removal from the source and the destination
      // contents, so the two lists start with no shared entries.
      String tels = cycleContainer_.getSelectedTelescope();
      box.removeFromSourceList(cycleContainer_.getCurrentInstruments(tels));

      box.setDestModel(cycleContainer_.getCurrentInstruments(tels));
      box.show();
      
      // 0 means the dialog was confirmed
      if (box.getValue() == 0)
      {
         Object[] obarray = box.getDestModel();
         String[] javaInstruments = new String[obarray.length];
         for (int i = 0; i < obarray.length; i++)
         {
            javaInstruments[i] = (String) obarray[i];
         }
         // The confirmed list is stored in the destination model's order.
         cycleContainer_.setCurrentCycleInstrList(javaInstruments);
      }

   }

} // end class
