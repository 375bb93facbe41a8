/*
 * Shows one request for editing: its recipe as a label, its parameters in an editable table, its
 * input frames in a table fed by a file chooser, drag and drop and a remove button, and its
 * product naming in a sub-panel. setRequest rebuilds the table models around the given request, so
 * edits in the tables go straight into that request's parameters and frame list. getRequest hands
 * back that same object. A lock flag, kept across setRequest calls, disables every editing control
 * at once.
 */
package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.renvivel.cpl.AssociationUtils;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.NamingScheme;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.Request;

/**
 * Panel showing a request and letting the user edit it: the recipe, its parameters, the input
 * frames (added from files, or dropped in, and removed) and the product naming. The edits are
 * made in the request shown.
 */
public class RequestPanel extends JPanel {

    private final JLabel recipeLabel_;
    private final DataColumnTable paramTable_;
    private final DataColumnTable frameTable_;
    private final NamingPanel namingPanel_;
    private final Action addAction_;
    private final Action removeAction_;
    /**
     * Made on first use and then kept, so the chooser reopens in the directory last browsed.
     */
    private JFileChooser frameChooser_;
    private Request request_;
    /**
     * Remembered so setRequest can reapply it to controls whose enabled state also depends on the
     * new request.
     */
    private boolean locked_;

    /**
     * Constructs a panel showing an empty request: no recipe, no frames, numeric naming.
     */
    public RequestPanel() {
        super( new BorderLayout() );
        recipeLabel_ = new JLabel();
        paramTable_ = new DataColumnTable();
        frameTable_ = new DataColumnTable();
        namingPanel_ = new NamingPanel();
        addAction_ = new AbstractAction( "Add Frames..." ) {
            public void actionPerformed( ActionEvent evt ) {
                addFramesFromChooser();
            }
        };
        removeAction_ = new AbstractAction( "Remove Selected" ) {
            public void actionPerformed( ActionEvent evt ) {
                removeSelectedFrames();
            }
        };

        Box box = new Box( BoxLayout.Y_AXIS );
        JPanel recipeLine = new JPanel( new BorderLayout() );
        recipeLine.add( recipeLabel_, BorderLayout.WEST );
        box.add( recipeLine );
        JScrollPane paramScroller = GUIUtils.wrapInScroller( paramTable_ );
        box.add( GUIUtils.wrapInBorder( paramScroller, "Parameters" ) );
        JScrollPane frameScroller = GUIUtils.wrapInScroller( frameTable_ );
        // Registered on both the scroll pane and the table inside it, so the whole frame area, not
        // only its rows, is covered.
        GUIUtils.enableFileListDragDrop( frameScroller );
        GUIUtils.enableFileListDragDrop( frameTable_ );
        Box frameBox = new Box( BoxLayout.Y_AXIS );
        Box frameButtons = new Box( BoxLayout.X_AXIS );
        frameButtons.add( Box.createHorizontalGlue() );
        frameButtons.add( new JButton( addAction_ ) );
        frameButtons.add( Box.createHorizontalStrut( 5 ) );
        frameButtons.add( new JButton( removeAction_ ) );
        frameBox.add( frameButtons );
        frameBox.add( frameScroller );
        box.add( GUIUtils.wrapInBorder( frameBox, "Input Frames" ) );
        box.add( namingPanel_ );
        add( box, BorderLayout.CENTER );

        // Runs last because setRequest ends with setLocked, which needs the actions and tables
        // made above. The starting request has a frame list, so adding and removing frames works
        // from the start.
        setRequest( new Request( null, null, new MarkedFrameList(), null,
                                 NamingScheme.NUMERIC ) );
    }

    /**
     * @return  the request shown, with the user's edits
     */
    public Request getRequest() {
        return request_;
    }

