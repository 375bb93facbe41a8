/*
 * Builds a Swing search view over a user's observation blocks: a panel of optional result columns,
 * a panel of selection criteria and a sort panel, each widget binding a label to a table column
 * through a DbbSqlChunk handed to the shared DbbSqlEngine. The constructor only stores the engine,
 * frame and icon source; init must follow, since it sets the instrument names and menu actions
 * that buildRows and setActionsEnabled read, builds the three panels, adds the Query and View
 * Finding Charts buttons and starts a query when the user differs from the previous call. Selected
 * rows are reduced to unique container or node ids for DbbInteractor callers. refresh either
 * queries at once or sets shouldRefresh for display to act on, and setRemoteService must be called
 * before the finding-chart button is used.
 */
package org.renvivel.ohs.p2pp.gui.dbb;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.ContainerDataType;
import org.renvivel.ohs.core.dbb.client.CustomDecimalFormat;
import org.renvivel.ohs.core.dbb.client.CustomDouble;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbAirmassTextField;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbContrastTextField;
import org.renvivel.ohs.core.dbb.client.DbbCoordinateTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecTimeTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbFliTextField;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbMoonAngularTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbPwvTextField;
import org.renvivel.ohs.core.dbb.client.DbbSeeingTextField;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbSiderealTime;
import org.renvivel.ohs.core.dbb.client.DbbStrehlRatioTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.BetweenChunkGroup;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.P2ppDbConstants;
import org.renvivel.ohs.dal.phase2.service.P2ppService;
import org.renvivel.ohs.dfs.phase2.ATM;
import org.renvivel.ohs.dfs.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.findingchart.UIFindingChartBrowser;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.DbbInteractor;
import org.renvivel.ohs.instruments.Parameter;
import org.springframework.richclient.image.ImageSource;

public class CheckOutDbb extends DbbViewHttp implements DbbInteractor
{
    /**
     * Only used to record a failure to build the ">" operator for the OptElem column in
     * buildColumns.
     */
    static private Logger logger = Logger.getLogger(CheckOutDbb.class);
    
    private static final long serialVersionUID = 1L;

    /**
     * These labels serve both as column headings registered with the SQL engine and as the keys by
     * which cell values are read back, so renaming one changes the heading and the lookup
     * together.
     */
    private static final String TYPE_LABEL = "Type";

    /**
     * Read by the finding-chart action through getColIndex to find the OB id of the selected row.
     */
    private static final String OB_ID_LABEL = "OB ID";

    private static final String NODE_STATUS_LABEL = "Node status";

    /**
     * Hidden column that getIds falls back on when a row has no container id.
     */
    private static final String OBS_BLOCK_NODE_ID_LABEL = "Obs Block Node ID";

    private static final String CONTAINER_TYPE_LABEL = "Container";

    /**
     * Read by getIds first; a non-null value means the row belongs to a container and the
     * container id is used instead of the node id.
     */
    private static final String PARENT_ID_LABEL = "Container ID";

    /**
     * The dbb engine that does all the SQL work.
     */
    private DbbSqlEngine dbbSqlEngine;

    /**
     * The string array containing the instruments names.
     */
    private String[] instrumentNames;

    /**
     * Source of the icons shown for the container types.
     */
    private ImageSource imageSrc; 

    /**
     * The frame to which we add the spreadsheet.
     */
    private JFrame jFrame;

    /**
     * All the additional actions associated with menu Observation in the main
     * screen.
     */
    private Action[] menuActions;

    /**
     * <tt>JButton</tt> for calling the query method.
     */
    private JButton queryButton;

    /**
     * An implementation of interface <tt>ActionListener</tt>.  The one called
     * when the user presses the query button.
     */
    private ActionListener queryAction;

    /**
     * <tt>JButton</tt> for viewing the finding charts.
     */
    private JButton viewFindingChartsButton;

    /**
     * An implementation of interface <tt>ActionListener</tt>.  The one called
     * when the user presses the view finding chart button.
     */
    private ActionListener viewFindingChartsAction;

    /**
     * The user name last used to make the SQL query.  The rows are
     * partially built with the username, so we have to make a
     * new query if the user changes.
     */
    private String currentUser;

    /**
     * If a refresh is requested while the dbb window is hidden, we will make
     * the refresh after making it visible.
     */
    private boolean shouldRefresh;

    /**
     * A reference to the P2pp remote service for making a query to view the
     * finding charts.
     */
    private P2ppService remoteService;

    /**
     * Constructor for <tt>CheckOutDbb</tt>.
     */
    public CheckOutDbb(DbbSqlEngine dbbSqlEngine, JFrame jFrame,
            ImageSource imageSrc) throws Throwable
    {
        // The base view receives the same engine that buildColumns later fills with default column
        // chunks through the field kept here.
        super(dbbSqlEngine);
        this.dbbSqlEngine = dbbSqlEngine;
        this.jFrame = jFrame;
        this.imageSrc = imageSrc;
        
        // Starts false so the first display call does not query unless refresh was requested while
        // the frame was hidden.
        shouldRefresh = false;
    }

