package org.renvivel.cpl.gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

import org.renvivel.cpl.AssociationUtils;
import org.renvivel.cpl.BourneSyntax;
import org.renvivel.cpl.CPLException;
import org.renvivel.cpl.CommandSequence;
import org.renvivel.cpl.CshSyntax;
import org.renvivel.cpl.Frame;
import org.renvivel.cpl.FrameGroup;
import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.MarkedFrameList;
import org.renvivel.cpl.NamingScheme;
import org.renvivel.cpl.Parameter;
import org.renvivel.cpl.ParameterValueException;
import org.renvivel.cpl.PerlSyntax;
import org.renvivel.cpl.Recipe;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.ScriptSyntax;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.MessageListener;
import org.renvivel.cpl.jni.StreamMessageListener;
import org.renvivel.dfs.gui.SwingFileChooser;
import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.data.AssociationService;
import org.renvivel.dfs.services.data.FileAssociationNode;

/**
 * The graphical user interface for a {@link Recipe}.
 * It assumes a recipe to be already loaded.
 */
public class CPLFrame extends JFrame implements ExecutionListener {

    /**
     * The tab pane holding the current or single-shot request.  The
     * text of the tab is 'Current'.  This request is put in the pool
     * when the <em>Add to pool</em> button is pressed.  The contents have no
     * effect on the recipe execution unless the <em>Execute</em> button
     * is pressed.
     */
    final RequestPanel singlePanel_;

    /** The tab pane holding the request which is selected in the request queue. */
    final RequestPanel queuedPanel_;

    /** The tab pane holding the currently executing request. */
    final RequestPanel executingPanel_;

    /**
     * The pane holding one of the {@link #singlePanel_},
     * {@link #queuedPanel_} or {@link #executingPanel_} tab panels.
     */
    private final JTabbedPane tabber_;

    /** The panel displaying the output frames list. */
    private final JTable outFrameTable_;

    /**
     * Kept so setOutputFrames can scroll the table to its newest rows.
     */
    private final JScrollPane outFrameScroller_;

    /** The panel displaying messages from the execution process. */
    final LogArea logArea_;

    /** The component which allows the user to choose a syntax for the script */
    private final JComboBox syntaxChooser_;

    /** The panel displaying the list of requests to be executed. */
    private final RequestPoolDisplay poolDisplay_;

    /** Where messages from task execution process standard error channel are put. */
    private PrintWriter errorWriter_;

    /** Where wide-ranging informational messages are put. */
    private PrintWriter messageWriter_;

    /** Where messages with low chatter value from the task execution process are put. */
    private PrintWriter controlWriter_;

    /** Where script command messages are put. */
    private PrintWriter commandWriter_;

    /** Where messages for the execution log are put. */
    private PrintWriter logFileWriter_;

    /** Formatter for writing times into strings. */
    private static DateFormat dateFormatter_ = new SimpleDateFormat( "yyyy-MM-dd_HH:mm:ss" );

    /** The action corresponding to the <em>Execute</em> button. */
    private final Action executeSingleAction_;

    /** The action corresponding to the <em>Execute Selected</em> button. */
    private final Action executeQueueAction_;

    /** The action corresponding to the <em>Add to pool</em> button. */
    private final Action enqueueAction_;

    /** The action corresponding to the <em>Load</em> button. */
    private final Action loadAction_;

    /** The action corresponding to the <em>Save</em> button. */
    private final Action saveAction_;

    /** The action corresponding to the <em>Close</em> button. */
    private final Action closeAction_;

    /** The action corresponding to the <em>About</em> button. */
    private final Action aboutAction_;

    /** The action corresponding to the <em>Clear Current</em> button. */
    private final Action clearPanelAction_;

    /** The action corresponding to the <em>Clear Messages</em> button. */
    private final Action logClearAction_;

    /** The action corresponding to the <em>Save Messages</em> button. */
    private final Action logSaveAction_;

    /** The action corresponding to the <em>Clear Output Frames</em> button. */
    private final Action outClearAction_;

    /**
     * The choosers are created on first use by their getter methods.
     */
    private JFileChooser configChooser_;
    private JFileChooser logChooser_;
    private JFileChooser scriptChooser_;

    /** The pool of requests which are ready to execute. */
    RequestPool requestPool_;

    /** The recipe associated with this panel. */
    private Recipe recipe_;

    /** The list of output frames. */
    private FrameList outFrames_;

    /** Library loader for JNI libraries to be used. */
    private LibraryLoader libLoader_;

    /** Sequence of commands sent to executors. */
    private CommandSequence script_;

    /** Position in the {@link #script_} buffer after the current executor's request. */
    private int scriptPos_;

    /** The request executor which is running requests, if one exists. */
    RequestExecutor activeExecutor_;

    /** Serial number counting queue requests produced by this GUI. */
    private int nextQueued_;

    /** Filename extension for XML input files. */
    private static final String XmlSuffix = ".xml";

    String panelName_;

    /** Cursor presented while the task is running. */
    private static final Cursor BUSY_CURSOR =
        new Cursor( Cursor.WAIT_CURSOR );

    /**
     * Items of the syntax chooser. initScript compares the selection against these strings.
     */
    private static final String SH_SYNTAX = "Bourne shell";
    private static final String CSH_SYNTAX = "C shell";
    private static final String PERL_SYNTAX = "Perl";

    /**
     * Constructs a CPLFrame for a given Recipe and no name.
     *
     * @param   recipe  the recipe for which this GUI controls execution
     */
    public CPLFrame( Recipe recipe ) {
        // A null name makes the recipe name the title, or "No Recipe" when recipe is null too.
        this( recipe, null);
    }

