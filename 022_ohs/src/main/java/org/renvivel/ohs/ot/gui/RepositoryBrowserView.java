/*
 * Builds the repository browser frame, a Swing window in which the user queries observation blocks
 * through a DbbView backed by a DbbSqlEngine. The constructor fetches the engine and nine table
 * handles from BrowserConfig, then fills three panels in turn: columns to show, selection criteria
 * and sort keys. Each panel widget is bound to one or more DbbSqlChunk objects, each naming a
 * table, a column and, for criteria, an operator and value type. getSelectedOBsId turns the
 * selected result rows back into unique OB ids. The nested DbaseAngle types convert angles between
 * stored integers and display strings through an ObjectAdaptor; DbaseRA adds a factor of 15.
 */
package org.renvivel.ohs.ot.gui;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbComboBox;
import org.renvivel.ohs.dbb.client.DbbDataType;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.ot.dbb.BrowserConfig;
import org.renvivel.ohs.p2pp.dbb.DbbAirmassTextField;
import org.renvivel.ohs.p2pp.dbb.DbbCoordinateTextField;
import org.renvivel.ohs.p2pp.dbb.DbbFliTextField;
import org.renvivel.ohs.p2pp.dbb.DbbMoonAngularTextField;
import org.renvivel.ohs.p2pp.dbb.DbbSeeingTextField;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;

/**
  * RepositoryBrowserView builds the panels for : <br>
  * ColumnPanel (selected columns) <br>
  * RowsPanel (selection criteria) <br>
  * SortPanel (sorting) <br>
  *
  */

