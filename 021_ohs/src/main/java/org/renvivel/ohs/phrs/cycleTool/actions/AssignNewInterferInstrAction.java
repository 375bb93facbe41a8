/*
 * Lets the user choose the current cycle's interferometric instruments from the cycle defaults in
 * a DualListBox. On confirmation the destination list is stored through
 * setCurrentCycleInterfInstrList. Unlike the instrument and country dialogs, source and
 * destination are filled by one setDataRemovingDuplicationFromSource call, and no add validation
 * is installed.
 */
package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.DualListBox;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

public class AssignNewInterferInstrAction extends ActionSuperclass{

    private JFrame parentFrame_;
    private DbbView view_;
    private String title_;
    private CycleManager cycleContainer_;

    public AssignNewInterferInstrAction(JFrame parent, CycleManager cycleCont, String title) {
        super(parent, title);
        parentFrame_ = parent;
        title_ = title;
        cycleContainer_ = cycleCont;
    }

    /**
     * This method opens the DualListBox used to adding new Interferometric Instruments
     * The list to choose from come from the Cycle defaults
     * @param e The action Event 
     */

    public void actionPerformedImpl(ActionEvent e) {
        DefaultListModel sourceList = new DefaultListModel();
        DefaultListModel destList = new DefaultListModel();
        
        DualListBox box = new DualListBox(parentFrame_, sourceList, destList);

        // The first array is the offered defaults and the second is the cycle's current
        // interferometric instruments. As the method name says, current entries are dropped from
        // the source; for example, defaults X, Y with current Y leave only X to choose.
        box.setDataRemovingDuplicationFromSource(cycleContainer_.getCycleDefaults()
                .getInterferometricInstr(), cycleContainer_.getCurrentCycle()
                .getInterferometricInstruments());

        box.show();
        
        // 0 means the dialog was confirmed
        if (box.getValue() == 0) {
            Object[] obarray = box.getDestModel();
            String[] javaInterInstruments = new String[obarray.length];
            
            for (int i = 0; i < obarray.length; i++) {
                // Each destination element is cast to String to build the array that the cycle
                // manager's setter takes.
                javaInterInstruments[i] = (String) obarray[i];
            }
            cycleContainer_.setCurrentCycleInterfInstrList(javaInterInstruments);
        }
        
    }
}