    /**
     * Constructs a CPLFrame for a given Recipe.
     *
     * @param   recipe  the recipe for which this GUI controls execution
     * @param   panelName  name of the frame; if null the recipe name is used
     */
    public CPLFrame( final Recipe recipe, String panelName ) {

        if ( panelName == null )
            panelName = recipe == null ? "No Recipe" : recipe.getName();
        panelName_ = panelName;
        // Initialise basic state.

        this.setTitle( panelName_ );
        this.recipe_ = recipe;
        // A local alias so the anonymous actions below can use the frame as the dialog parent and
        // read singlePanel_ when they fire.
        CPLFrame frame = this;
        JPanel basePanel = (JPanel) getContentPane();
        basePanel.setLayout( new BorderLayout() );

        JSplitPane vsplitter = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
        vsplitter.setOneTouchExpandable( true );
        JComponent top = new Box( BoxLayout.Y_AXIS );
        JComponent bottom = new Box( BoxLayout.Y_AXIS );
        vsplitter.setTopComponent( top );
        vsplitter.setBottomComponent( bottom );
        basePanel.add( vsplitter, BorderLayout.CENTER );
        vsplitter.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        requestPool_ = new RequestPool();

        // Initialise the GUI actions.

        executeSingleAction_ =
            new AbstractAction( "Execute" ) {
                // A single, one-time request, panel is executed.
                public void actionPerformed( ActionEvent evt ) {
                    // The Current request is wrapped in a throwaway pool of its own, so it goes
                    // through the same queue path as pooled requests without being added to
                    // requestPool_.
                    final RequestPanel requestPanel = singlePanel_;
                    final Request request = requestPanel.getRequest();
                    // This name is what the request's toString reports in messages such as
                    // "Executing request: ...".
                    final String reqName = "Current";
                    RequestPool pool = new RequestPool();
                    pool.add( new NamedRequest( request, reqName ) );
                    final RequestQueue queue = pool.getEntireQueue();
                    executeQueue( queue );
                }
            };

        executeQueueAction_ =
            new AbstractAction( "Execute Selected" ) {
                // The selected subset of the pool of requests are executed.
                public void actionPerformed( ActionEvent evt ) {
                    // Earlier selection marks are cleared and only the chosen requests are marked.
                    // The actions are refreshed before the run starts.
                    requestPool_.clearAllSelected();
                    final RequestQueue queue = poolDisplay_.getSelectedRequests();
                    requestPool_.setEnabledQueue( queue );
                    configureAvailableActions();
                    executeQueue( queue );
                }
            };

        enqueueAction_ =
            new AbstractAction( "Add to pool" ) {
                // The currently shown or most recently executed request panel
                // is added to the request pool.
                public void actionPerformed( ActionEvent evt ) {
                    // The request's name is drawn from the counter only when there is a panel to
                    // copy from.
                    RequestPanel panel = getShownRequestPanel();
                    if ( panel != null ) {
                        String reqName = nextQueuedRequestName();
                        Request request = panel.getRequest();
                        requestPool_.add( new NamedRequest( request, reqName ) );
                    }
                }
            };

        loadAction_ =
            new AbstractAction( "Load Current Settings" ) {
                // Allows the contents of an XML request file to be loaded.
                public void actionPerformed( ActionEvent evt ) {
                    try {
                        Request oldRequest =
                            frame.singlePanel_.getRequest();
                        Request newRequest =
                            loadConfiguration( oldRequest );
                        // null means the user cancelled somewhere in the load dialogs.
                        if ( newRequest != null ) {
                            setSingleRequest( newRequest );
                        }
                    }
                    catch ( FileNotFoundException e ) {
                        JOptionPane.showMessageDialog( frame, e.getMessage(),
                                                       "Load Failed",
                                                       JOptionPane.ERROR_MESSAGE );
                    }
                    catch ( CPLException e ) {
                        JOptionPane.showMessageDialog( frame,
                                                       "Error parsing " +
                                                       "configuration file: " +
                                                       e.getMessage(),
                                                       "Load Failed",
                                                       JOptionPane
                                                               .ERROR_MESSAGE );
                    }
                    catch ( ParameterValueException e ) {
                        JOptionPane.showMessageDialog( frame,
                                                       "Corrupt parameters in" +
                                                       " configuration file:" +
                                                       e.getMessage(),
                                                       "Load Failed",
                                                       JOptionPane
                                                               .ERROR_MESSAGE );
                    }
                    catch ( IOException e ) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog( frame,
                                                       "I/O error: " +
                                                       e.getMessage(),
                                                       "Load Failed",
                                                       JOptionPane
                                                               .ERROR_MESSAGE );
                    }
                }
            };

        saveAction_ =
            new AbstractAction( "Save Current Settings" ) {
                // Allows the contents of the current panel to be written 
                // to an XML request file.
                public void actionPerformed( ActionEvent evt ) {
                    try {
                        Request request =
                            frame.singlePanel_.getRequest();
                        saveConfiguration( request );
                    }
                    catch ( IOException e ) {
                        JOptionPane.showMessageDialog( frame,
                                                       "I/O error: " +
                                                       e.getMessage(),
                                                       "I/O Error",
                                                       JOptionPane
                                                               .ERROR_MESSAGE );
                    }
                }
            };
        clearPanelAction_ =
            new AbstractAction( "Clear Current" ) {
                // Clears the contents of the current or most recently
                // executed single request panel.
                public void actionPerformed( ActionEvent evt ) {
                    // Only an explicit Yes clears anything. No or closing the dialog leaves
                    // everything as it is.
                    if ( JOptionPane
                            .showConfirmDialog( CPLFrame.this,
                                                "This will clear all log " +
                                                "messages, input frames " +
                                                "and output frames. Proceed?",
                                                "Clear Current Panel",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE
                                                    ) 
                        == JOptionPane.YES_OPTION ) {
                        clearPanel();
                    }
                }
            };

        closeAction_ =
                new AbstractAction( "Close" ) {
                    // Close this window.
                    public void actionPerformed( ActionEvent evt ) {
                        dispose();
                    }
                };

        aboutAction_ =
                new AbstractAction( "About" ) {
                    public void actionPerformed( ActionEvent evt ) {
                        new AboutWindow().show();
                    }
                };

        logClearAction_ =
                new AbstractAction( "Clear Messages" ) {
                    public void actionPerformed( ActionEvent evt ) {
                        clearLogMessages();
                    }
                };

        logSaveAction_ =
                new AbstractAction( "Save Messages" ) {
                    // Writes the contents of the log area to a file.
                    public void actionPerformed( ActionEvent evt ) {
                        JFileChooser chooser = getLogSaver();
                        if ( chooser.showDialog( frame, "Save Messages" ) ==
                             JFileChooser.APPROVE_OPTION ) {
                            try {
                                writeDocument( CPLFrame.this.logArea_
                                                       .getDocument(),
                                               chooser.getSelectedFile() );
                            }
                            catch ( IOException e ) {
                                JOptionPane.showMessageDialog( frame,
                                                               "I/O error: " +
                                                               e.getMessage(),
                                                               "Save Failed",
                                                               JOptionPane
                                                                       .ERROR_MESSAGE );
                            }
                        }
                    }
                };

        outClearAction_ =
                new AbstractAction( "Clear Output Frames" ) {
                    public void actionPerformed( ActionEvent evt ) {
                        clearOutputFrames();
                    }
                };

        // Construct the menu bar.

        JMenuBar menubar = new JMenuBar();
        this.setJMenuBar( menubar );

        JMenu fileMenu = new JMenu( "File" );
        menubar.add( fileMenu );
        fileMenu.add( saveAction_ );
        fileMenu.add( loadAction_ );
        fileMenu.add( clearPanelAction_ );
        fileMenu.add( closeAction_ );

        JMenu helpMenu = new JMenu( "Help" );
        helpMenu.add( aboutAction_ );
        menubar.add( helpMenu );

