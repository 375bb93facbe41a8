/*
 * Builds a window for browsing the audit table. The constructor creates the SQL engine first, then
 * a DbbView over it. It then attaches a "Show" panel of optional columns and a "Selection
 * Criteria" panel that filters by category and date range. Clicking a row runs a separate query
 * for that entry's long description and shows it in the text area below the table. Closing the
 * window disposes only this frame.
 */
package org.renvivel.ohs.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbFormatterDateTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.gui.CalendarDate;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;

/**  
 * Audit Visualisation application.
 */
public class AuditView extends JFrame {

	/**
	 * Names of the database columns in the audit table, plus the keys for the two date-range
	 * widgets.
	 */
	private static final String DATE_COL = "date";
	private static final String DATE_START = "StartDate";
	private static final String DATE_END = "EndDate";
	private static final String CATEGORY_COL = "title";

	
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Labels for the displayed columns. DATE is used both to define the date column and to read
	 * the clicked row's value, so the two uses must stay equal.
	 */
	public static final String CATEGORY = "Category";
	public static final String DATE = "Date";
	public static final String DESCRIPTION = "description";


    /**
     * Stays null if buildSqlEngine fails, because that exception is caught and only printed.
     */
    private DbbSqlEngine engine;
    private DbbWidget startDateWidget;
    private DbbWidget endDateWidget;
    
    private DbbView dbbView;
    
    private JTextArea textArea;

	
	public AuditView() {
		
		// Must run before the DbbView is created, because the view is built over this engine and
		// its default columns.
		buildSqlEngine();
		
		dbbView = new DbbView(engine);
		
        // Both panel builders call setters on dbbView, so they must come after it is created.
        buildColumnsSelectionPanel();
        buildRowSelectionPanel();
        
        textArea = new JTextArea();
        textArea.setWrapStyleWord(true);
        textArea.setRows(5);
        
        JScrollPane scrollPane = new JScrollPane(textArea, 
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        // Wraps dbbView so that the detail panel's getObject returns the currently selected row.
        AuditDetailedView panelArea = new AuditDetailedView(dbbView);
        panelArea.add(scrollPane);
        
        dbbView.setDetailView(panelArea, BorderLayout.SOUTH);
        
        // show the long description of the clicked audit entry
        dbbView.getTable().getTable().addMouseListener(new java.awt.event.MouseAdapter() 
        {
        	public void mouseClicked(java.awt.event.MouseEvent e) 
    		{
        		int selRow = dbbView.getSelectedRow();
        		// Reads the date cell of the clicked row by its DATE column label. This value is
        		// then used to find the matching audit entry.
        		Object date = dbbView.getValueAt(selRow, DATE);
        		
        		String descr = null;

        		try {
				// Puts the date value's string form straight into the where clause, so the lookup
				// matches on the date column alone.
				descr = DBdataHelper.getInstance().readString("select " 
						+ "description_long"
						+ " from " + Phase2SelectStmt.auditTable + " where date = " 
						+ date);
				} catch (ObjectIOException e1) {
					// On failure descr stays null, so the text area keeps whatever text it showed
					// before.
					e1.printStackTrace();
				}
				
				if (descr != null) textArea.setText(descr);
    		}
		});
        
        add(dbbView);
        
        // Closing the window through the title bar runs the listener below, which disposes only
        // this frame.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        WindowAdapter wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};
		addWindowListener(wl);

    }

	
    /**
     * Build the sql engine. 
     */
    private void buildSqlEngine() {
        try 
        {
			OTAppConfig appConfig = OTAppConfig.getAppConfig();
	         String url = appConfig.getUrl();
	         DbbSession session = new DbbSession(
	                 url, appConfig.getDbServer(),
	                 appConfig.getDbUserName(),
	                 appConfig.getDbPassword());	
        	
        	engine =  new DbbSqlEngineImpl(session, false);
					
			// Runs only if the session and engine were created without error. An exception from
			// any of these steps is caught by the handler below.
			setSqlDefaults();
		} catch (Exception e) {
			e.printStackTrace();			
		} 
    }
    
    /**
     * Set the sql engine default columns.
     * @throws Exception
     */
    private void setSqlDefaults() throws Exception 
    {
        DbbSqlChunk def = null;
        // The date column is typed as CalendarDate and the category column uses the default type.
        // Both are added as columns the engine always includes.
        def = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable,
                DATE_COL, 
                DATE, 
                CalendarDate.class);
        engine.addDefaultColumnsChunk(def);
        def = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable, 
                CATEGORY_COL, 
                CATEGORY);
        engine.addDefaultColumnsChunk(def);
    }


    /**
     * Build the column selection panel.
     */
    public DbbPanel buildColumnsSelectionPanel() {

        // GridLayout(0, 14) puts the check boxes in rows of 14 columns and adds as many rows as
        // needed.
        DbbPanel panel = new DbbPanel("Show", 16);
        panel.setLayout(new GridLayout(0, 14));
        String label = "Application";
        // Each check box carries a chunk that maps its label to one column of the audit table, so
        // ticking it adds that column to the results.
        DbbSqlChunk c = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable, "appname", label);
        DbbCheckBox w = new DbbCheckBox(label, c);
        panel.addWidget(w);

        label = "Username";
        c = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable, "username", label);
        w = new DbbCheckBox(label, c);
        panel.addWidget(w);

        label = "Description";
        c = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable, "description", label,
                String.class);
        w = new DbbCheckBox(label, c);
        panel.addWidget(w);

        dbbView.setColumnsPanel(panel, BorderLayout.NORTH);
        
        return panel;
    }

    /**
     * Build the row selection panel.
     */
    public DbbPanel buildRowSelectionPanel() {

        DbbPanel panel = new DbbPanel("Selection Criteria");
        // op_in lets the user pick several categories. The list offers the names from
        // AuditInterface.AuditCategory.
        DbbSqlChunk c = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable,
                CATEGORY_COL, 
                CATEGORY, 
                DbbSqlOperator.op_in, 
                String.class);
        DbbWidget w = new DbbSelectionList(
        		CATEGORY, 
        		c, 
        		AuditInterface.AuditCategory.names());
        w.getWidget().setMinimumSize(new Dimension(100, 0));
        w.setPreferredCharWidth(10);

        panel.addWidget(w);

        // The start date uses greaterEq and the end date uses lessEq, so both bounds are
        // inclusive.
        c = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable,
                DATE_COL, 
                DATE_START, 
                DbbSqlOperator.greaterEq, 
                CalendarDate.class);

        startDateWidget = new DbbFormatterDateTextField(DATE_START, c);
        startDateWidget.setToolTipText("mmm dd yyyy");
        panel.addWidget(startDateWidget);

        c = new DbbSqlChunk(
        		Phase2SelectStmt.auditTable,
                DATE_COL, 
                DATE_END, 
                DbbSqlOperator.lessEq, 
                CalendarDate.class);

        endDateWidget = new DbbFormatterDateTextField(DATE_END, c);
        endDateWidget.setToolTipText("mmm dd yyyy");
        panel.addWidget(endDateWidget);
        
        dbbView.setWherePanel(panel, BorderLayout.NORTH);
        
        return panel;
    }

	
	
}
