/*
 * Builds a small window with an icon and an HTML label saying what the program does, plus a Close
 * button. The window is packed to fit its content and centred on the screen.
 */
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The window telling what the recipe execution front end is.
 */
public class AboutWindow extends JFrame {

    public AboutWindow() {
        super( "About" );
        // The 10-pixel gaps and the empty 10-pixel border keep the text and the button away from
        // the window edges.
        JPanel panel = new JPanel( new BorderLayout( 10, 10 ) );
        panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        panel.add( new JLabel( "<html><b>Recipe execution</b><br>"
                             + "Runs the recipes of a recipe library on input "
                             + "frames,<br>singly or as a pool of requests, "
                             + "and lists their products.</html>",
                               Icons.EXECOK, JLabel.LEFT ),
                   BorderLayout.CENTER );
        JPanel buttons = new JPanel();
        buttons.add( new JButton( new AbstractAction( "Close" ) {
            public void actionPerformed( ActionEvent evt ) {
                // dispose releases the window's native resources instead of just hiding it, so
                // each About request needs a new AboutWindow.
                dispose();
            }
        } ) );
        panel.add( buttons, BorderLayout.SOUTH );
        setContentPane( panel );
        pack();
        // With a null component, the window is centred on the screen.
        setLocationRelativeTo( null );
    }
}
