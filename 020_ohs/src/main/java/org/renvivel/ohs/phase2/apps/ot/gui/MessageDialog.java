package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MessageDialog {
    /**
     * A single frame is shared by every caller, so the show and hide calls act on one common
     * window.
     */
    private static JFrame dialog = new JFrame("Message");
    
    public MessageDialog() {
    }
    
    /**
     * Shows a modeless dialog on the screen at the centre of the
     * screen.
     */ 
    public static void show(String mess) {
        
        // dimensions of the current screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        // set the message text
        JLabel messLabel = new JLabel(" "+mess);
        
        dialog.getContentPane().removeAll();
        dialog.getContentPane().add(messLabel);
        
        // pack() is needed before reading the label size; before layout the label's size is still
        // zero.
        dialog.pack();
        // size the dialog box
        Dimension dialogSize = new Dimension(messLabel.getSize().width+30,
                messLabel.getSize().height + 100);
        
        dialog.setSize(dialogSize);
        
        // now set the dialog box
        int posX = (screenSize.getSize().width - dialogSize.getSize().width)/2;
        int posY = (screenSize.getSize().height - dialogSize.getSize().height)/2;
        dialog.setLocation(posX, posY);
        dialog.setVisible(true);
        dialog.repaint();        
    }
    
    /**
     * Hide the dialog
     */
    public static void hide() {
        dialog.setVisible(false);
    }
}