    /**
     * Shows a request.
     *
     * @param  request  request to show and edit
     */
    public void setRequest( Request request ) {
        // Everything below reads the new request; nothing of the previous request is kept, only
        // the lock flag.
        request_ = request;
        recipeLabel_.setText( "Recipe: " + ( request.getRecipe() == null
                                             ? "none"
                                             : request.getRecipe().toString() ) );
        // A request without parameters shows an empty table. The array is final so the column
        // classes below can read it, and each call builds fresh columns bound to this request's
        // array.
        final Parameter[] params = request.getParameters() == null
                                 ? new Parameter[ 0 ]
                                 : request.getParameters();
        // Only the row count comes from this model; the cells come from the data columns set on it
        // below.
        DataColumnTableModel paramModel = new DataColumnTableModel() {
            public int getRowCount() {
                return params.length;
            }
        };
        List cols = new ArrayList();
        cols.add( new DataColumn( "Name", false, 120 ) {
            public Object getValue( int irow ) {
                return params[ irow ].getName();
            }
        } );
        // Only this column overrides setValue, so it is the one through which table edits reach
        // the parameter.
        cols.add( new DataColumn( "Value", true, 100 ) {
            public Object getValue( int irow ) {
                return params[ irow ].getValue();
            }
            public void setValue( int irow, Object value ) {
                try {
                    // The edited value is turned into text and handed to the parameter to parse; a
                    // null value becomes the text "null". On a ParameterValueException the message
                    // is shown in an error dialog and the edit goes no further.
                    params[ irow ].setValueString( String.valueOf( value ) );
                }
                catch ( ParameterValueException e ) {
                    JOptionPane.showMessageDialog( RequestPanel.this,
                                                   e.getMessage(),
                                                   "Bad Parameter Value",
                                                   JOptionPane.ERROR_MESSAGE );
                }
            }
        } );
        cols.add( new DataColumn( "Description", false, 300 ) {
            public Object getValue( int irow ) {
                return params[ irow ].getDescription();
            }
            // The hover text comes from the parameter's constraint; a parameter without one gets
            // no tip.
            public String getRendererTip( int irow ) {
                return params[ irow ].getConstraint() == null
                     ? null
                     : params[ irow ].getConstraint().getDescription();
            }
        } );
        paramModel.setDataColumns( cols );
        paramTable_.setModel( paramModel );
        // With no input frames, an empty list not linked to the request is shown, and
        // addInputFrames and the frame actions leave the request alone.
        FrameList frames = request.getInputFrames() == null
                         ? new FrameList()
                         : request.getInputFrames();
        frameTable_.setModel( new FrameTableModel( frames, true ) );
        namingPanel_.setRequest( request );
        // Reapplies the current lock, since whether the add and remove actions are enabled also
        // depends on whether the new request has input frames.
        setLocked( locked_ );
    }

    /**
     * Adds frames to the input frames of the request shown.
     *
     * @param  frames  frames to add
     */
    public void addInputFrames( FrameList frames ) {
        // A request without an input frame list ignores the frames given. After adding, the table
        // is told that all rows changed, because its model was built on the request's own list.
        if ( request_.getInputFrames() != null ) {
            request_.getInputFrames().addAll( frames );
            ( (FrameTableModel) frameTable_.getModel() ).fireTableDataChanged();
        }
    }

    private void addFramesFromChooser() {
        if ( frameChooser_ == null ) {
            frameChooser_ = new JFileChooser( NamingPanel.getDefaultProductRoot() );
            frameChooser_.setMultiSelectionEnabled( true );
        }
        // Cancelling or closing the chooser leaves the frames unchanged; approving turns the
        // selected files into frames and adds them through addInputFrames.
        if ( frameChooser_.showDialog( this, "Add Frames" )
             == JFileChooser.APPROVE_OPTION ) {
            File[] files = frameChooser_.getSelectedFiles();
            addInputFrames( AssociationUtils.classifyFrames( Arrays.asList( files ) ) );
        }
    }

    private void removeSelectedFrames() {
        FrameTableModel model = (FrameTableModel) frameTable_.getModel();
        // Frames are looked up first and removed afterwards, because removing by row inside the
        // loop would shift later selected rows. With rows 1 and 3 selected, removing row 1 first
        // would move the old row 3 to row 2.
        int[] rows = frameTable_.getSelectedRows();
        List remove = new ArrayList();
        for ( int i = 0; i < rows.length; i++ ) {
            remove.add( model.getFrame( rows[ i ] ) );
        }
        for ( int i = 0; i < remove.size(); i++ ) {
            model.getFrames().remove( (Frame) remove.get( i ) );
        }
        // Fires even when nothing was selected, which just redraws the table.
        model.fireTableDataChanged();
    }

    /**
     * @param  locked  whether the request shown may not be edited
     */
    public void setLocked( boolean locked ) {
        locked_ = locked;
        paramTable_.setEnabled( !locked );
        frameTable_.setEnabled( !locked );
        // Adding and removing frames needs the panel unlocked and a request with a frame list; the
        // tables follow only the lock.
        addAction_.setEnabled( !locked && request_ != null
                               && request_.getInputFrames() != null );
        removeAction_.setEnabled( !locked && request_ != null
                                  && request_.getInputFrames() != null );
        namingPanel_.setLocked( locked );
    }

    public boolean isLocked() {
        return locked_;
    }
}
