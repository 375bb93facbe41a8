package org.renvivel.cpl.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameLevel;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.FrameType;
import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.gui.FileImageDisplayService;

/**
 * TableModel for displaying a list of frames.
 *
 * <p>This class does not provide any selection capability of its own.
 * If required the JTable which is displaying it should cause its
 * <code>getSelectedRows</code> method to appropriately reflect
 * a selection.
 */
public class FrameTableModel extends DataColumnTableModel {

    private final FrameList frames_;
    /**
     * Caches one cell component per frame, with separate maps for Display and Locate so a frame
     * can hold both. Entries are added on first lookup and never removed.
     */
    private Map displayButtons_ = new HashMap();
    private Map locateButtons_ = new HashMap();

    /**
     * Constructs a model for a given frame list.
     *
     * @param  frames   frame list to display
     * @param  editable  whether the model should support editing of frame
     *         characteristics
     */
    public FrameTableModel( final FrameList frames, boolean editable ) {
        // Held by reference: rows follow the list's current size and contents, and edits write
        // straight into its frames.
        frames_ = frames;

        /* Set up cell editors. */
        final TableCellEditor groupEditor =
                Renderers.getOptionEditor( FrameGroup.ALL_GROUPS );
        final TableCellEditor levelEditor =
                Renderers.getOptionEditor( FrameLevel.ALL_LEVELS );
        final TableCellEditor typeEditor =
                Renderers.getOptionEditor( FrameType.ALL_TYPES );
        final TableCellEditor filenameEditor =
                Renderers.getTrailingStringEditor();

        final TableCellRenderer filenameRenderer =
                Renderers.getTrailingStringRenderer();
        final TableCellRenderer buttRenderer = Renderers.getComponentRenderer();

        // Passes false, so the filename is read-only even when the model is editable.
        DataColumn filenameCol =
                new DataColumn( "Filename", false, 200 ) {
            public Object getValue( int irow ) {
                // Only the bare name is shown; the tooltip gives the canonical path.
                return getFrame( irow ).getFile().getName();
            }
            public void setValue( int irow, Object value ) {
                // A typed name without a directory becomes a path relative to the working
                // directory, not to the frame's old directory.
                getFrame( irow ).setFile( new File( (String) value ) );
            }
            public TableCellRenderer getCellRenderer( int irow ) {
                return filenameRenderer;
            }
            public TableCellEditor getCellEditor( int irow ) {
                return filenameEditor;
            }
            public String getRendererTip( int irow ) {
                return getFrame( irow ).getCanonicalPath();
            }
        };

        DataColumn groupCol =
                new DataColumn( "Group", editable, 15 ) {
            public Object getValue( int irow ) {
                return getFrame( irow ).getGroup();
            }
            public void setValue( int irow, Object value ) {
                getFrame( irow ).setGroup( (FrameGroup) value );
            }
            public TableCellEditor getCellEditor( int irow ) {
                return groupEditor;
            }
            public String getRendererTip( int irow ) {
                return getFrame( irow ).getCanonicalPath();
            }
        };

        DataColumn levelCol =
                new DataColumn( "Level", editable ) {
            public Object getValue( int irow ) {
                return getFrame( irow ).getLevel();
            }
            public void setValue( int irow, Object value ) {
                getFrame( irow ).setLevel( (FrameLevel) value );
            }
            public TableCellEditor getCellEditor( int irow ) {
                return levelEditor;
            }
            public String getRendererTip( int irow ) {
                return getFrame( irow ).getCanonicalPath();
            }
        };

        /* The classification we treat as a string, not choosing from
         * a predefined list, so we don't include an override of
         * getCellRenderer() or getCellEditor() here. */
        DataColumn classificationCol =
                new DataColumn( "Classification", editable, 
                    String.class
                    ) {
            public Object getValue( int irow ) {
                return getFrame( irow ).getTag();
            }
            public void setValue( int irow, Object value ) {
                getFrame( irow ).setTag( (String) value );
            }
            public String getRendererTip( int irow ) {
                return getFrame( irow ).getCanonicalPath();
            }
        };

        DataColumn typeCol =
                new DataColumn( "Type", editable ) {
            public Object getValue( int irow ) {
                return getFrame( irow ).getType();
            }
            public void setValue( int irow, Object value ) {
                getFrame( irow ).setType( (FrameType) value );
            }
            public TableCellEditor getCellEditor( int irow ) {
                return typeEditor;
            }
            public String getRendererTip( int irow ) {
                return getFrame( irow ).getCanonicalPath();
            }
        };

        // Editable so that clicks reach the button through the component editor, since a renderer
        // only paints it. Passing false selects Locate mode.
        DataColumn displayerCol = new DataColumn( "", true ) {
            TableCellEditor editor = Renderers.getComponentEditor();
            public Object getValue( int irow ) {
                return getDisplayButton( getFrame( irow ), false );
            }
            public TableCellRenderer getCellRenderer( int irow ) {
                return buttRenderer;
            }
            public TableCellEditor getCellEditor( int irow ) {
                return editor;
            }
            public String getRendererTip( int irow ) {
                return "Locate file in Gasgano";
            }
        };

        // Same as the column above but in Display mode, which hands the file to an external
        // viewer.
        DataColumn viewerCol = new DataColumn( "", true ) {
            TableCellEditor editor = Renderers.getComponentEditor();
            public Object getValue( int irow ) {
                return getDisplayButton( getFrame( irow ), true );
            }
            public TableCellRenderer getCellRenderer( int irow ) {
                return buttRenderer;
            }
            public TableCellEditor getCellEditor( int irow ) {
                return editor;
            }
            public String getRendererTip( int irow ) {
                return "Send file to external viewer";
            }
        };

        // Display order of the columns; only these four are shown.
        List columns = new ArrayList();
        columns.add( filenameCol );
        columns.add( classificationCol );
        columns.add( displayerCol );
        columns.add( viewerCol );
        setDataColumns( columns );
    }

