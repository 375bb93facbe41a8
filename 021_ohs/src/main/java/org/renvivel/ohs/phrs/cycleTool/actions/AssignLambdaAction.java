package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.DualListBox;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * This Class will pop up a window to display a list of Lambdas and to select from them.
 *
 */

public class AssignLambdaAction extends ActionSuperclass{

    private JFrame parentFrame_;

    private DbbView view_;

    private String title_;

    private CycleManager cycleContainer_;

    public AssignLambdaAction(JFrame parent, CycleManager cycleCont, String title) {
       super(parent, title);
       parentFrame_ = parent;
       title_ = title;
       cycleContainer_ = cycleCont;
    }

    /**
     * In this method the Dual List Box is instanciated and set the values
     * 
     * @param e The action perfomance
     */
    public void actionPerformedImpl(ActionEvent e) {
       DefaultListModel sourceList = new DefaultListModel();
       DefaultListModel destList = new DefaultListModel();

       DualListBox box = new DualListBox(parentFrame_, sourceList, destList);

       // Lambda couples are read for the selected interferometric instrument, so that selection
       // decides which list is edited.
       String currInterfInstr = cycleContainer_.getSelectedInterfInstr();
       
       //the allowed Lambdas are taken from the Cycle Defaults
       box.setDataRemovingDuplicationFromSource(cycleContainer_
               .getCycleDefaults().getLambda(), cycleContainer_
               .getCurrentCycle().getLambdacouples(currInterfInstr));

       box.show();
       // 0 means the dialog was confirmed
       if (box.getValue() == 0) {
          // The destination entries are cast to String, so the list must hold only strings.
          Object[] obarray = box.getDestModel();
          String[] javaLambda = new String[obarray.length];

          for (int i = 0; i < obarray.length; i++) {
             javaLambda[i] = (String) obarray[i];
          }
          // Replaces the whole lambda list of the current cycle with the confirmed selection.
          cycleContainer_.setCurrentCycleLambdaList(javaLambda);
       }
    }

}