    /**
     * <tt>init</tt> is called to finish the initialization of this class.
     * @param instrumentNames       list of the instrument names
     * @param baselines             baselines (not used)
     * @param menuActions           to enable/disable for the main window
     * @param user                  the user whose OBs are queried
     * @param uiFindingChartBrowser browser used to show the finding charts
     */
    public void init(String[] instrumentNames, String[] baselines,
            Action[] menuActions, String user, UIFindingChartBrowser uiFindingChartBrowser) throws Throwable
    {
        // Must be set before buildRows runs, because the Instrument selection list is built from
        // this array; menuActions is later toggled by setActionsEnabled.
        this.instrumentNames = instrumentNames;
        this.menuActions = menuActions;

        clearSelection();
        // The listener holds the summary table's JTable; its valueChanged has an empty body, so
        // selection changes trigger nothing through it.
        this.addListSelectionListener(new ListListener(summaryTable_.getTable()));

        // Columns first, then criteria (which needs the user for the locked UserName field), then
        // the sort panel, which is taken off the view again further down.
        buildColumns();
        buildRows(user);
        buildSort();

        // The base bar's own query, count, reset, sort and stop buttons are hidden; the Query
        // button created below takes the place of the base query button.
        getSummaryButtons().hideQueryButton();
        getSummaryButtons().hideCountButton();
        getSummaryButtons().hideResetButton();
        getSummaryButtons().hideSortButton();
        getSummaryButtons().hideStopButton();

        // The listener fields act as once-only guards, so when init runs again, for example for
        // another user, the buttons already on the summary bar are kept instead of being added a
        // second time.
        if (queryAction == null)
        {
            queryAction = new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Pressing Query goes through fireDbbQueryStartedAction, the same path init
                    // takes when the user changes, rather than running SQL here.
                    fireDbbQueryStartedAction();
                }
            };
    
