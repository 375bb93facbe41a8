package org.renvivel.ohs.phrs.viewpro;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.phrs.common.LoginVerify;

/**
 * This Action is invoked when the user wants to reset the saved login.
 */
class ViewProClosure3 extends ActionSuperclass {

    private final ViewPro viewPro;

    /**
     * Constructor.
     */
    ViewProClosure3(ViewPro vp, JFrame s, String name) {
        super(s, name);
        viewPro = vp;
    }
    
    /**
     * Clears the stored login; the viewPro field is kept but not used here.
     */
    public final void actionPerformedImpl(ActionEvent e) {
        LoginVerify.resetLoginFile();
    }

}
