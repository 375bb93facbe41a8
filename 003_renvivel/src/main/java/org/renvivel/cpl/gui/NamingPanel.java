package org.renvivel.cpl.gui;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.renvivel.cpl.NamingScheme;
import org.renvivel.cpl.Request;

/**
 * Panel used to determine the kind of naming stategy which will be
 * used to name product files in the processed request.
 * The user chooses among the standard naming schemes; the numeric
 * scheme is the initial default.
 */
public class NamingPanel extends JPanel {

    private final JComboBox namingSelector_;
    private final DirectorySelector rootSelector_;
    private Request request_;
    /**
     * Only affects whether the widgets are enabled; setRequest still works while locked.
     */
    private boolean locked_ = false;

    /**
     * Default constructor.
     */
    public NamingPanel() {
        super();
        rootSelector_ = new DirectorySelector( "Product Root Directory" );
        // Each edit of the directory field writes the directory into the current request.
        rootSelector_.getDirField().getDocument().addDocumentListener(
            new DocumentListener(){
                public void insertUpdate( DocumentEvent evt ) {
                    textChanged();
                }
                public void removeUpdate( DocumentEvent evt ) {
                    textChanged();
                }
                // Attribute changes leave the text unchanged, so they are ignored.
                public void changedUpdate( DocumentEvent evt ) {
                }
                void textChanged() {
                    // request_ must be set before any text change; the constructor sets it before
                    // returning.
                    request_.setProductRoot( rootSelector_.getDirectory() );
                }
            }
        );
        Vector nsList = new Vector( NamingScheme.STANDARD_SCHEMES );
        namingSelector_ = new JComboBox( nsList );
        // Chosen before the listener is attached, so no request is touched yet.
        namingSelector_.setSelectedIndex( 0 );
        namingSelector_.addItemListener(new ItemListener() {
            public void itemStateChanged( ItemEvent evt ) {
                // Switching items fires both a DESELECTED and a SELECTED event; only the latter
                // updates the request.
                if ( evt.getStateChange() == ItemEvent.SELECTED ) {
                    Object selection = namingSelector_.getSelectedItem();
                    request_.setNamingScheme( (NamingScheme) selection );
                }
            }
        });
        setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
        add( rootSelector_ );
        add( Box.createHorizontalStrut( 20 ) );
        add( new JLabel( "Naming Scheme: " ) );
        add( namingSelector_ );
        GUIUtils.wrapInBorder( this, "Product Naming" );
        // Must come after both widgets exist and their listeners are attached; from here on
        // request_ is never null. The numeric scheme is the initial default.
        setRequest( new Request( null, null, null, null,
                                 NamingScheme.NUMERIC ) );
    }

    /**
     * Sets the request for this panel's display.
     *
     * @param   req  new request
     */
    public void setRequest( Request req ) {
        // Assigned first because the two setters below fire the listeners, which write into
        // request_.
        request_ = req;
        // A request without a product root is changed in place to use the default directory.
        if ( request_.getProductRoot() == null ) {
            request_.setProductRoot( getDefaultProductRoot() );
        }
        namingSelector_.setSelectedItem( req.getNamingScheme() );
        rootSelector_.setDirectory( req.getProductRoot() );
    }

    public Dimension getMaximumSize() {
        // Caps the height at the preferred height, so a BoxLayout parent stretches the panel only
        // horizontally.
        return new Dimension( super.getMaximumSize().width, 
                              super.getPreferredSize().height );
    }

    /**
     * Returns true if the GUI components are insenitized.
     *
     * @return   locked
     */
    public boolean isLocked() {
        return locked_;
    }

    /**
     * Sets whether the GUI components should be insensitized.
     *
     * @param  locked  locked
     */
    public void setLocked( boolean locked ) {
        locked_ = locked;
        namingSelector_.setEnabled( ! locked_ );
        rootSelector_.setEnabled( ! locked_ );
    }

    /**
     * Gets the default location for the root directory of produced files,
     * i.e. the directory enclosing the location to which the produced
     * files will be written.
     *
     * @return   default root directory
     */
    public static File getDefaultProductRoot() {
        return DirectorySelector.getDefaultDirectory();
    }
}
