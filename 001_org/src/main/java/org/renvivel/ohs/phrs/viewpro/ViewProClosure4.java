package org.renvivel.ohs.phrs.viewpro;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phrs.common.ExitPanel;

/**
 * This Action is invoked when the user wants to quit the program.
 */
class ViewProClosure4 extends ActionSuperclass {

    private final ViewPro viewPro;

    /**
     * Constructor.
     */
    ViewProClosure4(ViewPro vp, JFrame s, String name) {
        super(s, name);
        viewPro = vp;
    }
    
    /**
     * Exit is delegated to ExitPanel; viewPro is not used in this method.
     */
    public final void actionPerformedImpl(ActionEvent e) {
        ExitPanel.exitAction();
    }

}