public class RepositoryBrowserView
extends JFrame {


    /**
     * Period number handed to the Period spinner in buildRows. Being static, it is shared by every
     * instance and is not changed by the shown code.
     */
    private static int currPeriod = 65;
    /**
     * Public so that other code can attach an action to it. The constructor registers it with the
     * view through addSummaryButton before any panel is built.
     */
    public JButton appendOBsButton;

    JPanel panel_;
    /**
     * Set once in the constructor from BrowserConfig. buildColumns also adds the default OB ID
     * column to it directly.
     */
    DbbSqlEngine engine_;
    /**
     * Built on engine_ and owns the three panels. It is also the source of the selected rows read
     * by getSelectedOBsId.
     */
    DbbView view_;

    /**
     * The nine table handles are copied from BrowserConfig's static fields in the constructor.
     * Every chunk built below names one of them together with a column, so they must be set before
     * any build method runs.
     */
    DbbSqlTable ob_table;
    DbbSqlTable od_table;
    DbbSqlTable ts_table;
    DbbSqlTable tp_table;
    DbbSqlTable pa_table;
    DbbSqlTable ti_table;
    DbbSqlTable cs_table;
    DbbSqlTable sr_table;
    DbbSqlTable pm_table;

    /**
     * Shared window cached by getDbaseWindow. It stays null until the first construction succeeds.
     */
    private static RepositoryBrowserView dbaseWindow_ = null;

    /**
     * The OT's one repository browser window, made on first use.
     */
    public static synchronized RepositoryBrowserView getDbaseWindow()
    throws ObjectIOException {
        // If the constructor throws ObjectIOException the assignment never happens, so the field
        // stays null and the next call tries again. Because the constructor calls
        // setVisible(true), the first successful call also shows the window.
        if (dbaseWindow_ == null) {
            dbaseWindow_ = new RepositoryBrowserView();
        }
        return dbaseWindow_;
    }

    /**
      * Constructor
      */

    public RepositoryBrowserView()
    throws ObjectIOException {

        /* get the DbbSqlEngine */

        try{
            // The engine must exist before the DbbView below, which is built on it. The table
            // fields must be filled before buildColumns, buildRows and buildSort read them.
            engine_ = BrowserConfig.getEngine();
            ob_table = BrowserConfig.ob;
            od_table = BrowserConfig.od;
            ts_table = BrowserConfig.ts;
            tp_table = BrowserConfig.tp;
            pa_table = BrowserConfig.pa;
            ti_table = BrowserConfig.ti;
            cs_table = BrowserConfig.cs;
            pm_table = BrowserConfig.pm;
            sr_table = BrowserConfig.sr;
            // The view is created before the Append button and the panels, since each of those is
            // added to it.
            view_ = new DbbView(engine_);
            appendOBsButton = new JButton("Append");
            view_.addSummaryButton(appendOBsButton);
            // The order matters only in that all three methods need view_ and the tables.
            // buildColumns is the only one declaring checked exceptions, and the catch clauses
            // below cover them.
            buildColumns();
            buildRows();
            buildSort();
        }catch(RemoteException e){
            // Remote lookup, URL, binding and SQL failures are all wrapped in ObjectIOException,
            // so callers deal with a single checked type. Unchecked exceptions, such as a
            // NumberFormatException from buildRows, are not caught here.
            throw new ObjectIOException(e);
        }catch(MalformedURLException e){
            throw new ObjectIOException(e);
        }catch(NotBoundException e){
            throw new ObjectIOException(e);
        }catch(SQLException e){
            throw new ObjectIOException(e);
        }

        /* place the view in the frame */

        getContentPane().add(view_);
        // pack sizes the frame from the view's preferred size. It runs after the view is added and
        // before the frame is shown.
        pack();
        setVisible(true);
        setTitle("Repository Browser");
    }


    /**
     * Builds the column chooser. Each check box holds a chunk naming a table column that can be
     * shown in the results; the panel goes to the view's north position.
     */
    private void buildColumns()
    throws NotBoundException, MalformedURLException, SQLException, RemoteException {

        /* build the columns panel */

        DbbPanel columnsPanel = new DbbPanel("Selected Columns", 7);

        /* build the list of dbb_widgets */

        /* we add this hidden attribute to uniquely identify sql records */

        engine_.addDefaultColumnsChunk
        (new DbbSqlChunk(ob_table, "ob_id", "OB ID"));

        // Label strings are used twice: as the chunk's column heading and as the check box text,
        // so both always show the same word.
        String obNameLabel = "OB Name";
        DbbSqlChunk ob_name_chunk = new DbbSqlChunk(ob_table, "item_name", obNameLabel);
        DbbWidget  obNameCheckBox = new DbbCheckBox(obNameLabel, ob_name_chunk);
        columnsPanel.addWidget(obNameCheckBox);

        String progIdLabel = "ProgID";
        // The optional fourth argument gives the value type class. Chunks built without it rely on
        // whatever default DbbSqlChunk applies.
        DbbSqlChunk progid_chunk =
            new DbbSqlChunk(sr_table, "progid", progIdLabel, String.class);
        DbbWidget progIdCheckBox = new DbbCheckBox(progIdLabel, progid_chunk);
        columnsPanel.addWidget(progIdCheckBox);

        String piLabel = "PI";
        DbbSqlChunk pi_chunk =
            new DbbSqlChunk(ob_table, "user_id", piLabel);
        DbbWidget piCheckBox = new DbbCheckBox(piLabel, pi_chunk);
        columnsPanel.addWidget(piCheckBox);

        String targetLabel = "Target";
        DbbSqlChunk target_chunk =
            new DbbSqlChunk(tp_table, "item_name", targetLabel);
        DbbWidget targetCheckBox = new DbbCheckBox(targetLabel, target_chunk);
        columnsPanel.addWidget(targetCheckBox);

        String raLabel = "RA";
        // DbaseRA is given as the type, so RA values pass through its conversion: stored integers
        // are divided by 15 before being formatted by the adaptor.
        DbbSqlChunk ra_chunk =
            new DbbSqlChunk(tp_table, "ra", raLabel, DbaseRA.class);
        DbbWidget raCheckBox = new DbbCheckBox(raLabel, ra_chunk);
        columnsPanel.addWidget(raCheckBox);

        String decLabel = "Dec";
        // Dec uses DbaseDec, which formats through the adaptor with no scaling.
        DbbSqlChunk dec_chunk =
            new DbbSqlChunk(tp_table, "dec", decLabel, DbaseDec.class);
        DbbWidget decCheckBox = new DbbCheckBox(decLabel, dec_chunk);
        columnsPanel.addWidget(decCheckBox);

        String typeLabel = "TYPE";
        DbbSqlChunk type_chunk =
            new DbbSqlChunk(ob_table, "type", typeLabel);
        DbbWidget typeCheckBox = new DbbCheckBox(typeLabel, type_chunk);
        columnsPanel.addWidget(typeCheckBox);

        /* Optical elements filter/grisms */

        String optElemLabel = "OptElem";
        // This check box carries two chunks: the shown value column and a subtype condition added
        // just below.
        DbbSqlChunk optElem_chunk =
            new DbbSqlChunk(pa_table, "value", optElemLabel);
        DbbWidget optElemCheckBox = new DbbCheckBox(optElemLabel, optElem_chunk);
        // Starts as null. If the DbbSqlOperator constructor throws, the trace is printed and the
        // subtype chunk is built with a null operator.
        DbbSqlOperator operator = null;
        try {
          operator = new DbbSqlOperator(">");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The subtype condition on the same pa table has operator ">", so with the value set below
        // the column is tied to parameter rows whose subtype is greater than 0.
        DbbSqlChunk subtype_chunk =
            new DbbSqlChunk(pa_table, "subtype", operator, Integer.class);
        // The value is given as the string "0" even though the chunk type is Integer.class. Any
        // conversion is left to DbbSqlChunk.
        subtype_chunk.setValue("0");
        optElemCheckBox.addSqlChunk(subtype_chunk);
        columnsPanel.addWidget(optElemCheckBox);

        /* Instruments */

        String instrumentLabel = "Instrument";
        DbbSqlChunk instrument_chunk =
        (new DbbSqlChunk(od_table, "instrument", instrumentLabel));
        DbbWidget instrumentCheckBox = new DbbCheckBox(instrumentLabel, instrument_chunk);
        columnsPanel.addWidget(instrumentCheckBox);

        String usrPLabel = "UsrP";
        DbbSqlChunk usrP_chunk = new DbbSqlChunk(ob_table, "userPriority", usrPLabel);
        DbbWidget usrPCheckBox = new DbbCheckBox(usrPLabel, usrP_chunk);
        columnsPanel.addWidget(usrPCheckBox);

        String templLabel = "Templ";
        DbbSqlChunk templ_chunk =
            new DbbSqlChunk(ts_table, "item_name", templLabel);
        DbbWidget templCheckBox = new DbbCheckBox(templLabel, templ_chunk);
        columnsPanel.addWidget(templCheckBox);

        String statusLabel = "Status";
        DbbSqlChunk status_chunk =
        (new DbbSqlChunk(ob_table, "status", statusLabel));
        DbbWidget statusCheckBox = new DbbCheckBox(statusLabel, status_chunk);
        columnsPanel.addWidget(statusCheckBox);

        String seeingLabel = "Seeing";
        DbbSqlChunk seeing_chunk =
            new DbbSqlChunk(cs_table, "seeing", seeingLabel);
        DbbWidget seeingCheckBox = new DbbCheckBox(seeingLabel, seeing_chunk);
        columnsPanel.addWidget(seeingCheckBox);

        String skyTranLabel = "SkyTran";
        DbbSqlChunk skyTran_chunk =
            new DbbSqlChunk(cs_table, "sky_transparency", skyTranLabel);
        DbbWidget skyTranCheckBox = new DbbCheckBox(skyTranLabel, skyTran_chunk);
        columnsPanel.addWidget(skyTranCheckBox);

        String airmassLabel = "Airmass";
        DbbSqlChunk airmass_chunk =
            new DbbSqlChunk(cs_table, "airmass", airmassLabel);
        DbbWidget airmassCheckBox = new DbbCheckBox(airmassLabel, airmass_chunk);
        columnsPanel.addWidget(airmassCheckBox);

        String fliLabel = "FLI";
        DbbSqlChunk fli_chunk =
            new DbbSqlChunk(cs_table, "fli", fliLabel);
        DbbWidget fliCheckBox = new DbbCheckBox(fliLabel, fli_chunk);
        columnsPanel.addWidget(fliCheckBox);

        String moonDisLabel = "MoonDis";
        DbbSqlChunk moonDis_chunk =
            new DbbSqlChunk(cs_table, "moon_distance", moonDisLabel, org.renvivel.ohs.dbb.client.MoonDistance.class);
        DbbWidget moonDisCheckBox = new DbbCheckBox(moonDisLabel, moonDis_chunk);
        columnsPanel.addWidget(moonDisCheckBox);

        String rankClassLabel = "RankClass";
        DbbSqlChunk rankClass_chunk =
            new DbbSqlChunk(sr_table, "rank_class", rankClassLabel);
        DbbWidget rankClassCheckBox = new DbbCheckBox(rankClassLabel, rankClass_chunk);
        columnsPanel.addWidget(rankClassCheckBox);


        /* add the columns panel to the view in the north position */

        view_.setColumnsPanel(columnsPanel, "North");
    }

    /**
     * Builds the selection criteria. Each criterion is one chunk, holding a table, column,
     * operator and type, plus one widget that supplies its value; the panel goes to the view's
     * north where-area.
     */
    private void buildRows()
    {


        /* build the selection panels */

        DbbPanel rowsPanel = new DbbPanel("Selection Criteria", 3);

        // The five operators are created once and shared by many chunks below. If construction
        // throws, the remaining ones stay null and the chunks receive null.
        DbbSqlOperator equalSign = null;
        DbbSqlOperator lessEqualSign = null;
        DbbSqlOperator greaterEqualSign = null;
        DbbSqlOperator likeSign = null;
        DbbSqlOperator inSign = null;

        try {
            equalSign = new DbbSqlOperator("=");
            lessEqualSign = new DbbSqlOperator("<=");
            greaterEqualSign = new DbbSqlOperator(">=");
            likeSign = new DbbSqlOperator("like");
            inSign = new DbbSqlOperator("in");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        /* one  selection criterion = one chunk + one dbbwidget */

        /* Dbb widgets list per type */


        String periodLabel = "Period";
        DbbSqlChunk period_chunk =
            new DbbSqlChunk(sr_table, "period", periodLabel , equalSign, Integer.class);
        // Spinner for the Period criterion, compared with "=" as an Integer. It is given
        // currPeriod together with the numbers 1, 60, 70 and a flag.
        DbbWidget period_ = new DbbSpinnerInt(periodLabel, period_chunk,
                currPeriod, 1, 60, 70, true);
        // Right after being added, the spinner's action is fired once. It is the only widget here
        // that is fired, so its current value is announced before any user change.
        rowsPanel.addWidget(period_);
        ((DbbSpinnerInt)period_).fireDbbWidgetAction();

        String programIdLabel = "Program ID";
        // Matched with "like", so the pattern the user types decides how loose the match is.
        DbbSqlChunk programid_chunk =
            new DbbSqlChunk(sr_table, "progid", programIdLabel, likeSign, String.class);
        DbbWidget programid = new DbbTextField(programIdLabel, programid_chunk);
        rowsPanel.addWidget(programid);

        String userIDLabel = "User ID";
        DbbSqlChunk userid_chunk =
            new DbbSqlChunk(ob_table, "user_id", userIDLabel, equalSign, Integer.class);
        DbbWidget userid = new DbbTextField(userIDLabel, userid_chunk);
        // For users who are not superusers, the next lines fill this field with the user name
        // parsed by new Integer and then disable it, which fixes the user_id criterion. A user
        // name that is not a decimal integer throws NumberFormatException, and the constructor
        // does not catch it.
        rowsPanel.addWidget(userid);

        /* Force user_id if user is not superuser */

        if (!Config.getCfg().isSuperUser()) {
            ((DbbTextField)userid).set(new Integer(Config.getCfg().getUserName()));
            ((DbbTextField)userid).setEnabled(false);
        }

        String statusLabel = "Status";
        DbbSqlChunk status_chunk =
            new DbbSqlChunk(ob_table, "status", statusLabel, equalSign, String.class);
        // The two arrays are filled from the same index, so internalStatus[s] and
        // displayedStatus[s] always describe the same status value.
        CalibrationBlock.StatusValue[] statusValues_ = CalibrationBlock.statusValues;
        Object[] internalStatus = new Object[statusValues_.length];
        Object[] displayedStatus = new Object[statusValues_.length];
        for (int s=0;s<statusValues_.length;s++) {
          internalStatus[s] = statusValues_[s].internal;
          displayedStatus[s] = statusValues_[s].displayed;
        }
        // The combo box takes its displayed values first and its internal values second. The user
        // sees the displayed text while the chunk is compared with "=" against the internal value.
        DbbWidget statusCombo = new DbbComboBox(statusLabel, status_chunk, displayedStatus, internalStatus, true);
        DbbWidget statusList = new DbbSelectionList(statusLabel, status_chunk, internalStatus, displayedStatus);
        rowsPanel.addWidget(statusCombo);

        String instrumentLabel = "Instrument";
        DbbSqlChunk instrument_chunk =
            new DbbSqlChunk(od_table, "instrument", instrumentLabel, equalSign, String.class);
        // Instrument names serve as both displayed and stored values. The list comes from the
        // InstrumentList instance at the moment the panel is built.
        DbbWidget instrument = new DbbComboBox(instrumentLabel, instrument_chunk, InstrumentList.getInstance().getInstrumentNames(),  true);
        rowsPanel.addWidget(instrument);

        String templateLabel = "Template";
        DbbSqlChunk template_chunk =
            new DbbSqlChunk(ts_table, "item_name", templateLabel, likeSign, String.class);
        DbbWidget template = new DbbTextField(templateLabel,template_chunk);
        rowsPanel.addWidget(template);

        String opticalElemLabel = "OptElem";
        String column_name = "subtype";
        // Parallel arrays: choosing "Grism" gives the chunk the Integer 2, and "Filter" gives 1.
        // They are compared with "in" against the pm table's subtype column.
        Object[] optElemDisplayed = {"Filter", "Grism"};
        Object[] optElemInternal = {new Integer(1), new Integer(2)};
        DbbSqlChunk optElem_chunk =
            new DbbSqlChunk(pm_table, column_name, opticalElemLabel, inSign, Integer.class);
        DbbWidget optElem =
            new DbbComboBox(opticalElemLabel, optElem_chunk,
                            optElemDisplayed,optElemInternal, true);
        rowsPanel.addWidget(optElem);

        String obNameLabel = "OB Name";
        DbbSqlChunk obname_chunk =
            new DbbSqlChunk(ob_table, "item_name", obNameLabel, likeSign, String.class);
        DbbWidget obname = new DbbTextField(obNameLabel, obname_chunk);
        rowsPanel.addWidget(obname);

        String RAMINLabel = "RA min";
        DbbSqlChunk ramin_chunk =
            new DbbSqlChunk(tp_table, "ra", RAMINLabel, greaterEqualSign, org.renvivel.ohs.dbb.client.Coordinate.class);
        // RA min and RA max are two chunks on the same column, with ">=" and "<=". Together they
        // give a range: for example, minimum A and maximum B keep rows where A <= ra <= B.
        DbbWidget ramin = new DbbCoordinateTextField(RAMINLabel, ramin_chunk, true);
        rowsPanel.addWidget(ramin,true);

        String RAMAXLabel = "RA max";
        DbbSqlChunk ramax_chunk =
            new DbbSqlChunk(tp_table, "ra", RAMAXLabel, lessEqualSign, org.renvivel.ohs.dbb.client.Coordinate.class);
        DbbWidget ramax = new DbbCoordinateTextField(RAMAXLabel, ramax_chunk, true);
        rowsPanel.addWidget(ramax);

        String DECMINLabel = "Dec min";
        DbbSqlChunk decmin_chunk =
            new DbbSqlChunk(tp_table, "dec", DECMINLabel , greaterEqualSign, org.renvivel.ohs.dbb.client.Coordinate.class);
        // Dec fields pass false as the last argument where the RA fields pass true. The Coordinate
        // type and the operators are the same.
        DbbWidget decmin = new DbbCoordinateTextField(DECMINLabel, decmin_chunk, false);
        rowsPanel.addWidget(decmin);

        String DECMAXLabel = "Dec max";
        DbbSqlChunk decmax_chunk =
            new DbbSqlChunk(tp_table, "dec", DECMAXLabel, lessEqualSign, org.renvivel.ohs.dbb.client.Coordinate.class);
        DbbWidget decmax = new DbbCoordinateTextField(DECMAXLabel, decmax_chunk, false);
        rowsPanel.addWidget(decmax);

        String AIRMASSMINLabel = "Airmass min";
        DbbSqlChunk tawmin_chunk =
            new DbbSqlChunk(cs_table, "airmass", AIRMASSMINLabel, greaterEqualSign,  Double.class);
        // Airmass bounds use a dedicated text field type with Double values. The tool tip gives
        // users the range 1.0 to 5.0.
        DbbTextField tawmin = new DbbAirmassTextField(AIRMASSMINLabel, tawmin_chunk);
        tawmin.setToolTipText("  Enter value between range : 1.0..5.0");
        rowsPanel.addWidget(tawmin);

        String AIRMASSMAXLabel = "Airmass max";
        DbbSqlChunk tawmax_chunk =
            new DbbSqlChunk(cs_table, "airmass", AIRMASSMAXLabel, lessEqualSign, Double.class);
        DbbTextField tawmax = new DbbAirmassTextField(AIRMASSMAXLabel, tawmax_chunk);
        tawmax.setToolTipText("  Enter value between range : 1.0..5.0");
        rowsPanel.addWidget(tawmax);

        String SEEINGMINLabel = "Seeing min";
        DbbSqlChunk seemin_chunk =
            new DbbSqlChunk(cs_table, "seeing", SEEINGMINLabel, greaterEqualSign, Double.class);
        // Seeing bounds follow the same min/max pattern on cs.seeing, with the tool tip range 0.2
        // to 2.0.
        DbbTextField seemin = new DbbSeeingTextField(SEEINGMINLabel, seemin_chunk);
        seemin.setToolTipText(" Enter value between range : 0.2..2.0");
        rowsPanel.addWidget(seemin);

        String SEEINGMAXLabel = "Seeing max";
        DbbSqlChunk seemax_chunk =
            new DbbSqlChunk(cs_table, "seeing", SEEINGMAXLabel, lessEqualSign, Double.class);
        DbbTextField seemax = new DbbSeeingTextField(SEEINGMAXLabel, seemax_chunk);
        seemax.setToolTipText(" Enter value between range : 0.2..2.0");
        rowsPanel.addWidget(seemax);

        String MOONDISTANCEMINLabel = "MoonDis min";
        DbbSqlChunk minmoondis_chunk =
            new DbbSqlChunk(cs_table, "moon_distance",
                            MOONDISTANCEMINLabel, greaterEqualSign, Double.class);
        // Moon distance bounds are Doubles with the tool tip range 0 to 180. Both are added with
        // the extra true argument, like RA min.
        DbbTextField minmoondis = new DbbMoonAngularTextField(MOONDISTANCEMINLabel, minmoondis_chunk);
        minmoondis.setToolTipText(" Enter value between range : 0..180");
        rowsPanel.addWidget(minmoondis, true);

        String MOONDISTANCEMAXLabel = "MoonDis max";
        DbbSqlChunk maxmoondis_chunk =
            new DbbSqlChunk(cs_table, "moon_distance",
                            MOONDISTANCEMAXLabel, lessEqualSign, Double.class);
        DbbTextField maxmoondis = new DbbMoonAngularTextField(MOONDISTANCEMAXLabel, maxmoondis_chunk);
        maxmoondis.setToolTipText(" Enter value between range : 0..180");
        rowsPanel.addWidget(maxmoondis,true);


         /* Accept fli values from 0.0 to 1.0 */

        String FLIMINLabel = "FLI min";
        // FLI bounds follow the same min/max pattern with the tool tip range 0.0 to 1.0.
        DbbSqlChunk flimin_chunk =
            new DbbSqlChunk(cs_table, "fli", FLIMINLabel, greaterEqualSign, Double.class);
        DbbTextField flimin = new DbbFliTextField(FLIMINLabel, flimin_chunk);
        flimin.setToolTipText(" Enter value between range : 0.0..1.0");
        rowsPanel.addWidget(flimin);

        String FLIMAXLabel = "FLI max";
        DbbSqlChunk flimax_chunk =
            new DbbSqlChunk(cs_table, "fli", FLIMAXLabel, lessEqualSign, Double.class);
        DbbTextField flimax = new DbbFliTextField(FLIMAXLabel, flimax_chunk);
        flimax.setToolTipText(" Enter value between range : 0.0..1.0");
        rowsPanel.addWidget(flimax);


        /* absolute start time */

        String absStartTimeLabel = "AbsStartTime";
        // Uses the three-argument chunk form with no operator or type, unlike the other criteria,
        // so comparison and conversion fall to DbbSqlChunk's defaults.
        DbbSqlChunk absStartTime_chunk =
            new DbbSqlChunk(ti_table, "start_interval", absStartTimeLabel);
        DbbWidget absStartTime = new DbbTextField(absStartTimeLabel, absStartTime_chunk);
        rowsPanel.addWidget(absStartTime);

        /* absolute end Time */

        String absEndTimeLabel = "AbsEndTime";
        // Same three-argument form as the start time, here on end_interval.
        DbbSqlChunk absEndTime_chunk =
            new DbbSqlChunk(ti_table, "end_interval", absEndTimeLabel);
        DbbWidget absEndTime = new DbbTextField(absEndTimeLabel, absEndTime_chunk);
        rowsPanel.addWidget(absEndTime);


        /* Type of OB */

        String obTypeLabel = "OB Type";
        DbbSqlChunk obType_chunk =
            new DbbSqlChunk(ob_table, "type", obTypeLabel, equalSign, String.class);
        // Internal codes are stored in the type column: "O" is shown as Observation and "C" as
        // Calibration, matched by position with typeDisplayed.
        Object[] typeInternal = {"O","C"};
        Object[] typeDisplayed = {"Observation", "Calibration"};
        DbbWidget obType = new DbbComboBox(obTypeLabel, obType_chunk,
                                           typeDisplayed, typeInternal, true);
        rowsPanel.addWidget(obType);

        /* Sky transparency */

        String skyTranLabel = "SkyTran";
        DbbSqlChunk skyTran_chunk =
            new DbbSqlChunk(cs_table, "sky_transparency", skyTranLabel, equalSign, String.class);
        // Displayed and stored sky transparency values come from two ConstraintSet calls. The
        // combo box pairs them by position, so both arrays must keep the same order and length.
        Object[] skyTranDisplayed = ConstraintSet.getValidSkyTransparency();
        Object[] skyTranInternal = ConstraintSet.getDbSkyTransparency();

        DbbWidget skyTran = new DbbComboBox(skyTranLabel, skyTran_chunk,
                                            skyTranDisplayed,skyTranInternal,true);
        rowsPanel.addWidget(skyTran);

        /* Service/Visitor mode */

        String modeLabel = "Mode";
        DbbSqlChunk obMode_chunk =
        new DbbSqlChunk(od_table, "mode", modeLabel, equalSign, String.class);
        // "S" and "V" are the stored mode codes on the od table, shown as Service and Visitor.
        Object[] modeInternal = {"S","V"};
        Object[] modeDisplayed = {"Service", "Visitor"};
        DbbWidget obMode = new DbbComboBox(modeLabel, obMode_chunk,
                                           modeDisplayed, modeInternal, true);
        rowsPanel.addWidget(obMode);



        /* Add the dbb panel to the view */

        view_.setWherePanel(rowsPanel, "North");

    }

    /**
     * Builds the sort panel. Each arrow button holds a fresh chunk, with no operator or type,
     * naming the column it sorts by; the panel goes to the view's west position.
     */
    private void buildSort() {

        /* build the sort panel */

        DbbPanel sortPanel = new DbbPanel("Sorting Criteria", 0);

        /* build the list of dbb_widgets */

        /* OB ID */

        String obIdLabel = "OB ID";
        // These chunks are new objects, separate from those in the column and criteria panels,
        // even where the table and column are the same.
        DbbSqlChunk obId_chunk =
           new DbbSqlChunk(ob_table,
               "ob_id", obIdLabel);
        DbbWidget obIdArrowButton =
           new DbbArrowButton(obIdLabel, obId_chunk);
        sortPanel.addWidget(obIdArrowButton);

        /* OB name  */

        String obNameLabel = "OB Name";
        DbbSqlChunk obName_chunk =
           new DbbSqlChunk(ob_table,
               "item_name", obNameLabel);
        DbbWidget obNameArrowButton =
           new DbbArrowButton(obNameLabel, obName_chunk);
        sortPanel.addWidget(obNameArrowButton);

        /* PROG ID */

        String progIdLabel = "ProgID";
        DbbSqlChunk progId_chunk =
           new DbbSqlChunk(sr_table,
               "progid", progIdLabel);
        DbbWidget progIdArrowButton =
           new DbbArrowButton(progIdLabel, progId_chunk);
        sortPanel.addWidget(progIdArrowButton);

        /* Target Ra */

        String raLabel = "RA";
        DbbSqlChunk ra_chunk =
           new DbbSqlChunk(tp_table,
               "ra", raLabel);
        DbbWidget raArrowButton =
           new DbbArrowButton(raLabel, ra_chunk);
        sortPanel.addWidget(raArrowButton);

        /* Target Dec */

        String decLabel = "Dec";
        DbbSqlChunk dec_chunk =
           new DbbSqlChunk(tp_table,
               "dec", decLabel);
        DbbWidget decArrowButton =
           new DbbArrowButton(decLabel, dec_chunk);
        sortPanel.addWidget(decArrowButton);


        /* Seeing */

        String seeingLabel = "Seeing";
        DbbSqlChunk seeing_chunk =
           new DbbSqlChunk(cs_table,
               "seeing", seeingLabel);
        DbbWidget seeingArrowButton =
           new DbbArrowButton(seeingLabel, seeing_chunk);
        sortPanel.addWidget(seeingArrowButton);


        /* Airmass */

        String airmassLabel = "Airmass";
        DbbSqlChunk airmass_chunk =
           new DbbSqlChunk(cs_table,
               "airmass", airmassLabel);
        DbbWidget airmassArrowButton =
           new DbbArrowButton(airmassLabel, airmass_chunk);
        sortPanel.addWidget(airmassArrowButton);


        /* FLI */

        String fliLabel = "FLI";
        DbbSqlChunk fli_chunk =
           new DbbSqlChunk(cs_table,
               "fli", fliLabel);
        DbbWidget fliArrowButton =
           new DbbArrowButton(fliLabel, fli_chunk);
        sortPanel.addWidget(fliArrowButton);


        /* Lunar Distance */

        String moonDistanceLabel = "Moon Distance";
        DbbSqlChunk moonDistance_chunk =
           new DbbSqlChunk(cs_table,
               "moon_distance", moonDistanceLabel);
        DbbWidget moonDistanceArrowButton =
           new DbbArrowButton(moonDistanceLabel, moonDistance_chunk);
        sortPanel.addWidget(moonDistanceArrowButton);


        /* Sky Transparency */

        String skyTranLabel = "SkyTran";
        DbbSqlChunk skyTran_chunk =
           new DbbSqlChunk(cs_table,
               "sky_transparency", skyTranLabel);
        DbbWidget skyTranArrowButton =
           new DbbArrowButton(skyTranLabel, skyTran_chunk);
        sortPanel.addWidget(skyTranArrowButton);

        /* Rank */

        String rankClassLabel = "RankClass";
        DbbSqlChunk rankClass_chunk =
           new DbbSqlChunk(sr_table,
               "rank_class", rankClassLabel);
        DbbWidget rankClassArrowButton =
           new DbbArrowButton(rankClassLabel, rankClass_chunk);
        sortPanel.addWidget(rankClassArrowButton);


        /* Add the sort panel to the view in the west position */

        view_.setSortPanel(sortPanel, "West");

    }

    /**
      * The selected OBs Id
      */

    public long[] getSelectedOBsId() {

        // Row indexes come from the view's selection. An empty selection gives an empty array.
        int rowView[] = view_.getSelectedRows();
        long[] obsID = new long[rowView.length];
        for (int i=0;i<obsID.length;i++) {
          // Column 0 must hold an Integer OB id; any other type throws ClassCastException. The
          // table id is then mapped to a unique id for ObservationBlock, one Config lookup per
          // row.
          Integer id = (Integer)view_.getValueAt(rowView[i], 0);
          obsID[i] = Config.getCfg().tableToUniqueId(id.intValue(), org.renvivel.ohs.dfs.ObservationBlock.class);
        }
        return obsID;
    }

  /**
   * Declination type: it formats through the Target "Declination" adaptor with no scaling,
   * inheriting every method from DbaseAngle.
   */
  public static class DbaseDec extends DbaseAngle
  {

  public DbaseDec() {
    super(org.renvivel.ohs.dfs.Target.class, "Declination");

  }
  }

  /**
   * RA type: stored integers are 15 times the value the Target "RA" adaptor works with, so each
   * direction scales by 15 around the adaptor.
   */
  public static class DbaseRA extends DbaseAngle
  {

  public DbaseRA() {
    super(org.renvivel.ohs.dfs.Target.class, "RA");
  }

  public String fromDatabaseData(Object o_)
  {
    // Integer division truncates. For example, a stored 54000 gives 3600 to the adaptor, and a
    // stored 54007 also gives 3600, so the remainder is lost on display. A non-Integer argument
    // throws ClassCastException.
    int value_ = ((Integer)o_).intValue();
    return super.fromDatabaseData(new Integer(value_ / 15) );
  }

  public Object toDatabaseData(String  s_)
  {
    // The adaptor's result must be an Integer. For example, a string it turns into 3600 is stored
    // as 54000, so a display-then-store round trip keeps only multiples of 15.
    int value_ = ((Integer)(super.toDatabaseData(s_))).intValue() * 15;
    return new Integer(value_);
  }
  }

  /**
   * Angle data type for chunks. The database side is an Integer and the user side is a String, and
   * both conversions go to the ObjectAdaptor.
   */
  public static class DbaseAngle implements DbbDataType, Serializable {

  private ObjectAdaptor adaptor_;

  public DbaseAngle(Class c, String field) {
    // The adaptor is looked up by class and field name through DocViewFactory. The second
    // constructor takes one directly.
    adaptor_ = DocViewFactory.getAdaptor(c, field);
  }

  public DbaseAngle(ObjectAdaptor a) {
    adaptor_ = a;
  }

  /** Display width: that of "-00:00:00.000", sign included. */
  public int getDataTypeLength()
  {
    return 13;
  }

  public Class getDataType()
  {
    // The user-side type is always String, the form fromDatabaseData returns.
    return String.class;
  }

  public Class getDatabaseType()
  {
    // The stored type is always Integer, which matches the casts in DbaseRA.
    return Integer.class;
  }

  public String fromDatabaseData(Object o_)
  {
    // Formatting is handled entirely by the adaptor's meta-level conversion; this class adds no
    // checks of its own.
    return adaptor_.fromMetaLevelObject(o_);
  }

  public Object toDatabaseData(String s_)
  {
    return adaptor_.toMetaLevelObject(s_);
  }
  }


}
