/*
 * Shows the readme status history rows for one observation block in a frame, as a DbbView query
 * over the engine from BrowserConfig. The frame is kept as one shared instance: getInstance builds
 * it once, and later calls only change the OB ID and rerun the query. Construction builds a hidden
 * OB ID filter, the default result columns and a time-stamp sort, then sets the ID. The first
 * query runs in addNotify, which pack calls when the frame becomes displayable. Closing hides the
 * frame instead of disposing of it, so the instance stays reusable.
 */
package org.renvivel.ohs.readmestatushistory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;

/**
 * ReadmeStatusHistoryBrowser
 * 
 */
public class ReadmeStatusHistoryBrowser extends JFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Output log for standard messages
     */
    private static Logger stdlog_ = Logger.getLogger(ReadmeStatusHistoryBrowser.class);
    /**
     * Database viewing widget
     */
    private DbbView view_;
    /**
     * The SQL Engine
     */
    private DbbSqlEngine engine_;

    /**
     * Means no OB is selected; any negative ID passed in is stored as this value.
     */
    private final int nullOB = -1;

    private int obId = nullOB;

    /**
     * OB ID selection widget
     */
    private DbbIntegerTextField obITF;
    /**
     * OB IDlabel
     */
    private static final String OBID_ = "OB ID";

    /**
     * Time Stamp
     */
    private static final String TIME_STAMP_ = "Time Stamp";


    /**
     * Read once when the class loads, so later changes to the screen do not affect the sizing.
     */
    private static final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * Static single instance
     */
    private static ReadmeStatusHistoryBrowser dbWin = null;

    /**
     * This forces the status browser to use a single window and to be a singleton
     * 
     * @param obId
     *            the OB identifier to set in the new created database query
     * @return	an instance of ReadmeStatusHistoryBrowser
     */
    public static ReadmeStatusHistoryBrowser getInstance(final int obId) {
        // The first call creates the frame, whose pack already runs the query for a valid ID.
        // Later calls reuse the frame and rerun the query at once, whatever the ID.
        if (dbWin == null) {
            dbWin = new ReadmeStatusHistoryBrowser(obId);
        } else {
            dbWin.initOBID(obId);
            dbWin.setOBID(obId);
            dbWin.resetDbbView();
        }
        return dbWin;
    }

    /**
     * Constructor
     * 
     * @param obId
     *            OB Identifier
     */
    public ReadmeStatusHistoryBrowser(final int obId) {
        init(obId);
    }

    /**
     * Init the OB ID
     * 
     * @param obId
     */
    private void initOBID(int obId) {
        this.obId = obId >= 0 ? obId : nullOB;
    }

    private void init(int obId) {

        // A setup failure stops the construction with its cause.
        try {
            // The field is set before the widgets are built because addNotify, reached through
            // pack, reads it.
            this.obId = obId >= 0 ? obId : nullOB;
            engine_ = BrowserConfig.getEngine();
            view_ = new DbbView(engine_);
            
            // Order matters: setOBID fills the obITF widget that buildRows creates, and buildRows,
            // buildColumns and buildSort attach panels to view_, which must already exist.
            createFileMenu();
            buildRows();
            buildColumns();
            buildSort();
            setOBID(obId);
            view_.hideCountButton();
        } catch (ObjectIOException e) {
            // Each checked setup failure is rethrown unchecked with the same message, so callers
            // such as getInstance need no throws clause.
            throw new RuntimeException("Cannot initialise Readme Status History", e);
        } catch (RemoteException e) {
            throw new RuntimeException("Cannot initialise Readme Status History", e);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Cannot initialise Readme Status History", e);
        } catch (NotBoundException e) {
            throw new RuntimeException("Cannot initialise Readme Status History", e);
        } catch (SQLException e) {
            throw new RuntimeException("Cannot initialise Readme Status History", e);
        }

        // Together with the listener below, this makes the window's close button only hide the
        // frame.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                closeWindow();
            }
        });

        getContentPane().add(view_);

        setTitle("Readme Status History");

        pack();

        // pack sets the size from the content, and the fixed size set here replaces it, so calling
        // this earlier would be undone.
        setSizeAndLocation(); // Must come after pack!
        
    }

    /**
     * Build row selection panel
     */
    private void buildRows() {
        DbbSqlOperator opEquals = null;
        try {
            opEquals = new DbbSqlOperator("=");
        } catch (DbbInvalidSqlOperatorType e) {
            e.printStackTrace();
        }

        String column = "ob_id";
        String label = OBID_;

        DbbSqlChunk sqlChunk;
        sqlChunk = new DbbSqlChunk(Phase2SelectStmt.obsBlocksTable, column, label,
                opEquals, Integer.class);
        // The filter is an integer field on ob_id with the "=" operator; setOBID fills it.
        obITF = new DbbIntegerTextField(label, sqlChunk); // Define the actual widget
        DbbPanel panel = new DbbPanel("Selection Criteria", 5);
        panel.addWidget(obITF);
        view_.setWherePanel(panel, BorderLayout.NORTH, true, 1, 1);
        // The selection panel is hidden, so the OB ID can only be set from code through setOBID.
        panel.setVisible(false);
    }

    /**
     * Set the size of the frame
     */
    private void setSizeAndLocation() {
        // Example: on a 1920x1080 screen, maxScr is 1728, so wid is 1200 and ht is 648, and the
        // frame sits at (180, 108), a quarter of the free space in from the top left.
        int maxWid = 1200;
        int maxScr = screen_.width * 9 / 10;
        int wid = maxWid > maxScr ? maxScr : maxWid;
        int ht = screen_.height * 3 / 5;

        setSize(wid, ht);

        int posX = (screen_.width - wid) / 4;
        int posY = (screen_.height - ht) / 4;

        setLocation(posX, posY);
    }

    /**
     * Column selection panel
     * @throws SQLException 
     * @throws MalformedURLException 
     * @throws RemoteException 
     * @throws NotBoundException 
     */
    private void buildColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {
         // Each chunk is registered with the engine as a default column under the given label; the
         // time stamp column uses DbbISODateTime for its values.
         DbbSqlChunk c = new DbbSqlChunk(Phase1SelectStmt.schedRepTable, "progid", "ProgId");
         engine_.addDefaultColumnsChunk(c);
         
         // Readme status chunk
         c = new DbbSqlChunk(Phase2SelectStmt.readmeStatusHistoryTable, "readme_status", "Readme Status");
         engine_.addDefaultColumnsChunk(c);

         // Readme Version chunk
         c = new DbbSqlChunk(Phase2SelectStmt.readmeStatusHistoryTable, "version", "Readme Version");
         engine_.addDefaultColumnsChunk(c);
 
         // Application Name
         c = new DbbSqlChunk(Phase2SelectStmt.readmeStatusHistoryTable, "application_name", "Application Name");
         engine_.addDefaultColumnsChunk(c); 
 
         // Timestamp
         c = new DbbSqlChunk(Phase2SelectStmt.readmeStatusHistoryTable, "event_time", TIME_STAMP_, DbbISODateTime.class);
         engine_.addDefaultColumnsChunk(c);
         
         
        DbbPanel panel = new DbbPanel("cols");
        view_.setColumnsPanel(panel, BorderLayout.NORTH, false);

    }

    /**
     * Sort order
     */
    private void buildSort() {

        String column = "event_time"; 
        String label = TIME_STAMP_;
        DbbSqlChunk c = new DbbSqlChunk(Phase2SelectStmt.readmeStatusHistoryTable, column, label, DbbISODateTime.class);
        DbbWidget timeWgt = new DbbArrowButton(label, c, 1);
        DbbPanel sortPanel = new DbbPanel("Order By", 1);
        sortPanel.addWidget(timeWgt);
        view_.setSortPanel(sortPanel, BorderLayout.WEST, true, 1, 1);

        // Sort by time stamp on startup
        timeWgt.set(String.valueOf('1'));
        // Setting '1' and firing the button's action apply the preset, so results are ordered by
        // time stamp before the first query without a user click.
        timeWgt.fireDbbWidgetAction();

    }

    /**
     * Set the OB ID to examine
     * 
     * @param obId
     */
    private void setOBID(final int obId) {
        // getInstance also calls this right after initOBID, so the field is written twice with the
        // same value.
        this.obId = obId >= 0 ? obId : nullOB;
        // Set the selection field
        if (obId != nullOB) {
            stdlog_.debug("Setting OB ID " + obId);
            obITF.set(new Integer(obId).toString());
        }
    }

    /**
     * Create file menu
     * 
     * @throws ObjectIOException
     */
    private void createFileMenu() throws ObjectIOException {
        JMenuBar menubar = new JMenuBar();
        setJMenuBar(menubar);
        JMenu menu = new JMenu("File");
        menubar.add(menu);
        menu.addSeparator();
        // Ctrl+W triggers the same hide-only close as the window button.
        JMenuItem mnItem = menu.add(new CloseAction(this, "Close"));
        mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK,
                false));
    }

    /**
     * On startup this will query for OB state as well
     * 
     * @see java.awt.Window#addNotify()
     */
    public void addNotify() {
        super.addNotify();

        // pack in init calls this when the frame becomes displayable, so the first query runs
        // then, and only if a valid OB ID was given.
        if (obId != nullOB)
            resetDbbView();
    }

    /**
     * Run the query and focus the result table
     */
    public void resetDbbView() {
        Utilities.waitCursor(this);
        view_.sqlStartAction(null);
        // Focus goes to the result table so keyboard navigation works on the new rows at once.
        view_.getTable().getTable().requestFocusInWindow();
    }

    /**
     * Hide the window on close rather than disposing the resources
     */
    private void closeWindow() {
        // Only hides the frame, so the singleton keeps its engine and session for the next
        // getInstance.
        setVisible(false);
    }

    /**
     * A non-static inner class, so actionPerformedImpl can reach the enclosing frame's
     * closeWindow.
     */
    class CloseAction extends ActionSuperclass {
        private static final long serialVersionUID = 1L;

        public CloseAction(JFrame frm, String closeStr) {
            super(frm, closeStr);
        }

        public void actionPerformedImpl(ActionEvent ae) {
            closeWindow();
        }
    }

}