            // setActionsEnabled later toggles this button together with the menu actions while the
            // frame is visible.
            queryButton = new JButton("Query");
            queryButton.setName("queryBtn");
            queryButton.addActionListener(queryAction);
            getSummaryButtons().addButton(queryButton);
        }

        if (viewFindingChartsAction == null)
        {
            viewFindingChartsAction = new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The id is taken only when exactly one row is selected; with no row or
                    // several rows it stays null and the action returns without showing anything.
                    Integer selectedObId = null;

                    if (summaryTable_.getTable().getSelectedRowCount() == 1)
                    {
                        // The OB ID cell is converted with toString and parseInt, so any cell
                        // whose string form is an integer works; a non-numeric cell would throw
                        // NumberFormatException out of the listener.
                        selectedObId = Integer.parseInt(summaryTable_.getTableModel()
                                .getValueAt(
                                        summaryTable_.getTable()
                                                .getSelectedRow(),
                                        summaryTable_.getColIndex(OB_ID_LABEL))
                                .toString());
                    }

                    if (selectedObId == null) { return; }

                    try {
                        // remoteService is null until setRemoteService is called, so it must be
                        // set before this button is pressed.
                        ObsBlock ob = remoteService.findObById(selectedObId);
                        // An OB without charts gets an error dialog parented on the table's
                        // top-level window, and the browser is not opened.
                        if (ob.getFindingCharts().size() == 0) {
                            JOptionPane.showMessageDialog(
                                    CheckOutDbb.this.getTopLevelAncestor(),
                                    new Object[] { "There are no finding charts for this ob." },
                                    "Finding Charts not found",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        uiFindingChartBrowser.show(ob, false, null);

                    } catch (ServiceException e1) {
                        // A failed lookup is only printed to standard error; no dialog appears and
                        // the browser stays closed.
                        e1.printStackTrace();
                    }
                }
            };
            viewFindingChartsButton = new JButton("View Finding Charts");
            viewFindingChartsButton.setName("viewFCBtn");
            // The button is created disabled and is added to the summary bar only the first time
            // init runs.
            viewFindingChartsButton.setEnabled(false);
            viewFindingChartsButton.addActionListener(viewFindingChartsAction);
            getSummaryButtons().addButton(viewFindingChartsButton);
        }
        
        // Hide the sort panel.
        this.removeJPanel(this.getSortPanel(), "W");

        // The rows are built with the username, so make a new query
        // when the user changes.
        if (currentUser == null || !currentUser.equals(user))
        {
            // Example: first call with "a" finds currentUser null and queries; a second call with
            // "a" does not; a later call with "b" queries again.
            fireDbbQueryStartedAction();
        }

        // Updated after the check so the next init compares against the user just queried for.
        currentUser = user;
    }

    /**
     * Build the text specifying the columns to display.
     */
    private void buildColumns() throws Throwable
    {
        DbbPanel dbbPanel = new DbbPanel("Selected Columns", 7);

        // For the container type we have a special case where we need
        // an additional class that can handle the data type and return
        // a different value and icon depending on the data type.
        // Using a ContainerDataType we only need one static column
        // for the result list.
        String labelString = CONTAINER_TYPE_LABEL;
        String columnNameString = "parent_type";
        // The three icons are loaded by key from the image source, but the ContainerDataType
        // constructor takes them as timelink, group, concatenation, an order that differs from the
        // loading order.
        ImageIcon groupIcon = new ImageIcon(imageSrc.getImage("dbb.group.icon"));
        ImageIcon timelinkIcon = new ImageIcon(imageSrc.getImage("dbb.timelink.icon"));
        ImageIcon concatenationIcon = new ImageIcon(imageSrc.getImage("dbb.concatenation.icon"));
        ContainerDataType containerDataType = new ContainerDataType(timelinkIcon, groupIcon, concatenationIcon);
        // Registering the instance under its own class lets the summary table render every cell of
        // that type, with the icon chosen for the container kind, through this one object.
        addContainerDataType(containerDataType.getClass(), containerDataType);
        // Default column chunks go straight to the engine rather than through a checkbox, so they
        // are not offered as a choice in the Selected Columns panel.
        dbbSqlEngine.addDefaultColumnsChunk(new DbbSqlChunk(
                P2ppDbConstants.DB_SCHED_EDGES, columnNameString, labelString,
                containerDataType));

        // Kept visible and read by getIds to collapse all rows of one container into a single id.
        labelString = PARENT_ID_LABEL;
        columnNameString = "parent_id";
        dbbSqlEngine.addDefaultColumnsChunk(new DbbSqlChunk(
                P2ppDbConstants.DB_SCHED_EDGES, columnNameString, labelString));

        // The next 2 columns will be hidden in the result list view, but 
        // accessed in the code for logic purposes.
        labelString = OBS_BLOCK_NODE_ID_LABEL;
        columnNameString = "node_id";
        dbbSqlEngine.addDefaultColumnsChunk(new DbbSqlChunk(
                P2ppDbConstants.DB_OBS_BLOCK_NODES, columnNameString, labelString));
        // hideColumn keeps the value in the result rows so getIds can still read it by label while
        // the column stays out of view.
        hideColumn(labelString);

        labelString = NODE_STATUS_LABEL;
        columnNameString = "status";
        dbbSqlEngine.addDefaultColumnsChunk(new DbbSqlChunk(
                P2ppDbConstants.DB_SCHED_NODES, columnNameString, labelString));
        // Hidden like the node id; present only so the row carries the scheduling node's status.
        hideColumn(labelString);

        // Visible default column; the finding-chart action locates it by this label.
        labelString = OB_ID_LABEL;
        columnNameString = "ob_id";
        dbbSqlEngine.addDefaultColumnsChunk(new DbbSqlChunk(
                P2ppDbConstants.DB_OBS_BLOCKS, columnNameString, labelString));

        labelString = TYPE_LABEL;
        columnNameString = "type";
        dbbSqlEngine.addDefaultColumnsChunk(new DbbSqlChunk(
                P2ppDbConstants.DB_OBS_BLOCKS, columnNameString, labelString));

        // From here on each column is optional: a DbbCheckBox wraps its chunk and is added to the
        // Selected Columns panel.
        labelString = "OB Name";
        columnNameString = "item_name";
        DbbSqlChunk dbbSqlChunk = new DbbSqlChunk(
                P2ppDbConstants.DB_OBS_BLOCKS, columnNameString, labelString);
        DbbCheckBox dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "ProgID";
        columnNameString = "progid";
        // A class as fourth argument sets the value type of the column, such as String here or
        // DbaseRA, CustomDouble and DbbExecutionTime below; columns built without it take whatever
        // the three-argument constructor gives.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
                columnNameString, labelString, String.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "LastName";
        columnNameString = "last_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
                columnNameString, labelString, "rtrim(@column@)");
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Target";
        columnNameString = "item_name";
        // Same column name as OB Name but on the target packages table; the label keeps the two
        // apart in the result.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TARGET_PACKAGES,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "RA";
        columnNameString = "ra";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TARGET_PACKAGES,
                columnNameString, labelString, DbaseRA.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Dec";
        columnNameString = "dec";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TARGET_PACKAGES,
                columnNameString, labelString, DbaseDec.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "OptElem";
        // OptElem shows the value column of the parameters table; the checkbox gets a second chunk
        // below that restricts which parameter rows are joined.
        columnNameString = "value";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_PARAMETERS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);

        // the optelem column of the parameters table is only relevant for
        // subtype > 0.
        DbbSqlOperator dbbSqlOperator = null;
        try{
            // If building the operator throws, the exception is logged and construction continues
            // with a null operator passed into the subtype chunk.
            dbbSqlOperator = new DbbSqlOperator(">");
        }catch(Exception exception){logger.error(exception);}
        columnNameString = "subtype";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_PARAMETERS,
                columnNameString, dbbSqlOperator, Integer.class);
        // With the ">" operator and Integer type this chunk expresses subtype > 0.
        dbbSqlChunk.setValue("0");
        // Adding the condition to the same checkbox means ticking OptElem brings in both the value
        // column and the subtype restriction.
        dbbCheckBox.addSqlChunk(dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Instrument";
        columnNameString = "instrument";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_DESCRIPTIONS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "IP Version";
        columnNameString = "ipversion";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_DESCRIPTIONS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Template";
        columnNameString = "item_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TEMPLATE_SIGNATURES,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Status";
        columnNameString = "status";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        // constraint sets table
        labelString = "Seeing";
        // Seeing, Airmass, FLI and Watervapour use CustomDouble for their values, while SkyTran,
        // Twilight and Atm are left without a value class.
        columnNameString = "seeing";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, CustomDouble.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "SkyTran";
        columnNameString = "sky_transparency";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Airmass";
        columnNameString = "airmass";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, CustomDouble.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "FLI";
        columnNameString = "fli";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, CustomDouble.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "MoonDis";
        columnNameString = "moon_distance";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, MoonDistance.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Twilight";
        columnNameString = "twilight";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Watervapour";
        columnNameString = "water_vapour";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, CustomDouble.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Atm";
        columnNameString = "atm";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        //Finding Chart
        labelString = "Finding Charts";
        columnNameString = "fc_name";
        // Finding chart names come from their own table, typed as String like ProgID.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_FINDING_CHARTS,
            columnNameString, labelString, String.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        //Strehl Ratio
        labelString = "Strehl";
        columnNameString = "strehl_ratio";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, CustomDecimalFormat.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        //Contrast
        labelString = "Contrast";
        columnNameString = "contrast";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, CustomDecimalFormat.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);
        
        // obs_blocks table
        labelString = "ExecTime";
        columnNameString = "execution_time";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString, DbbExecutionTime.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        // sidereal intervals
        labelString = "Sidereal Time Start";
        columnNameString = "start_interval";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SIDEREAL_INTERVALS,
                columnNameString, labelString, DbbHHMMDateTime.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Sidereal Time End";
        columnNameString = "end_interval";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SIDEREAL_INTERVALS,
                columnNameString, labelString, DbbHHMMDateTime.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        //Baseline
        labelString = "Baseline";
        columnNameString = "baseline_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_BASELINES,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        //EPHEMERIS FILE
        labelString = "Ephemeris File";
        columnNameString = "file_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_EPHEMERIS_FILE,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        //LastMod
        labelString = "LastMod";
        columnNameString = "last_mod_date";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString, DbbISODateTime.class);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        // Show fields specific to the current user.
        labelString = "UserName";
        columnNameString = "username";
        // Taken from the permissions table, the same table the locked UserName criterion filters
        // on.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "UserPriority";
        columnNameString = "user_priority";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCK_NODES,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        labelString = "Permission";
        columnNameString = "permission_type";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
                columnNameString, labelString);
        dbbCheckBox = new DbbCheckBox(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbCheckBox);

        // The finished panel becomes the columns panel, placed at "North".
        setColumnsPanel(dbbPanel, "North");
    }

    /**
     * @param clazz the class of the data object.
     * @param containerDataType the view for the data type.
     */
    private void addContainerDataType(Class<? extends ContainerDataType> clazz, ContainerDataType containerDataType)
    {
        // The class serves as the key and the instance as the handler for cells of that type.
        summaryTable_.addContainerDataType(clazz, containerDataType);
    }
    
    /**
     * Creates UI widgets for the criteria specifying panel.
     */
    private void buildRows(String username) throws DbbInvalidSqlOperatorType
    {
        // Define some operators and groups as an intermediate step.
        int selectCriteria = 6;
        DbbPanel dbbPanel = new DbbPanel("Selection Criteria", selectCriteria);

        String labelString;
        String columnNameString;
        DbbSqlChunk dbbSqlChunk;

        // Each constructor can throw DbbInvalidSqlOperatorType, which the method declares.
        DbbSqlOperator opEqual = new DbbSqlOperator("=");
        // Names are from the value's point of view: opMax (>=) goes with every "min" field and
        // opMin (<=) with every "max" field, so an Airmass min of 1.2 yields airmass >= 1.2.
        DbbSqlOperator opMin   = new DbbSqlOperator("<=");
        DbbSqlOperator opMax   = new DbbSqlOperator(">=");
        DbbSqlOperator opLike  = new DbbSqlOperator("like");
        DbbSqlOperator opIn    = new DbbSqlOperator("in");
        DbbSqlOperator opBetween  = new DbbSqlOperator("between");

        labelString = "Period";
        columnNameString = "period";
        // The periods picked in the list become the members of an "in" condition on Integer
        // values.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
                columnNameString, labelString, opIn, Integer.class);
        
        // Periods from 60 up to 10 periods after the current one.
        int lastPeriod = Period.getCurrentPeriod() + 10;
        // Example: if the current period is 100, lastPeriod is 110 and numPeriods is 51, giving 60
        // to 110 inclusive; if the current period plus 10 were below 59, numPeriods would be
        // negative and the array allocation would throw NegativeArraySizeException.
        int numPeriods = (lastPeriod - 60) + 1;
        Integer[] periodArr = new Integer[numPeriods];
        for (int i = 0; i < numPeriods; i++)
        {
            periodArr[i] = new Integer(i + 60);
        }
        DbbSelectionList widget = new DbbSelectionList(labelString, dbbSqlChunk,
            periodArr);
        dbbPanel.addWidget(widget);

        labelString = "Program ID";
        columnNameString = "progid";
        // Program ID, Template and OB Name all pair a "like" operator with a DbbTextFieldPattern
        // field.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
            columnNameString, labelString, opLike, String.class);
        DbbTextFieldPattern dbbText = new DbbTextFieldPattern(labelString,
            dbbSqlChunk);
        dbbPanel.addWidget(dbbText);

        labelString = "UserName";
        columnNameString = "username";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
            columnNameString, labelString, opEqual, String.class);
        DbbTextField dbbTextField = new DbbTextField(labelString, dbbSqlChunk,
            true);
        dbbPanel.addWidget(dbbTextField);
        // The field is filled with the trimmed user name and disabled, so the user cannot edit it
        // and the criterion stays on the user passed to init; username must be non-null because
        // trim is called on it.
        dbbTextField.setDefaultText(username.trim());
        dbbTextField.setEnabled(false);

        labelString = "Status";
        columnNameString = "status";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString, opIn, String.class);
        // The status values go into the SQL "in" list, while the keys are what the list shows.
        Object[] statusValues = OBStatus.getStatusValues().valuesAsObjects();
        String[] statusDispValues = OBStatus.getStatusValues().keys();
        DbbSelectionList status = new DbbSelectionList(labelString,
                dbbSqlChunk, statusValues, statusDispValues);
        dbbPanel.addWidget(status);

        labelString = "Instrument";
        columnNameString = "instrument";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_DESCRIPTIONS,
                columnNameString, labelString, opIn, String.class);
        // Built from instrumentNames, which is why init assigns that field before calling
        // buildRows.
        DbbSelectionList w1 = new DbbSelectionList(labelString, dbbSqlChunk,
                instrumentNames);
        dbbPanel.addWidget(w1, true);

        labelString = "Template";
        columnNameString = "item_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TEMPLATE_SIGNATURES,
                columnNameString, labelString, opLike, String.class);
        dbbText = new DbbTextFieldPattern(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbText);

        labelString = "OptElem";
        columnNameString = "subtype";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_PARAMETERS,
                columnNameString, labelString, opIn, Integer.class);
        // Filters on the subtype column using Parameter.filters, with the values used in SQL and
        // the keys shown.
        DbbSelectionList filter = new DbbSelectionList(labelString,
                dbbSqlChunk, Parameter.filters.valuesAsObjects(),
                Parameter.filters.keys());
        dbbPanel.addWidget(filter);

        labelString = "OB Name";
        columnNameString = "item_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString, opLike, String.class);
        dbbText = new DbbTextFieldPattern(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbText);

        labelString = "OB ID Min";
        columnNameString = "ob_id";
        DbbSqlChunkGroupMember minOBId = new DbbSqlChunkGroupMember(
                P2ppDbConstants.DB_OBS_BLOCKS, columnNameString, labelString,
                opMax, Integer.class);
        DbbSqlChunkGroupMember maxOBId = new DbbSqlChunkGroupMember(
                P2ppDbConstants.DB_OBS_BLOCKS, columnNameString, labelString,
                opMin, Integer.class);
        dbbPanel.addWidget(new DbbIntegerTextField(labelString, minOBId), true);

        labelString = "OB ID Max";
        columnNameString = "ob_id";
        dbbPanel.addWidget(new DbbIntegerTextField(labelString, maxOBId));

        labelString = "RA min";
        columnNameString = "ra";
        DbbSqlChunkGroupMember min = new DbbSqlChunkGroupMember(
                P2ppDbConstants.DB_TARGET_PACKAGES, columnNameString,
                labelString, opMax, DbaseRA.class);
        DbbSqlChunkGroupMember max = new DbbSqlChunkGroupMember(
                P2ppDbConstants.DB_TARGET_PACKAGES, columnNameString,
                labelString, opMin, DbaseRA.class);
        // The boolean passed to DbbCoordinateTextField is true for both RA fields and false for
        // both Dec fields.
        DbbCoordinateTextField raMin = new DbbCoordinateTextField(labelString,
                min, true);
        dbbPanel.addWidget(raMin, true);

        labelString = "RA max";
        columnNameString = "ra";
        DbbCoordinateTextField raMax = new DbbCoordinateTextField(labelString,
                max, true);
        dbbPanel.addWidget(raMax);

        labelString = "Dec min";
        columnNameString = "dec";
        // Unlike RA, the Dec bounds use plain chunks rather than group members.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TARGET_PACKAGES,
                columnNameString, labelString, opMax, DbaseDec.class);
        dbbPanel.addWidget(new DbbCoordinateTextField(labelString, dbbSqlChunk,
                false));

        labelString = "Dec max";
        columnNameString = "dec";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TARGET_PACKAGES,
                columnNameString, labelString, opMin, DbaseDec.class);
        dbbPanel.addWidget(new DbbCoordinateTextField(labelString, dbbSqlChunk,
                false));

        labelString = "Airmass min";
        columnNameString = "airmass";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        DbbAirmassTextField airmassMin = new DbbAirmassTextField(labelString,
                dbbSqlChunk);
        // The tooltip only tells the user the expected range; the bound itself is set by whichever
        // value is entered.
        airmassMin.setToolTipText("  Enter value between range : 1.0..5.0");
        dbbPanel.addWidget(airmassMin, true);

        labelString = "Airmass max";
        columnNameString = "airmass";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin, Double.class);
        DbbAirmassTextField airmassMax = new DbbAirmassTextField(labelString,
                dbbSqlChunk);
        airmassMax.setToolTipText("  Enter value between range : 1.0..5.0");
        dbbPanel.addWidget(airmassMax);

        labelString = "Seeing min";
        columnNameString = "seeing";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        DbbSeeingTextField seeingMin = new DbbSeeingTextField(labelString,
                dbbSqlChunk);
        seeingMin.setToolTipText(" Enter value between range : 0.2..2.0");
        dbbPanel.addWidget(seeingMin);

        labelString = "Seeing max";
        columnNameString = "seeing";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin, Double.class);
        DbbSeeingTextField seeingMax = new DbbSeeingTextField(labelString,
                dbbSqlChunk);
        seeingMax.setToolTipText(" Enter value between range : 0.2..2.0");
        dbbPanel.addWidget(seeingMax);

        labelString = "MoonDis min";
        columnNameString = "moon_distance";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        DbbMoonAngularTextField moonMin = new DbbMoonAngularTextField(
                labelString, dbbSqlChunk);
        moonMin.setToolTipText(" Enter value between range : 0..180");
        dbbPanel.addWidget(moonMin, true);

        labelString = "MoonDis max";
        columnNameString = "moon_distance";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin, Double.class);
        DbbMoonAngularTextField moonMax = new DbbMoonAngularTextField(labelString, dbbSqlChunk);
        moonMax.setToolTipText(" Enter value between range : 0..180");
        dbbPanel.addWidget(moonMax);

        labelString = "Twilight min";
        columnNameString = "twilight";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        // Twilight bounds are typed into integer fields while their chunks carry Double as the
        // value class.
        DbbTextField twilightMin = new DbbIntegerTextField(labelString,
                dbbSqlChunk);
        twilightMin
                .setToolTipText(" Enter value between range : -60..120");
        dbbPanel.addWidget(twilightMin);

        labelString = "Twilight max";
        columnNameString = "twilight";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin, Double.class);
        DbbTextField twilightMax = new DbbIntegerTextField(labelString,
                dbbSqlChunk);
        twilightMax
                .setToolTipText(" Enter value between range : -60..120");
        dbbPanel.addWidget(twilightMax);

        labelString = "FLI min";
        columnNameString = "fli";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        DbbFliTextField fliMin = new DbbFliTextField(labelString, dbbSqlChunk);
        fliMin.setToolTipText(" Enter value between range : 0.0..1.0");
        dbbPanel.addWidget(fliMin, true);

        labelString = "FLI max";
        columnNameString = "fli";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin, Double.class);
        DbbFliTextField fliMax = new DbbFliTextField(labelString, dbbSqlChunk);
        fliMax.setToolTipText(" Enter value between range : 0.0..1.0");
        dbbPanel.addWidget(fliMax);

        labelString = "Strehl min";
        columnNameString = "strehl_ratio";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        DbbStrehlRatioTextField srMin = new DbbStrehlRatioTextField(labelString, dbbSqlChunk);
        srMin.setToolTipText(" Enter value between range : 0.0..99.99");
        dbbPanel.addWidget(srMin);

        labelString = "Strehl max";
        columnNameString = "strehl_ratio";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin,Double.class);
        DbbStrehlRatioTextField srMax = new DbbStrehlRatioTextField(labelString, dbbSqlChunk);
        srMax.setToolTipText(" Enter value between range : 0.0..99.99");
        dbbPanel.addWidget(srMax);

        labelString = "Watervapour min";
        columnNameString = "water_vapour";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        DbbTextField watervapourMin = new DbbPwvTextField(labelString,
                dbbSqlChunk);
        watervapourMin
                .setToolTipText(" Enter value between range : 0.0..20.0");
        dbbPanel.addWidget(watervapourMin, true);

        labelString = "Watervapour max";
        columnNameString = "water_vapour";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin, Double.class);
        DbbTextField watervapourMax = new DbbPwvTextField(labelString,
                dbbSqlChunk);
        watervapourMax
                .setToolTipText(" Enter value between range : 0.0..20.0");
        dbbPanel.addWidget(watervapourMax);

        labelString = "Contrast min";
        columnNameString = "contrast";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMax, Double.class);
        DbbTextField conMin = new DbbContrastTextField(labelString, dbbSqlChunk);
        conMin.setToolTipText(" Enter value between range : 0.0..13.00");
        dbbPanel.addWidget(conMin);

        labelString = "Contrast max";
        columnNameString = "contrast";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opMin,Double.class);
        DbbTextField conMax = new DbbContrastTextField(labelString, dbbSqlChunk);
        conMax.setToolTipText(" Enter value between range : 0.0..13.00");
        dbbPanel.addWidget(conMax);

        labelString = "Sidereal Min";
        columnNameString = "start_interval";
        DbbSqlChunkGroupMember minSTTime = new DbbSqlChunkGroupMember(
                P2ppDbConstants.DB_SIDEREAL_INTERVALS, columnNameString,
                labelString, opBetween, DbbSiderealTime.class);

        labelString = "Sidereal Max";
        columnNameString = "end_interval";
        DbbSqlChunkGroupMember maxSTTime = new DbbSqlChunkGroupMember(
                P2ppDbConstants.DB_SIDEREAL_INTERVALS, columnNameString, labelString, opBetween,
                DbbSiderealTime.class);
        // The group is created only after both members exist, and each member is then given the
        // group, so the link runs in both directions.
        BetweenChunkGroup clorChunk = new BetweenChunkGroup(minSTTime, maxSTTime);
        minSTTime.setSqlChunkGroup(clorChunk);
        maxSTTime.setSqlChunkGroup(clorChunk);
        
        
        labelString = "Sidereal Min";
        // The sidereal bounds reuse DbbExecTimeTextField; their tooltips ask for HH:MM rather than
        // the HH:MM:SS used by the execution-time fields.
        DbbExecTimeTextField dbField = new DbbExecTimeTextField(labelString, minSTTime);
        dbbPanel.addWidget(dbField, true);
        dbField.setToolTipText(" Enter value between range : 00:00...23:59");

        labelString = "Sidereal Max";
        dbField = new DbbExecTimeTextField(labelString, maxSTTime);
        dbField.setToolTipText(" Enter value between range : 00:00..23:59");
        dbbPanel.addWidget(dbField);


        labelString = " ExecTime min";
        columnNameString = "execution_time";
        // Same opMax/opMin pairing as the other ranges: a min of 00:30:00 keeps OBs whose
        // execution time is at least that long.
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString, opMax, DbbExecutionTime.class);
        DbbExecTimeTextField execTimeMin = new DbbExecTimeTextField(labelString, dbbSqlChunk);
        execTimeMin.setToolTipText(" Enter value between range : 00:00:00...23:59:59");
        dbbPanel.addWidget(execTimeMin);

        labelString = " ExecTime max";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString, opMin, DbbExecutionTime.class);
        DbbExecTimeTextField execTimeMax = new DbbExecTimeTextField(labelString, dbbSqlChunk);
        execTimeMax.setToolTipText(" Enter value between range : 00:00:00...23:59:59");
        dbbPanel.addWidget(execTimeMax);


        labelString = "OB Type";
        columnNameString = "type";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString, opEqual, String.class);
        // Only the codes "O" and "C" reach the query; the combo box shows the matching words.
        Object[] dbValues = new Object[] { "O", "C" };
        Object[] dispValues = new Object[] { "Observation", "Calibration" };
        // DbbComboBox takes the display values before the database values, the opposite order from
        // the DbbSelectionList calls.
        DbbComboBox type = new DbbComboBox(labelString, dbbSqlChunk,
                dispValues, dbValues, true);
        dbbPanel.addWidget(type, true);

        labelString = "SkyTran";
        columnNameString = "sky_transparency";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opIn, String.class);
        // Database codes go first and the shown labels second, as with the ATM list below.
        DbbSelectionList skyTra = new DbbSelectionList(labelString,
                dbbSqlChunk, ConstraintSet.getDbSkyTransparency(),
                ConstraintSet.getValidSkyTransparency());
        dbbPanel.addWidget(skyTra);

        labelString = "ATM";
        columnNameString = "atm";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString, opIn, String.class);

        DbbSelectionList atm = new DbbSelectionList(labelString, dbbSqlChunk,
                ATM.getATMDbCodes(), ATM.getATMViewLabels());

        dbbPanel.addWidget(atm);
        // The finished panel becomes the where panel, placed at "North".
        setWherePanel(dbbPanel, "North");
    }

    /**
     * Creates UI widgets for the sort panel.
     */
    private void buildSort()
    {
        // Each DbbArrowButton wraps a chunk with no operator or value class, naming only the table
        // and column to sort on.
        DbbPanel dbbPanel = new DbbPanel("Sorting Criteria", 1);
        String labelString;
        String columnNameString;
        DbbSqlChunk dbbSqlChunk;
        DbbWidget dbbWidget;

        // The literal matches CONTAINER_TYPE_LABEL and refers to the same parent_type column used
        // as a default column.
        labelString = "Container";
        columnNameString = "parent_type";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_EDGES,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "OB ID";
        columnNameString = "ob_id";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "OB Name";
        columnNameString = "item_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "ProgID";
        columnNameString = "progid";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_SCHED_REP_PERMISSIONS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "RA";
        columnNameString = "ra";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TARGET_PACKAGES,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "Dec";
        columnNameString = "dec";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_TARGET_PACKAGES,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "Seeing";
        columnNameString = "seeing";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "Airmass";
        columnNameString = "airmass";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "FLI";
        columnNameString = "fli";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "MoonDis";
        columnNameString = "moon_distance";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "SkyTran";
        columnNameString = "sky_transparency";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "Atm";
        columnNameString = "atm";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);
        
        labelString = "Strehl";
        columnNameString = "strehl_ratio";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_CONSTRAINTS_SETS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        labelString = "Finding Charts";
        columnNameString = "fc_name";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_FINDING_CHARTS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);
        
        labelString = "ExecTime";
        columnNameString = "execution_time";
        dbbSqlChunk = new DbbSqlChunk(P2ppDbConstants.DB_OBS_BLOCKS,
                columnNameString, labelString);
        dbbWidget = new DbbArrowButton(labelString, dbbSqlChunk);
        dbbPanel.addWidget(dbbWidget);

        // Placed at "West"; init removes it again with removeJPanel and the position "W".
        setSortPanel(dbbPanel, "West");
    }

    /**
     * Put the cursor on the spreadsheet and select all rows.
     */
    public void selectAllObjects()
    {
        // Ends any edit in progress first, accepting the edited value where the editor allows, so
        // the selection does not leave a half-edited cell behind.
        CellEditor tableCellEditor = summaryTable_.getTable().getCellEditor();

        if (tableCellEditor != null)
        {
            tableCellEditor.stopCellEditing();
        }

        ListSelectionModel listSelectionModel = summaryTable_.getTable().getSelectionModel();
        // Example: with 5 rows the interval is 0 to 4; the interval is added to any existing
        // selection and uses the model's row count.
        listSelectionModel.addSelectionInterval(0, summaryTable_.getModel().getRowCount() - 1);
    }

    /**
     * Given an array of rows, get the unique list of ids: the container id
     * for rows inside a container, otherwise the obs block node id.
     * @param rows rows from spread sheet
     * @return ids  of unique nodes
     */
    private Integer[] getIds(int[] rows)
    {
        // Put each id in a set, to guarantee they
        // are unique, even if the user clicked on all rows in the group,
        // since we may have duplicate ids then.
        Set<Integer> ids = new TreeSet<Integer>();

        for (int i = 0; i < rows.length; i++)
        {
            // The value is looked up by its column label and cast to Integer, so a cell of another
            // type would throw ClassCastException.
            Integer parentId = (Integer) this.getValueAt(rows[i],
                    PARENT_ID_LABEL);

            if (parentId != null)
            {
                // TreeSet also sorts the ids: rows with container 12, container 12 and node 7 give
                // the array [7, 12].
                ids.add(parentId);
            }
            // If the parentId is null, this node is not in a container, so
            // we get the obs block node id in this row instead.
            else
            {
                Integer nodeId = (Integer) this.getValueAt(rows[i],
                        OBS_BLOCK_NODE_ID_LABEL);

                // A row with neither a container id nor a node id adds nothing, and an empty row
                // array yields an empty result.
                if (nodeId != null) {
                    ids.add(nodeId);
                }
            }
        }

        // Transfer the ids from the set to the array.
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * @return the top level ancestor of the spreadsheet table
     */
    public Container getTopLevelAncestor()
    {
        // Parent for the "no finding charts" dialog; Swing returns null here when the table has
        // not been added to any container.
        return summaryTable_.getTable().getTopLevelAncestor();
    }

    /**
     * @see org.renvivel.ohs.gui.interactor.DbbInteractor#getSelectedNodeIds()
     */
    @Override
    public Integer[] getSelectedNodeIds()
    {
        // getSelectedRows comes from the base view; getIds collapses rows of the same container
        // into one id.
        int[] rows = getSelectedRows();
        return getIds(rows);
    }

    /**
     * Contains the handlers for the <tt>ListSelectionEvent</tt> from the
     * spreadsheet table.
     *
     */
    public class ListListener implements ListSelectionListener
    {
        /**
         * The reference to the summary table to which this list
         * selection listener is added.
         */
        JTable summaryTable;

        /**
         * Constructor for <tt>ListListener</tt>.
         */
        public ListListener()
        {
            // Intentionally blank
        }

        /**
         * Constructor for <tt>ListListener</tt>.
         */
        public ListListener(JTable summaryTable)
        {
            // Kept for the listener's use; the no-argument constructor leaves it null.
            this.summaryTable = summaryTable;
        }

        /**
         * Called whenever the value of the selection changes; does nothing.
         */
        @Override
        public void valueChanged(ListSelectionEvent ev)
        {
        }
    }

    /**
     * If the dbb window is visible, make a refresh, otherwise set a flag
     * which will make the refresh execute when the window becomes visible.
     * @see org.renvivel.ohs.gui.interactor.DbbInteractor#refresh()
     */
    @Override
    public void refresh() throws Throwable
    {
        if (jFrame.isVisible())
        {
            // Runs the query directly through sqlStartAction and clears any pending request.
            sqlStartAction();
            shouldRefresh = false;
        }
        else
        {
            // Example: refresh while hidden sets the flag; display later shows the frame, calls
            // refresh again, finds it visible, queries and clears the flag.
            shouldRefresh = true;
        }
    }

    /**
     * @return the frame holding the spreadsheet
     */
    @Override
    public Component getComponent()
    {
        return jFrame;
    }

    /**
     * Enables or disables the query button and the menu actions while the
     * frame is visible.
     */
    @Override
    public void setActionsEnabled(boolean enable)
    {
        // While the frame is hidden the call changes nothing; when visible, queryButton and
        // menuActions must already exist, so init has to have run first.
        if (jFrame.isVisible())
        {
            queryButton.setEnabled(enable);

            // Every action passed to init is switched in step with the query button.
            for (Action action : menuActions)
            {
                action.setEnabled(enable);
            }
        }
    }

    /**
     * Shows the frame, making a pending refresh if needed.
     */
    public void display() throws Throwable
    {
        // Made visible before the check so the nested refresh sees isVisible true and queries
        // instead of setting the flag again.
        jFrame.setVisible(true);

        if (shouldRefresh)
        {
            refresh();
        }
    }

    /**
     * Shows an error message over the frame.
     */
    public void displayErrorMessage(String basicMessage, Throwable details)
    {
        // Dialogs are parented on the frame so they appear over the spreadsheet window.
        UiUtils.displayErrorMessage(jFrame, basicMessage, details);
    }

    /**
     * Shows a titled warning over the frame.
     */
    public void displayTitledWarning(String title, String basicMessage)
    {
        UiUtils.displayTitledWarning(jFrame, title, basicMessage);
    }

    /**
     * @return the remoteService
     */
    public P2ppService getRemoteService() {
        // Returns the service the finding-chart action queries, null until set.
        return remoteService;
    }

    /**
     * @param remoteService the remoteService to set
     */
    public void setRemoteService(P2ppService remoteService) {
        // Must be called before the View Finding Charts button is pressed, since its action calls
        // findObById on this service.
        this.remoteService = remoteService;
    }
}
