/*
 * Shows a given string in a scrollable text area inside its own window, with Close, Save and Print
 * buttons along the bottom. The constructor stores the string, builds the components and their
 * listeners in init, then packs and shows the frame, so a caller only has to construct it. Save
 * writes that stored string to a file the user picks through a chooser held by the frame, and
 * Close disposes of the window.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.gui.widgets.SwingFileChooser;

public class TextView extends JFrame {

    /**
     * The close button.
     */

    public JButton closeButton;
    public JButton saveButton;
    public JButton printButton;

    private JTextArea textArea; // The text area.
    private String text;

    /**
     * One chooser per frame, reused for every save from this window, so the dialog keeps its state
     * between saves.
     */
    private JFileChooser jfc = new SwingFileChooser();

    /**
     * Construct the text view laying out the GUI objects.
     */

    public TextView( String textIn ) {

        super( "Queues holding OB" );

        // Must be set before init, which builds the text area from it.
        text = textIn;

        init();
        // Packing after init sizes the frame to the preferred sizes of the finished layout.
        pack();
        setVisible( true );

    }

    private void init() {

        closeButton = new JButton( "Close" );
        saveButton = new JButton( "Save" );
        printButton = new JButton( "Print" );

        textArea = new JTextArea( text );

        JScrollPane jspTextArea = new JScrollPane( textArea );

        JPanel pnlMain = new JPanel();
        pnlMain.setLayout( new GridBagLayout() );

        GridBagAdder.add( pnlMain, jspTextArea, 0, 0, 5, 1,
                          1, 1, GridBagConstraints.CENTER,
                          GridBagConstraints.BOTH );

        GridBagAdder.add( pnlMain, closeButton, 0, 1, 1, 1,
                          0, 0, GridBagConstraints.CENTER,
                          GridBagConstraints.BOTH );

        GridBagAdder.add( pnlMain, saveButton, 1, 1, 1, 1,
                          0, 0, GridBagConstraints.CENTER,
                          GridBagConstraints.BOTH );

        // An empty label in column 2 carries the only nonzero horizontal weight in the bottom row,
        // so it takes up the spare width and keeps Print apart from Close and Save.
        GridBagAdder.add( pnlMain, new JLabel(), 2, 1, 1, 1,
                          1, 0, GridBagConstraints.CENTER,
                          GridBagConstraints.BOTH );

        GridBagAdder.add( pnlMain, printButton, 4, 1, 1, 1,
                          0, 0, GridBagConstraints.CENTER,
                          GridBagConstraints.BOTH );

        getContentPane().add( pnlMain );

        // ///////////////////////////////////////////
        // CallBack methods
        // ///////////////////////////////////////////

        printButton.addActionListener( new ActionListener() {

                                           public void actionPerformed( ActionEvent ev ) {

                                           }}
        );

        saveButton.addActionListener( new ActionListener() {

                                          public void actionPerformed( ActionEvent ev ) {

                                              // A null parent centres the dialog on the screen;
                                              // cancelling or closing the dialog writes nothing.
                                              if ( jfc.showSaveDialog( null )==JFileChooser.APPROVE_OPTION ) {

                                                  try {

                                                      // Writes the string given to the constructor, not
                                                      // the current contents of the text area; an existing
                                                      // file is truncated and replaced.
                                                      FileWriter writer = new FileWriter( jfc.getSelectedFile() );
                                                      writer.write( text );
                                                      writer.close();

                                                  } catch ( IOException e ) {

                                                      // On a write failure the user sees an error dialog
                                                      // naming the chosen file, and the stack trace goes
                                                      // to standard error.
                                                      JOptionPane.showMessageDialog( null,
                                                                                     "An error occured while writing file " + jfc.getSelectedFile(),
                                                                                     "I/O Error",
                                                                                     JOptionPane.ERROR_MESSAGE
                                                                                     );
                                                      e.printStackTrace();
                                                  }
                                              }
                                          }
                                      }
        );

        closeButton.addActionListener( new ActionListener() {

                                           public void actionPerformed( ActionEvent ev ) {

                                               // Releases this window and its resources.
                                               dispose();

                                           }}
        );

    }


}
