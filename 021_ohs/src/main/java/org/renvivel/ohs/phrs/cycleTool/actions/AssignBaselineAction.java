package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.DualListBox;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * This dialog displays a dual list box which can be used to set the current
 * Cycle Baseline. Instances of this class will usually be invoked by a Swing
 * Action.
 *
 */

public class AssignBaselineAction extends ActionSuperclass {
   private JFrame parentFrame_;

   private DbbView view_;

   private String title_;

   private CycleManager cycleContainer_;

   public AssignBaselineAction(JFrame parent, CycleManager cycleCont, String title) {
      super(parent, title);
      parentFrame_ = parent;
      title_ = title;
      
      cycleContainer_ = cycleCont;

   }

   public void actionPerformedImpl(ActionEvent e) {
      DefaultListModel sourceList = new DefaultListModel();
      DefaultListModel destList = new DefaultListModel();

      // Baselines are read per selected interferometric instrument, so that selection decides
      // which list is edited.
      String currInterfInstr = cycleContainer_.getSelectedInterfInstr();
      
      DualListBox box = new DualListBox(parentFrame_, sourceList, destList);
      
      //the allowed Baselines are taken from the Cycle Defaults and NOT from the 
      //Baselines associated with the Telescope selection...
      box.setDataRemovingDuplicationFromSource(cycleContainer_.getCycleDefaults()
                                               .getBaselines(), 
                                               cycleContainer_.getCurrentCycle()
                                                   .getBaselines(currInterfInstr)); 
      box.show();
      
      // 0 means the dialog was confirmed
      if (box.getValue() == 0) {
          // Entries of the destination list are cast to String, so the list must hold only strings
          // or the cast fails.
          Object[] array = box.getDestModel();
          String[] javaBaselines = new String[array.length];
          
          for (int i = 0; i < array.length; i++) {
              javaBaselines[i] = (String) array[i];
          }
          // Replaces the current cycle's baseline list as a whole with the confirmed selection,
          // which may be empty.
          cycleContainer_.setCurrentCycleBaselineList(javaBaselines);       
      }     
   }

}