    public int getRowCount() {
        return frames_.size();
    }

    /**
     * Returns  frame for a given row.
     *
     * @param  irow  row index for the frame of interest
     * @return   frame
     */
    public Frame getFrame( int irow ) {
        // irow is a model row index and must lie within the frame list.
        return frames_.getFrame( irow );
    }

    /**
     * Returns the full list of frames which this model exposes.
     *
     * @return   frame list
     */
    public FrameList getFrames() {
        return frames_;
    }

    /**
     * Creates a button component for use with a frame.
     *
     * @param   frame  frame to create the button for
     * @param   useCPLViewing  choose view mode (true) or locate mode (false)
     * @return   button component keyed to the frame
     */
    private Component createOptionButton( final Frame frame,
                                          final boolean useCPLViewing ) {
        final String label = useCPLViewing ? "Display" : "Locate";
        // The label, path and mode are captured, so each button stays bound to one frame for its
        // lifetime.
        AbstractAction viewerAction = new AbstractAction( label ) {
            public void actionPerformed( ActionEvent evt ) {
                System.out.println( label + " frame " + 
                    frame.getCanonicalPath() );
                try {
                    FileImageDisplayService.getInstance()
                                           .displayFile( new String[] {
                    frame.getCanonicalPath() },
                                                         useCPLViewing );
                }
                catch ( ServiceException e ) {
                    // A failing service only prints a stack trace; the click has no other visible
                    // effect.
                    e.printStackTrace();
                }
            }
        };
        return new JButton( viewerAction );
    }

    /**
     * Returns a cell component to be used for viewing or locating options
     * of a frame in a table cell.
     * This may be a button or a do-nothing component if the frame
     * is not displayable in the CPL viewer.
     *
     * @param   frame  frame for button
     * @param   useCPLViewing  choose view mode (true) or locate mode (false)
     * @return  button component or empty panel
     */
    private Component getDisplayButton( Frame frame, boolean useCPLViewing ) {
        // Built lazily and cached so that every render of a row returns the same component.
        Map buttMap = useCPLViewing ? displayButtons_ : locateButtons_;
        // The frame type is checked only on first lookup; a later change of type keeps the cached
        // component.
        if ( ! buttMap.containsKey( frame ) ) {
            if ( frame.getType() == FrameType.IMAGE 
                || frame.getType() == FrameType.TABLE ) {
                buttMap.put( frame, createOptionButton( frame, 
                    useCPLViewing ) );
            }
            else {
                // Frames that are neither IMAGE nor TABLE get an empty panel, so the cell shows no
                // button.
                buttMap.put( frame, new JPanel() );
            }
        }
        return (Component) buttMap.get( frame );
    }
}