        syntaxChooser_ = 
            new JComboBox( new String[] { SH_SYNTAX, CSH_SYNTAX, PERL_SYNTAX} );
        // Only SELECTED events restart the script, so one change of syntax gives one initScript
        // call. The DESELECTED event of the old item is ignored. Changing the syntax discards the
        // script recorded so far.
        syntaxChooser_.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent e ) {
                if ( e.getStateChange() == ItemEvent.SELECTED ) {
                    initScript();
                }
            }
        } );
        // The first item is already selected when the combo box is built, so this fires no event.
        // The explicit initScript call near the end of the constructor creates the first script.
        syntaxChooser_.setSelectedItem( SH_SYNTAX );
        syntaxChooser_.revalidate();

        // Initialise the panel for the currently-composed single request.

        Box top_ = new Box( BoxLayout.X_AXIS );
        top.add( top_ );
        singlePanel_ = new RequestPanel();
        queuedPanel_ = new RequestPanel();
        executingPanel_ = new RequestPanel();
        // The Executing tab only ever displays a request, so it stays locked for the life of the
        // frame.
        executingPanel_.setLocked( true );
        tabber_ = new JTabbedPane( JTabbedPane.TOP );
        tabber_.add( "Current", singlePanel_ );
        tabber_.add( "Queued", queuedPanel_ );
        tabber_.add( "Executing", executingPanel_ );
        // The first tab is selected before the change listener is added. configureAvailableActions
        // reads poolDisplay_, which is not assigned until further down.
        showRequestPanel( singlePanel_ );
        tabber_.setBorder( BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );
        tabber_.addChangeListener( new ChangeListener() {
            public void stateChanged( ChangeEvent evt ) {
                configureAvailableActions();
            }
        } );

        // Add buttons to the single request panel.

        JComponent bp_ = new JPanel( new BorderLayout() );
        Box bpc = new Box( BoxLayout.X_AXIS );
        JComponent bps = new Box( BoxLayout.X_AXIS );
        bp_.add( bps, BorderLayout.SOUTH );
        bp_.add( bpc, BorderLayout.CENTER );

        bpc.add( tabber_ );

        bps.add( Box.createHorizontalGlue() );
        bps.add( center( new JLabel( Icons.ARROW_SE ) ) );
        bps.add( Box.createHorizontalStrut( 5 ) );
        bps.add( center( new JButton( executeSingleAction_ ) ) );
        bps.add( Box.createHorizontalStrut( 5 ) );
        bps.add( center( new JLabel( Icons.ARROW_ES ) ) );
        bps.add( Box.createHorizontalGlue() );

        top_.add( bp_ );

        // Add buttons to the request pool panel.

        JComponent rp_ = new JPanel( new BorderLayout() ) {
            // Capping the maximum size at the preferred size keeps the pool column narrow in the
            // horizontal box. The request tabs take any extra width.
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }
        };

        JComponent rpn = new Box( BoxLayout.Y_AXIS );
        JComponent rpc = new Box( BoxLayout.Y_AXIS );
        JComponent rps = new Box( BoxLayout.Y_AXIS );
        rp_.add( rpn, BorderLayout.NORTH );
        rp_.add( rpc, BorderLayout.CENTER );
        rp_.add( rps, BorderLayout.SOUTH );

        poolDisplay_ = new RequestPoolDisplay( requestPool_ );
        poolDisplay_.setSelectionMode( ListSelectionModel
                                               .MULTIPLE_INTERVAL_SELECTION );
        JScrollPane poolScroller = poolDisplay_.wrapInScroller();
        GUIUtils.wrapInBorder( poolScroller, "Request Pool" );

        rpn.add( Box.createVerticalStrut( 32 ) );
        rpn.add( wrapIcon( Icons.ARROW_EES ) );
        JButton enqueueButton = new JButton( enqueueAction_ );
        poolScroller.setTransferHandler( getFileListDropHandler() );
        rpn.add( center( enqueueButton ) );
        rpn.add( wrapIcon( Icons.ARROW_S ) );

        rpc.add( center( poolScroller ) );

        rps.add( wrapIcon( Icons.ARROW_S ) );
        rps.add( center( new JButton( executeQueueAction_ ) ) );
        rps.add( wrapIcon( Icons.ARROW_S ) );

        top_.add( rp_ );

        // Initialise the output frame list display.

        outFrameTable_ = new DataColumnTable();
        GUIUtils.configureTable( outFrameTable_ );
        GUIUtils.enableFileListDragDrop( outFrameTable_ );
        outFrameTable_.addMouseListener( new TableComponentMouseListener() );
        outFrameScroller_ = GUIUtils.wrapInScroller( outFrameTable_ );
        Box outPanel = new Box( BoxLayout.Y_AXIS );
        Box outPanel_ = new Box( BoxLayout.X_AXIS );
        outPanel.add( outPanel_ );
        outPanel.add( Box.createVerticalStrut( 5 ) );
        outPanel.add( outFrameScroller_ );
        bottom.add( GUIUtils.wrapInBorder( outPanel, "Output Frames" ) );
        outPanel_.add( Box.createHorizontalGlue() );

        // Add buttons to the frame list panel.
        JButton outClear = new JButton( outClearAction_ );
        outClear.setText( "Clear" );
        outPanel_.add( outClear );
        bottom.add( Box.createVerticalStrut( 5 ) );

        // Initialise the log area.

        logArea_ = new LogArea();
        Box logPanel = new Box( BoxLayout.Y_AXIS );
        Box logPanel_ = new Box( BoxLayout.X_AXIS );
        logPanel.add( logPanel_ );
        logPanel.add( Box.createVerticalStrut( 5 ) );
        logPanel.add( GUIUtils.wrapInScroller( logArea_ ) );
        bottom.add( GUIUtils.wrapInBorder( logPanel, "Log Messages" ) );

        // Add buttons to the log panel.
        JButton logSave = new JButton( logSaveAction_ );
        JButton logClear = new JButton( logClearAction_ );
        logSave.setText( "Save" );
        logClear.setText( "Clear" );
        logPanel_.add( Box.createHorizontalGlue() );
        logPanel_.add( logSave );
        logPanel_.add( Box.createHorizontalStrut( 5 ) );
        logPanel_.add( logClear );

        // Set up the log writers for different classes of message.

        messageWriter_ = 
            new PrintWriter( new TextAreaWriter( logArea_, "message" ) );
        controlWriter_ =
            new PrintWriter( new TextAreaWriter( logArea_, "control" ) );
        errorWriter_ =
            new PrintWriter( new TextAreaWriter( logArea_, "error" ) );
        commandWriter_ =
            new PrintWriter( new TextAreaWriter( logArea_, "command" ) );

        // Adding or removing pool items changes what can be executed. Changes to existing items
        // are ignored.
        requestPool_.items_.addListDataListener( new ListDataListener() {
            // Update actions whenever the size of the queue changes,
            // so that the potentially submittable values are current.
            public void contentsChanged( ListDataEvent evt ) {
            }

            public void intervalAdded( ListDataEvent evt ) {
                configureAvailableActions();
            }

            public void intervalRemoved( ListDataEvent evt ) {
                configureAvailableActions();
            }
        } );

        poolDisplay_.addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent evt ) {
                // The selection is ignored while it is still being dragged, and during a run, so
                // the Queued tab is not replaced while a request executes.
                if ( !evt.getValueIsAdjusting() &&
                     activeExecutor_ == null ) {
                    Object[] selected = poolDisplay_.getSelectedValues();
                    // Exactly one selected row is shown in the Queued tab. The identity check
                    // avoids reloading a request that is already displayed. Any other number of
                    // rows brings the Current tab back.
                    if ( selected.length == 1 ) {
                        if ( selected[ 0 ] != queuedPanel_.getRequest() ) {
                            queuedPanel_.setRequest( (Request) selected[ 0 ] );
                            showRequestPanel( queuedPanel_ );
                        }
                    }
                    else {
                        showRequestPanel( singlePanel_ );
                    }
                    configureAvailableActions();
                }
            }
        } );

        // Finish configuration.

        initScript();
        configureAvailableActions();
        pack();
    }

    /**
     * Returns the Recipe which is associated with this frame.
     *
     * @return   the recipe
     */
    public Recipe getRecipe() {
        return recipe_;
    }

    /**
     * Set the contents of the output frame display.
     *
     * @param   frames  new frame list; may be null
     */
    private void setOutputFrames( FrameList frames ) {
        // outFrames_ may stay null, but the table always gets a list, using an empty one for null.
        // Scrolling to the maximum keeps the newest frames in view.
        outFrames_ = frames;
        frames =
                frames == null ? new FrameList() : frames;
        outFrameTable_.setModel( new FrameTableModel( frames, false ) );
        JScrollBar scroll_ = outFrameScroller_.getVerticalScrollBar();
        scroll_.setValue( scroll_.getMaximum() );
    }

    public FrameList getOutputFrames() {
        return outFrames_;
    }

    /** Set up the library loader which will be used to load JNI code. */
    public void setLibraryLoader( LibraryLoader libLoader ) {
        libLoader_ = libLoader;
    }

    /** Returns the library loader used to load JNI code. */
    public LibraryLoader getLibraryLoader() {
        return libLoader_;
    }

    /**
     * Sets the request to be shown in the recipe panel.
     *
     * @param   request  request to display
     */
    public boolean setSingleRequest( final Request request ) {
        // Returns false and leaves the panel unchanged when the request is for a different recipe.
        // The request must not be null.
        if ( !request.getRecipe().equals( getRecipe() ) ) {
            return false;
        }
        else {
            singlePanel_.setRequest( request );
            return true;
        }
    }

    /**
     * Adds a request to the request queue if it is for this frame's recipe.
     *
     * @param   request  request to enqueue
     */
    public void enqueueRequest( final Request request ) {
        // A request for another recipe is ignored without any notice.
        if ( request.getRecipe().equals( getRecipe() ) ) {
            requestPool_.add( request );
        }
    }


    /**
     * The given frames are appended to the request's own input frame list before the request is
     * pooled. The request is neither changed nor pooled when its recipe differs from this frame's.
     */
    private boolean enqueueRequest( final Request request, FrameList inputFrames ) {

        if ( ! request.getRecipe().equals(getRecipe()) ) {
            return false;
        }

        request.getInputFrames().addAll( inputFrames );
        requestPool_.add( request );
        return true;
    }


    private List getFrameGroups( List fileList ) {
        return new ArrayList();
    }

    // At this point the queue is taken and used to set up a new executor.
    public void executeQueue( final RequestQueue queue ) {

        // Set up an executor.

        final RequestExecutor executor = new RequestExecutor();
        executor.addExecutionListener( this );
        final LogAreaMessageListener messageListener =
                new LogAreaMessageListener();

        // The executor runs on its own thread so the event dispatch thread stays free to show log
        // output during the run.
        Thread executorThread_ = new Thread() {
            public void run() {
                executor.execute( queue, libLoader_, messageListener );
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        setActiveExecutor( null );
                        showRequestPanel( singlePanel_ );
                    }
                } );
            }
        };

        // Configure the GUI for execution.

        setActiveExecutor( executor );
        showRequestPanel( executingPanel_ );

        // The execution runs in its own thread; it is not waited for here.

        executorThread_.start();
    }

    public void executionStarted( ExecutionEvent evt ) {

        // Create a log file for the execution.
        final Request request = evt.getRequest();
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                executingPanel_.setRequest( request );
            }
        } );
        controlLog( "Executing request: " + request );
        NamingScheme ns = request.getNamingScheme();

        // The log name has the form <recipe>_yyyy-MM-dd_HH:mm:ss.log inside the product root. Two
        // runs of the same recipe within one second share a name, and the second run replaces the
        // first run's log.
        String fileName = request.getRecipe().getName() + "_" +
                dateFormatter_.format( new Date() ) + ".log";
        File logFile = new File(
                request.getProductRoot().getAbsolutePath() +
                File.separator + fileName );

        // The three error codes tell the failure points apart. (1) means an old file could not be
        // deleted, (2) means createNewFile returned false, and (3) means it threw. In every case
        // logFile becomes null and messages go to the log area only.
        if ( logFile.exists() && ! logFile.delete() ) {
            errorLog( "Error (1) creating execution log file : " + logFile.getPath() );
            logFile = null;
        }
        else {
            try {
                if ( ! logFile.createNewFile() ) {
                    errorLog( "Error (2) creating execution log file: " + logFile.getPath() );
                    logFile = null;
                }
            }
            catch( IOException ioe ) {
                ioe.printStackTrace();
                errorLog( "Error (3) creating execution log file: " + logFile.getPath() );
                logFile = null;
            }
        }

        if ( logFile != null ) {
            try {
                FileWriter logWriter = new FileWriter( logFile );
                logFileWriter_ =
                        new PrintWriter( new BufferedWriter( logWriter ) );
            }
            catch( IOException ioe ) {
                errorLog( "Error opening execution log file: " + logFile.getPath() );
            }
        }

        // The request's commands are added to the running script. scriptPos_ then marks the end of
        // the buffer after this request.
        request.appendToScript( script_ );
        final StringBuffer script = script_.getBuffer();
        commandLog( request.toReportString() );
        scriptPos_ = script.length();
    }

    public void executionEnded( ExecutionEvent evt ) {
        final FrameList productFrames = evt.getOutputFrames();
        List ffList = new ArrayList();
        if ( productFrames != null ) {
            if ( productFrames.size() > 0 ) {
                controlLog( "Product frames:" );
            }
            for ( Iterator it = productFrames.iterator(); it.hasNext(); ) {
                Frame productFrame = (Frame) it.next();
                controlLog( "   " + productFrame.getFile() );
                ffList.add( productFrame.getFile() );
            }
        }
        File[] ffArr = new File[ ffList.size() ];
        ffList.toArray( ffArr );
        // All product files are registered with the association service in one call. A failure to
        // canonicalise any one file skips registering all of them.
        try {
            for ( int i = 0; i < ffArr.length; i++ ) {
                ffArr[ i ] = ffArr[ i ].getCanonicalFile();
            }
            AssociationService.getInstance().addFiles( ffArr );
        }
        catch ( IOException e ) {
            e.printStackTrace();
            errorLog( "Error reading product files: " + e.getMessage() );
        }
        catch ( ServiceException e ) {
            e.printStackTrace();
            errorLog( "Error adding files to data model: " + e.getMessage() );
        }
        // The product frames are merged on the event dispatch thread, and the list is then handed
        // on so setOutputFrames rebuilds the table and scrolls to the new rows.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                FrameList outFrames = getOutputFrames();
                if ( outFrames == null ) {
                    outFrames = new FrameList();
                }
                if ( productFrames != null ) {
                    for ( Iterator it = productFrames.iterator(); it.hasNext(); ) {
                        Frame productFrame = (Frame) it.next();
                        // Removing before adding moves a product frame that is already listed to
                        // the end instead of listing it twice. This relies on Frame equality.
                        if ( outFrames.contains( productFrame ) ) {
                            outFrames.remove( productFrame ); // replace
                        }
                        outFrames.add( productFrame );
                    }
                }
                setOutputFrames( outFrames );
            }
        } );

        controlLog( "Completion status: " + evt.getStatus() );
        Throwable error = evt.getError();
        if ( error != null ) {
            // For a CPLException only its message is shown, followed by the stack trace of its
            // cause if there is one. Any other error is shown with its own full stack trace.
            if ( error instanceof org.renvivel.cpl.CPLException ) {
                errorLog( "Execution error: " + error.getMessage() );
                error = error.getCause();
                if ( error != null ) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter( sw );
                    error.printStackTrace( pw );
                    errorLog( "caused by\n" + sw.toString() );
                }
            }
            else {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter( sw );
                error.printStackTrace( pw );
                errorLog( "caused by\n" + sw.toString() );
                errorLog( sw.toString() );
            }
        }
        // The per-run log file is closed only after the status and error messages, so they are
        // part of it. After that, log calls write to the log area alone.
        if ( logFileWriter_ != null ) {
            logFileWriter_.flush();
            logFileWriter_.close();
            logFileWriter_ = null;
        }

        // Ensure this runs in the event dispatch thread.
        javax.swing.SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                poolDisplay_.repaint();
            }
        } );
    }

    /**
     * Records the executor currently running, or null if none is,
     * and updates the available actions accordingly.
     *
     * @param   executor   active executor or null
     */
    final void setActiveExecutor( RequestExecutor executor ) {
        if ( activeExecutor_ != null ) {
        }
        activeExecutor_ = executor;
        configureAvailableActions();
    }

    /**
     * Sets up the GUI actions appropriately for recording the
     * selected input settings and changing state appropriately.
     * Must be called by the event dispatch thread.
     */
    private void configureAvailableActions() {
        // Execute Selected needs at least one marked pool request and no running executor. Execute
        // needs the Current tab and no running executor. The Queued tab opens only when exactly
        // one list row is selected. The Executing tab opens only during a run.
        boolean executing = activeExecutor_ != null;
        boolean onInputTab = singlePanel_.equals( tabber_.getSelectedComponent() );
        // The marked count comes from the pool, while poolOneSelected comes from the row selection
        // of the display. These are two separate sources.
        int nselected = requestPool_.getNumberSelectedRequests();
        boolean poolSelected = ( nselected > 0 );
        boolean poolOneSelected = poolDisplay_.getSelectedIndices().length == 1;
        executeQueueAction_.setEnabled( poolSelected && ! executing );
        executeSingleAction_.setEnabled( onInputTab && !executing );
        singlePanel_.setLocked( executing );
        queuedPanel_.setLocked( executing );
        enqueueAction_.setEnabled( onInputTab );
        tabber_.setEnabledAt( tabber_.indexOfComponent( queuedPanel_ ),
                              poolOneSelected );
        tabber_.setEnabledAt( tabber_.indexOfComponent( executingPanel_ ),
                              executing );
        loadAction_.setEnabled( onInputTab );
        saveAction_.setEnabled( onInputTab );
        clearPanelAction_.setEnabled( onInputTab );
    }

    /**
     * Returns the JFileChooser used for selecting the file into which 
     * a configuration XML file will be written.
     *
     * @return  a JFileChooser ready for getting the filename to save
     */
    private JFileChooser getConfigSaver() {
        // The chooser is built once and shared for loading and saving, so both start in the
        // directory used last.
        if ( configChooser_ == null ) {
            configChooser_ = new SwingFileChooser();
            FileFilter filter =
                    new ExtensionFileFilter( XmlSuffix, "XML files" );
            configChooser_.setFileFilter( filter );
        }
        return configChooser_;
    }

    /**
     * Returns the JFileChooser used for selecting during XML
     * configuration load.  This is currently the same as the chooser
     * used for saving.
     *
     * @return  a JFileChooser ready for getting the name of the file to load
     */
    private JFileChooser getConfigLoader() {
        return getConfigSaver();  // same as for saving
    }

    /**
     * Returns the JFileChooser used for saving log messages.  A
     * lazy initialisation is performed.
     *
     * @return  file chooser ready for getting the filename to save log messages
     */
    final JFileChooser getLogSaver() {
        if ( logChooser_ == null ) {
            logChooser_ = new SwingFileChooser();
            FileFilter filter =
                    new ExtensionFileFilter( ".log", "Log files" );
            logChooser_.setFileFilter( filter );
        }
        return logChooser_;
    }

    /**
     * Returns the JFileChooser used to save scripts to file.
     *
     */
    private JFileChooser getScriptSaver( CommandSequence seq ) {
        if ( scriptChooser_ == null ) {
            scriptChooser_ = new SwingFileChooser();
        }
        // The filter is set on every call because script_ is replaced when the syntax changes.
        scriptChooser_.setFileFilter( script_.getFileFilter() );
        return scriptChooser_;
    }

    /**
     * Clears the message area.  GUI thread only.
     */
    public void clearLogMessages() {
        // Clearing the messages also restarts the command script, which resets scriptPos_ to 0.
        logArea_.clear();
        initScript();
    }

    /**
     * Clears the output frame list.  GUI thread only.
     */
    public void clearOutputFrames() {
        setOutputFrames( new FrameList() );
    }

    /**
     * Clears the inputframe list.  GUI thread only.
     */
    public void clearInputFrames() {
        // The request is set back on the panel so the panel shows the emptied frame list.
        Request request = singlePanel_.getRequest();
        request.getInputFrames().clear();
        setSingleRequest( request );
    }

    /**
     * Clears all contents of the current request panel; the log,
     * input and output frames are all zeroed.  GUI thread only.
     */
    public void clearPanel() {
        // Order: messages and script first, then input frames, then output frames.
        clearLogMessages();
        clearInputFrames();
        clearOutputFrames();
    }

    /** Starts a new script in the syntax selected in the syntax chooser. */
    private void initScript() {
        Object  selSyntax = syntaxChooser_.getSelectedItem();
        ScriptSyntax syntax = null;
        // Any selection other than C shell or Perl falls back to Bourne shell syntax.
        if ( selSyntax.equals( CSH_SYNTAX ) ) {
            syntax = new CshSyntax();
        }
        else if  ( selSyntax.equals( PERL_SYNTAX ) ) {
            syntax = new PerlSyntax();
        }
        else {
            syntax = new BourneSyntax();
        }
        script_ = new CommandSequence( syntax );
        scriptPos_ = 0;
    }

    /**
     * Presents a file chooser allowing a user to load an XML file from
     * which to configure a request.  The items chosen by the user are
     * combined with the rest of the given request.
     *
     * @param oldRequest  request supplying the items which are not loaded
     * @return an appropriate Request, or null if the selection is canceled
     * @throws CPLException in case of error in parsing the document
     * @throws IOException if there is trouble accessing the file
     * @throws ParameterValueException in case of error in parsing a parameter
     */
    final Request loadConfiguration( final Request oldRequest ) throws
            IOException,
            CPLException,
            ParameterValueException {
        // Get or create the JFileChooser.
        JFileChooser configLoader_ = getConfigLoader();
        int rval = configLoader_.showDialog( this, "Load Configuration" );

        // If a file was chosen, load it.
        if ( rval == JFileChooser.APPROVE_OPTION ) {
            File file = configLoader_.getSelectedFile();
            if ( file.exists() ) {
                InputStream stream = new FileInputStream( file );
                try {
                    Request newRequest =
                            new Request( stream, getLibraryLoader() );
                    boolean promptok = true;
                    boolean isSameRecipe =
                            newRequest.getRecipe().equals( getRecipe() );
                    // Any answer except Cancel continues the load. Closing the dialog returns
                    // CLOSED_OPTION, which is not CANCEL_OPTION, so it continues too.
                    if ( !isSameRecipe ) {
                        if (
                                JOptionPane.showConfirmDialog
                                        ( this,
                                          new String[]{
                                          "The selected file contain a different recipe, (" +
                                          newRequest.getRecipe().getName() +
                                          " v" +
                                          newRequest.getRecipe().getVersion() +
                                          ")",
                                          "The recipe and parameters will be ignored when loading.",
                                          "Do you wish to continue?"
                                          },
                                          "Load Settings",
                                          JOptionPane.OK_CANCEL_OPTION,
                                          JOptionPane.QUESTION_MESSAGE
                                                ) !=
                                JOptionPane.CANCEL_OPTION ) {
                            promptok = true;
                        }
                        else {
                            promptok = false;
                        }
                    }
                    if ( promptok ) {
                        Parameter[] parms =
                                ( newRequest.getRecipe() != null ) ?
                                newRequest.getParameters() :
                                null;
                        FrameList savedFrames = newRequest.getInputFrames();
                        RequestItemSelector itemSel = new RequestItemSelector();
                        // Parameters can be loaded only from a file for this same recipe. For any
                        // other recipe the box is cleared and locked.
                        itemSel.parametersBox_.setSelected( isSameRecipe &&
                                                                            parms !=
                                                                            null );
                        itemSel.parametersBox_.setEnabled( isSameRecipe &&
                                                                           parms !=
                                                                           null );
                        // A file without input frames cannot supply calib or raw frames, so both
                        // boxes are forced off. savedFrames is therefore never read below when it
                        // is null.
                        if ( savedFrames == null ) {
                            itemSel.calibFramesBox_.setSelected( false );
                            itemSel.calibFramesBox_.setEnabled( false );
                            itemSel.rawFramesBox_.setSelected( false );
                            itemSel.rawFramesBox_.setEnabled( false );
                        }
                        if ( itemSel
                                .showDialog( this,
                                             "Load Settings",
                                             new String[]{
                                             "Choose the items you wish to load",
                                             "from the selected file" }
                                     ) == JOptionPane.OK_OPTION ) {

                            boolean loadParams = itemSel.parametersBox_.isSelected();
                            boolean loadCalibFrames = itemSel.calibFramesBox_.isSelected();
                            boolean loadRawFrames = itemSel.rawFramesBox_.isSelected();
                            boolean loadProductRoot = itemSel.productRootBox_.isSelected();
                            boolean loadNamingScheme = itemSel.namingSchemeBox_.isSelected() ;
                            // The recipe always comes from oldRequest, so the result always passes
                            // the recipe check in setSingleRequest.
                            Recipe backboneRecipe =
                                    oldRequest.getRecipe();
                            Parameter[] backboneParms =
                                    loadParams ? newRequest.getParameters() : oldRequest.getParameters();
                            // Choosing either frame group discards all of the old input frames
                            // instead of merging. For example, loading only calib frames also
                            // drops the raw frames that were in the panel.
                            MarkedFrameList backboneFrames =
                                    ( loadCalibFrames || loadRawFrames ) ?
                                    new MarkedFrameList() :
                                    oldRequest.getInputFrames();

                            if ( loadCalibFrames || loadRawFrames ) {
                                if ( loadCalibFrames ) {
                                    backboneFrames.addAll( savedFrames.selectByGroup( FrameGroup.CALIB ) );
                                }
                                if ( loadRawFrames ) {
                                    backboneFrames.addAll( savedFrames.selectByGroup( FrameGroup.RAW ) );
                                }
                            }

                            File productRoot = loadProductRoot ?
                                    newRequest.getProductRoot() : oldRequest.getProductRoot();

                            NamingScheme namingScheme =
                                    loadNamingScheme ?
                                    newRequest.getNamingScheme() : oldRequest.getNamingScheme();

                            Request backboneRequest =
                                    new Request( backboneRecipe, backboneParms, backboneFrames, productRoot, namingScheme );

                            return backboneRequest;

                        }
                        else {
                            return null;
                        }
                    }
                    else {
                        return null;
                    }
                }
                finally {
                    // The stream is closed even when parsing throws or the user cancels one of the
                    // dialogs.
                    stream.close();
                }
            }
            else {
                // A name typed into the chooser for a file that does not exist ends up here. The
                // caller reports it in a "Load Failed" dialog.
                throw new FileNotFoundException( "No such file: " + file );
            }
        }
        else {
            // A null return means the user cancelled the file chooser or a later dialog. The
            // caller then leaves the panel unchanged.
            return null;
        }
    }

    /**
     * Presents a user with a dialog allowing them to choose items
     * from a request panel to save, and then saves the chosen portion 
     * to an XML configuration file, also specified by the user.
     *  
     * @param request   request representing the contents of the 
     *                  input panel
     * @throws IOException if the configuration cannot be written
     */
    final void saveConfiguration( Request request ) throws IOException {

        // Get or create a JFileChooser.

        JFileChooser configSaver_ = getConfigSaver();
        int rval = configSaver_.showDialog( this, "Save Configuration" );

        // If the user asked to save it, do it.

        if ( rval == JFileChooser.APPROVE_OPTION ) {
            RequestItemSelector itemSel = new RequestItemSelector();
            // Frame boxes are disabled for any group the request has no frames in, so an empty
            // group cannot be chosen.
            if ( request.getInputFrames() == null ) {
                itemSel.calibFramesBox_.setSelected( false );
                itemSel.calibFramesBox_.setEnabled( false );
                itemSel.rawFramesBox_.setSelected( false );
                itemSel.rawFramesBox_.setEnabled( false );
            }
            else {
                FrameList frameList = request.getInputFrames();
                if ( frameList.selectByGroup( FrameGroup.RAW ).size() == 0 ) {
                    itemSel.rawFramesBox_.setSelected( false );
                    itemSel.rawFramesBox_.setEnabled( false );
                }
                if ( frameList.selectByGroup( FrameGroup.CALIB ).size() == 0 ) {
                    itemSel.calibFramesBox_.setSelected( false );
                    itemSel.calibFramesBox_.setEnabled( false );
                }
            }
            if ( itemSel
                    .showDialog( this,
                                 "Save options",
                                 new String[]{
                                 "Choose the items you wish to save",
                                 "to the selected configuration file" }
                         ) == JOptionPane.OK_OPTION ) {

                // The recipe is always written. Every other item not chosen is passed to the
                // Request as null.
                boolean saveRecipe = true;
                boolean saveParams = itemSel.parametersBox_.isSelected();
                boolean saveCalibFrames = itemSel.calibFramesBox_.isSelected();
                boolean saveRawFrames = itemSel.rawFramesBox_.isSelected();
                boolean saveProductRoot = itemSel.productRootBox_.isSelected();
                boolean saveNamingScheme = itemSel.namingSchemeBox_.isSelected();
                MarkedFrameList saveFrames = new MarkedFrameList();

                if ( saveCalibFrames || saveRawFrames ) {
                    FrameList frames = request.getInputFrames();
                    if ( saveCalibFrames ) {
                        saveFrames.addAll( frames.selectByGroup( FrameGroup.CALIB ) );
                    }
                    if ( saveRawFrames ) {
                        saveFrames.addAll( frames.selectByGroup( FrameGroup.RAW ) );
                    }
                }

                Recipe saveRecipe2 =
                        saveRecipe ? request.getRecipe() : null;
                Parameter[] saveParams2 =
                        saveParams ? request.getParameters() : null;
                MarkedFrameList saveFrames2 =
                        saveFrames;
                File saveProductRoot2 =
                        saveProductRoot ? request.getProductRoot() : null;

                NamingScheme saveNamingScheme2 =
                        saveNamingScheme ? request.getNamingScheme() : null;

                Request reducedRequest =
                        new Request( saveRecipe2, saveParams2, saveFrames2, saveProductRoot2, saveNamingScheme2);

                File file = configSaver_.getSelectedFile();
                // The suffix test is case sensitive. "run" becomes "run.xml", and "run.XML"
                // becomes "run.XML.xml".
                if ( !file.getName().endsWith( XmlSuffix ) ) {
                    file = new File( file.getAbsolutePath() + XmlSuffix );
                }

                // An existing file of that name is overwritten without asking.
                OutputStream stream = new FileOutputStream( file );
                try {
                    reducedRequest.write( stream );
                }
                finally {
                    stream.close();
                }
            }
        }
    }

    /**
     * Causes the GUI for this thread to appear busy or not busy.
     * This must be called from the event dispatching thread only.
     *
     * @param   isBusy   true for busy, false for not busy
     */
    private void setBusy( boolean isBusy ) {
        // A null cursor makes the frame use its parent's cursor again.
        setCursor( isBusy ? BUSY_CURSOR : null );
    }

    /**
     * Causes the GUI for this thread to appear busy or not busy.
     * It may be called from any thread but performs its task by
     * invoking {@link #setBusy} in the event dispatching thread.
     *
     * @param   isBusy   true for busy, false for not busy
     */
    final void setBusyLater( final boolean isBusy ) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                setBusy( isBusy );
            }
        } );
    }

    /**
     * Selects the tab in which a request panel is shown.
     *
     * @param  panel  one of the panels {@link #singlePanel_},
     *         {@link #queuedPanel_} or {@link #executingPanel_}
     */
    final void showRequestPanel( RequestPanel panel ) {
        tabber_.setSelectedComponent( panel );
        // While the Executing tab is shown, the whole tab pane is disabled, so the user cannot
        // switch away during a run.
        tabber_.setEnabled( panel != executingPanel_ );
    }

    final RequestPanel getShownRequestPanel() {
        // Every tab holds a RequestPanel, so the cast always holds.
        return( RequestPanel ) tabber_.getSelectedComponent();
    }

    /**
     * Returns the name to give to the next queue request generated 
     * by this panel.  Calling this method increments the request
     * counter by one.
     *
     * @return  standard convenient name to give new request
     */
    final String nextQueuedRequestName() {
        // Pre-increment makes the first name "Request 1". Each call uses up a number even if the
        // request is never pooled.
        return "Request " + ( ++nextQueued_ );
    }

    /**
     * Sets the alignment of a GUI component so that it is centred.
     *
     * @param   comp  component to align
     * @return  same as comp
     */
    private static JComponent center( JComponent comp ) {
        comp.setAlignmentX( 0.5f );
        comp.setAlignmentY( 0.5f );
        return comp;
    }

    /* Ready-wrapped icon. */
    private static JComponent wrapIcon( Icon icon ) {
        JLabel comp = new JLabel( icon );
        comp.setAlignmentX( 0.5f );
        comp.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        return comp;
    }

    /**
     * Writes some text to the output stream for messages of type 'control'.
     * The text is terminated with a newline if it is not already.
     *
     * @param   text  text to append
     */
    public void controlLog( String text ) {
        // Each text gets exactly one trailing newline. It is flushed at once and copied to the
        // per-run log file while one is open. Unlike the other log methods, control messages are
        // not echoed to standard output.
        String char_ = "\n";
        if ( !text.endsWith( char_ ) ) {
            text = text + char_;
        }
        controlWriter_.print( text );
        controlWriter_.flush();
        if ( logFileWriter_ != null ) {
            logFileWriter_.print( text );
            logFileWriter_.flush();
        }
    }

    /**
     * Writes some text to the output stream for messages of type 'message'.
     * The text is terminated with a newline if it is not already.
     *
     * @param   text  text to append
     */
    public void messageLog( String text ) {
        String char_ = "\n";
        if ( !text.endsWith( char_ ) ) {
            text = text + char_;
        }
        // Message, error and command text is also echoed to standard output.
        System.out.println( text );
        messageWriter_.print( text );
        messageWriter_.flush();
        if ( logFileWriter_ != null ) {
            logFileWriter_.print( text );
            logFileWriter_.flush();
        }
    }


    /**
     * Writes some text to the output stream for messages of type 'error'.
     * The text is terminated with a newline if it is not already.
     *
     * @param   text  text to append
     */
    public void errorLog( String text ) {
        String char_ = "\n";
        if ( !text.endsWith( char_ ) ) {
            text = text + char_;
        }
        System.out.println( text );
        errorWriter_.print( text );
        errorWriter_.flush();
        if ( logFileWriter_ != null ) {
            logFileWriter_.print( text );
            logFileWriter_.flush();
        }
    }

    /**
     * Writes some text to the output stream for messages of type 'command'.
     * The text is terminated with a newline if it is not already.
     *
     * @param   text  text to append
     */
    public void commandLog( String text ) {
        String char_ = "\n";
        if ( !text.endsWith( char_ ) ) {
            text = text + char_;
        }
        System.out.println( text );
        commandWriter_.print( text );
        commandWriter_.flush();
        if ( logFileWriter_ != null ) {
            logFileWriter_.print( text );
            logFileWriter_.flush();
        }
    }


    /**
     * Writes the contents of a Document to a file.
     *
     * @param  doc  document to write
     * @param  file  file to write to
     */
    static void writeDocument( Document doc, File file )
            throws IOException {
        // An empty document still creates or truncates the file, because the loop below never
        // runs.
        Writer cw = null;
        try {
            cw = new FileWriter( file );
            cw = new BufferedWriter( cw );
            int todo = doc.getLength();
            Segment text_ = new Segment();
            text_.setPartialReturn( true );
            int pos = 0;
            while ( todo > 0 ) {

                // Get a segment of document text.

                try {
                    doc.getText( pos, todo, text_ );
                }
                catch ( BadLocationException e ) {
                    // The BadLocationException is wrapped so that callers only deal with
                    // IOException, and the original is kept as the cause.
                    throw (IOException)
                            new IOException( e.getMessage() ).initCause( e );
                }

                // Write the text segment out character by character.

                for ( char c = text_.first();
                      c != CharacterIterator.DONE; c = text_.next() ) {
                    cw.write( c );
                }
                todo -= text_.count;
                pos += text_.count;
            }
        }
        finally {
            if ( cw != null ) {
                // Closing the BufferedWriter also closes the FileWriter beneath it. cw is still
                // null only if the FileWriter could not be opened.
                cw.close();
            }
        }
    }

    /**
     * Forwards messages from a running executor to the log area. errMessage adds an "ERROR: "
     * prefix and routes the text to errorLog. outMessage and logMessage route to messageLog. Each
     * text is given exactly one trailing newline before it is passed on.
     */
    private class LogAreaMessageListener implements MessageListener {

        private String terminate( String text ) {
            // An empty text becomes a single newline.
            return text.endsWith( "\n" ) ?
                   text :
                   ( text + '\n' );
        }

        public void errMessage( String text ) {
            text = terminate( "ERROR: " + text );
            CPLFrame.this.errorLog( text );
        }

        public void outMessage( String text ) {
            text = terminate( text );
            CPLFrame.this.messageLog( text );
        }

        public void logMessage( String text, String filename, int line ) {
            // The source file and line are folded into the text, and the result is then treated as
            // ordinary output.
            text = StreamMessageListener.formatMessage( text, filename, line );
            outMessage( text );
        }
    }


    /**
     * A Writer implementation which appends all characters written to it to a
     * GUI TextArea.  Each write() request results in the appropriate characters
     * being appended to the LogArea.
     */
    private static class TextAreaWriter extends Writer {
        private LogArea target_;
        private String style_;

        /** Constructs a writer which will append to a given LogArea. */
        public TextAreaWriter( LogArea target, String style ) {
            target_ = target;
            style_ = style;
        }

        /**
         * PrintWriter.print(String) reaches this method through Writer.write(String, int, int),
         * which copies the characters into a char array. So the four log writers always append
         * with their style.
         */
        public void write( char[] cbuf, int off, int len ) {
            target_.append( new String( cbuf, off, len ), style_ );
            moveToEnd();
        }

        /**
         * This override handles only direct write(String) calls. It goes through appendMessage
         * without the writer's style.
         */
        public void write( String str ) {
            target_.appendMessage( str );
            moveToEnd();
        }

        /**
         * Nothing is buffered here, and closing must not affect the shared log area, so flush and
         * close do nothing.
         */
        public void flush() {
        }

        public void close() {
        }

        // Set caret to end of text.
        private void moveToEnd() {
            // Moving the caret to the end keeps the newest text in view after each append.
            target_.setCaretPosition( target_.getDocument().getLength() );
        }
    }


    static class NamedRequest extends Request {
        final String name_;

        public NamedRequest( Request inReq, String name ) {
            // Copies the given request and attaches a display name. toString returns only that
            // name, for example "Request 3" or "Current".
            super( inReq );
            name_ = name;
        }

        public String toString() {
            return name_;
        }
    }


    private TransferHandler getFileListDropHandler() {
        return new TransferHandler() {

            public boolean canImport( TransferSupport support ) {
                // Only drops carrying a Java file list are accepted.
                return support.isDataFlavorSupported( DataFlavor.javaFileListFlavor );
            }

            // Dropped files become new pool requests grouped by tag. The method returns false if
            // the data cannot be read. Failures are printed only, and nothing is shown to the
            // user.
            public boolean importData( TransferSupport support )  {
                try {
                    List files = ( List ) support.getTransferable()
                            .getTransferData( DataFlavor.javaFileListFlavor );
                    addInputFramesToQueue( files );
                    return true;
                } catch ( IOException e ) {
                    e.printStackTrace();
                } catch ( UnsupportedFlavorException e ) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Reduces the frames to their files and reclassifies them, so the grouping comes from
     * AssociationUtils and not from the frames' current tags.
     */
    public void addInputFramesToQueue( FrameList frames ) {
        List files = new ArrayList();
        for ( Iterator it = frames.iterator(); it.hasNext(); ) {
            Frame frame = ( Frame ) it.next();
            files.add( frame.getFile() );
        }
        addInputFramesToQueue( files );
    }

    /**
     * Classifies the files and groups every frame that has a tag by the first grouping string of
     * its node. Each group becomes one new request: a copy of the Current request plus that
     * group's frames. For example, 5 files with groupings A, A, B, A, B give two requests.
     * Untagged files are dropped.
     */
    public void addInputFramesToQueue( List files ) {
        FileAssociationNode[] fanArr =
                AssociationUtils.classifyFiles( files );
        Map frameLists = new HashMap();
        for ( int i = 0; i < fanArr.length; i++ ) {
            Frame frame = AssociationUtils.getFrameFromNode( fanArr[ i ] );
            if ( frame.getTag() != null ) {
                // getGrouping() must return at least one entry for any frame whose tag is not
                // null.
                String tag = fanArr[ i ].getGrouping()[ 0 ];
                FrameList frameList = ( FrameList ) frameLists.get( tag );
                if ( frameList == null ) {
                    frameList = new FrameList();
                    frameLists.put( tag, frameList );
                }
                frameList.add( frame );
            }
        }
        // HashMap iteration order is undefined, so the order and numbering of the created requests
        // is not tied to the file order.
        for ( Iterator it = frameLists.values().iterator(); it.hasNext(); ) {
            FrameList frameList = ( FrameList ) it.next();
            // A name is taken from the counter even if enqueueRequest then rejects the request
            // because of a recipe mismatch.
            enqueueRequest(
                    new NamedRequest( singlePanel_.getRequest(),
                                      nextQueuedRequestName() ),
                    frameList );
        }
    }

    public void addInputFramesToShownRequest( FrameList frameList ) {
        RequestPanel requestPanel = getShownRequestPanel();
        // The executing panel is never changed, so frames go only to the Current or Queued tab.
        if ( requestPanel != executingPanel_ ) {
            requestPanel.addInputFrames( frameList );
        }
    }

    public String getPanelName(){
        return panelName_;
    }
}
