/*
 * Shows a label, a text field and a Browse button in one row, for entering a directory either by
 * typing or by picking it in a file chooser. The field's text is the only state: getDirectory
 * reads it, and setDirectory and the chooser write it. Disabling the panel also disables the field
 * and the button.
 */
package org.renvivel.cpl.gui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled field holding a directory, with a button choosing it in a file chooser.
 */
public class DirectorySelector extends JPanel {

    private final JTextField dirField_;
    private final JButton browseButton_;
    /**
     * Created on the first click and then reused, so the chooser keeps its settings between uses.
     */
    private JFileChooser chooser_;

    /**
     * @param  title  label of the field
     */
    public DirectorySelector( String title ) {
        dirField_ = new JTextField( 24 );
        browseButton_ = new JButton( new AbstractAction( "Browse..." ) {
            public void actionPerformed( ActionEvent evt ) {
                // DIRECTORIES_ONLY means files cannot be picked, so only a directory can reach
                // setDirectory.
                if ( chooser_ == null ) {
                    chooser_ = new JFileChooser();
                    chooser_.setFileSelectionMode( JFileChooser
                                                  .DIRECTORIES_ONLY );
                }
                // Opens the chooser where the field points when it holds a path. An empty field
                // keeps the chooser's previous or default location.
                File dir = getDirectory();
                if ( dir != null ) {
                    chooser_.setCurrentDirectory( dir );
                }
                // The field changes only on approval; cancelling leaves the typed text as it was.
                if ( chooser_.showDialog( DirectorySelector.this, "Select" )
                     == JFileChooser.APPROVE_OPTION ) {
                    setDirectory( chooser_.getSelectedFile() );
                }
            }
        } );
        // X_AXIS keeps label, field and button in a row; the 5-pixel strut separates field and
        // button.
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
        add( new JLabel( title + ": " ) );
        add( dirField_ );
        add( Box.createHorizontalStrut( 5 ) );
        add( browseButton_ );
    }

    /**
     * @return  the text field holding the directory
     */
    public JTextField getDirField() {
        return dirField_;
    }

    /**
     * @return  the directory in the field, or null if it is empty
     */
    public File getDirectory() {
        String text = dirField_.getText().trim();
        // The text is trimmed, so a field with only spaces counts as empty and returns null. The
        // path is not checked for being an existing directory.
        return text.length() == 0 ? null : new File( text );
    }

    /**
     * @param  dir  directory to show (null: none)
     */
    public void setDirectory( File dir ) {
        // Null clears the field, so getDirectory then returns null again.
        dirField_.setText( dir == null ? "" : dir.getPath() );
    }

    /**
     * JPanel's setEnabled does not reach its children, so the field and button are switched
     * explicitly.
     */
    public void setEnabled( boolean enabled ) {
        super.setEnabled( enabled );
        dirField_.setEnabled( enabled );
        browseButton_.setEnabled( enabled );
    }

    /**
     * @return  the directory chosen when none is given: the working directory
     */
    public static File getDefaultDirectory() {
        // Comes from the user.dir system property, which is the directory the program was started
        // from.
        return new File( System.getProperty( "user.dir" ) );
    }
}
