/*
 * Mouse listener that shows the given dialog when the pointer enters the component it is
 * registered on. A dialog that is already visible is left alone.
 */
package org.renvivel.ohs.phase2.apps.ot.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

/**
 * Shows the given dialog when the mouse enters the component.
 */
public class TargetedMouseHandler extends MouseAdapter{

    private JDialog panelToBeShown;

    public TargetedMouseHandler(final JDialog popup){
        this.panelToBeShown = popup;
    }

    @Override
    public  void mouseEntered(MouseEvent e)
    {
        if(!panelToBeShown.isVisible())
            panelToBeShown.setVisible(true);
    }

}
