/*
 * Shows a window that lists observation blocks with their finding chart names, limited by a host
 * name criterion filled from the local machine's name. The constructor gets the shared engine from
 * BrowserConfig, creates an OTDbbView, fills its where panel and then its column list, adds a
 * button bound to ShowFindingChartsAction, and registers the finding chart viewer as a selection
 * listener. Closing the window or choosing File > Close asks for confirmation and exits the JVM on
 * yes. The query starts from addNotify, when the frame first becomes displayable. Setup failures
 * are reported in a dialog and logged, which leaves the frame only partly built.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.FindingChartViewer;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * FindingChartBrowser class implements the Finding Chart Browser application.
 * The host name selection criterion is taken from the ExecutionSequenceBView.
 */
public class FindingChartBrowser extends JFrame {

	/**
	 * Stays null if setup fails before the view is created; startQuery checks for that.
	 */
	private OTDbbView view_;
	private DbbView dbbView_;

	private static Logger stdlog_ = Logger.getLogger(FindingChartBrowser.class);
	
	/**
	 * The same action instance drives the summary button and is built on the view's table, so it
	 * works on the rows shown there.
	 */
	private ShowFindingChartsAction findingChartAction_;

	public FindingChartBrowser( String title) {
		super(title);
		
		try {
					
			// Called only for its side effect; the returned engine is discarded.
			BrowserConfig.getEngine();
			view_ = new OTDbbView();
			dbbView_ = view_.getDbbView();

			dbbView_.hideSortButton();
			dbbView_.hideResetButton();
			
			// Both builders use dbbView_, so they must run after it is assigned above.
			buildRows();
			buildColumns();
			
			findingChartAction_ = new ShowFindingChartsAction(Media.DBASE,view_, view_.getJTable(), false);
		
			// add the finding chart button
			JButton fcButton = new JButton();
	        fcButton.setAction( findingChartAction_ );
	        	     
	        dbbView_.addSummaryButton( fcButton );
				
			getContentPane().add(dbbView_);
			
			// Add Listener
			view_.addObjectSelectionListener(FindingChartViewer.getInstance());
			view_.createDefaultListListener();
			
			// Without DO_NOTHING_ON_CLOSE Swing would hide the frame whatever the user answers;
			// here the listener below decides alone.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	        
	        addWindowListener( new WindowAdapter()
            {
              @Override
              public void windowClosing(WindowEvent ev)
              {
                // Zero is JOptionPane.YES_OPTION; "No" (1) or closing the dialog (-1) returns and
                // leaves the window open.
                int result = askAndQuit();
                if(result != 0) {
                  return;
                }
                // Ends the whole JVM, not just this frame.
                System.exit( 0 );
              }
            }
	        );
	        String menuName = "File";
		    JMenu menu = new JMenu( menuName );
	
		    JMenuItem close = new JMenuItem( "Close");
		    // Ctrl+W follows the same confirm-then-exit path as the window close button.
		    close.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK, false));
		    close.addActionListener( new ActionListener()
	        {
	          public void actionPerformed( ActionEvent e )
	          {
	            int result = askAndQuit();
                if(result != 0) {
                  return;
                }
                System.exit( 0 );
	          }
	        });
		    menu.add( close );
		    
	        JMenuBar mb = new JMenuBar();
	        mb.add( menu );
	        setJMenuBar( mb );
	        	        
			// pack() makes the frame displayable, which calls addNotify and so starts the query
			// before the frame is shown.
			pack();
			setVisible(true);
		} catch (RemoteException e) {
			// Each catch handles its exception the same way: message dialog with no parent, then
			// log. pack() and setVisible are skipped, so the frame is not shown here.
			String message = "Error: " + e.getMessage();
			JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
    		stdlog_.error(e);
		} catch (MalformedURLException e) {
			String message = "Error: " + e.getMessage();
			JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
    		stdlog_.error(e);
		} catch (NotBoundException e) {
			String message = "Error: " + e.getMessage();
			JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
    		stdlog_.error(e);
		} catch (SQLException e) {
			String message = "Error: " + e.getMessage();
			JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
    		stdlog_.error(e);
		}

	}
	
	/**
	 * Returns the raw JOptionPane result rather than a boolean; callers treat only 0 as consent.
	 * The dialog is centred on the result table.
	 */
	private int askAndQuit() {
	    boolean quit = true;
	    int result = JOptionPane.showConfirmDialog
	      ( dbbView_.getTable().getTable(), "Would you like to quit now ?",
	        "Quit Now?", JOptionPane.YES_NO_OPTION);
	    return result;
	 }
	

	/**
	 * Registers the default result columns with the view's SQL engine, one chunk per column, each
	 * giving a BrowserConfig table, a column name and a header label. Chunks with a fifth argument
	 * pass a class, such as DbaseRA or MoonDistance, for that column's values.
	 */
	private void buildColumns() throws NotBoundException, 
									   MalformedURLException, 
									   SQLException, 
									   RemoteException {
		String column_name = "ob_id";
		String label_name = "OB ID";
		DbbSqlEngine engine = dbbView_.getSqlEngine();
		engine.addDefaultColumnsChunk( new DbbSqlChunk( BrowserConfig.ob,column_name,label_name ) );

		column_name = "type";
		label_name = "Type";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob,column_name,label_name) );

		column_name = "status";
		label_name = "Status";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob,column_name,label_name) );

		label_name = "OB Name";
		column_name = "item_name";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob,column_name,label_name) );

		label_name = "Finding Charts";
		column_name = "fc_name";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.finds_view,column_name,label_name) );
		
		label_name = "Instrument";
		column_name = "instrument";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.od,column_name,label_name) );

		label_name = "ProgID";
		column_name = "progid";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.sr,column_name,label_name,String.class) );

		label_name = "LastName";
		column_name = "last_name";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.profiles,column_name,label_name) );

		label_name = "RA";
		column_name = "ra";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.tp,column_name,label_name,DbaseRA.class) );
		
		label_name = "Dec";
		column_name = "dec";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.tp,column_name,label_name,DbaseDec.class) );

		label_name = "ExecTime";
		column_name = "execution_time";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob,column_name,label_name,DbbExecutionTime.class) );

		label_name = "RankClass";
		column_name = "rank_class";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.sr,column_name,label_name,String.class) );
		
		label_name = "UsrP";
		column_name = "userPriority";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob,column_name,label_name) );
		
		label_name = "Seeing";
		column_name = "seeing";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs,column_name,label_name) );

		label_name = "Airmass";
		column_name = "airmass";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs,column_name,label_name) );
		
		label_name = "SkyTran";
		column_name = "sky_transparency";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs,column_name,label_name) );

		label_name = "FLI";
		column_name = "fli";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs,column_name,label_name) );

		label_name = "MoonDis";
		column_name = "moon_distance";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs,column_name,label_name, MoonDistance.class) );
		
		label_name = "Strehl";
		column_name = "strehl_ratio";
		engine.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs,column_name,label_name) );

		// The panel is built after all chunks are registered and placed at the top of the view.
		DbbPanel panel = new DbbPanel("Selected Columns", 9);
		dbbView_.setColumnsPanel( panel, BorderLayout.NORTH, false );
	}

	/**
	 * Builds the single selection criterion: hostname equal to the local host name, shown in a
	 * field the user cannot edit.
	 */
	private void buildRows() {
		DbbPanel panel = new DbbPanel( "Selection Criteria", 5);
		
		DbbSqlOperator op_equal = null;
		DbbSqlOperator op_min = null;
		DbbSqlOperator op_max = null;
		DbbSqlOperator op_like = null;
		DbbSqlOperator op_in = null;

		// If building an operator fails, the error is only logged and the remaining operators stay
		// null.
		try {
			op_equal = new DbbSqlOperator("=");
			op_min = new DbbSqlOperator("<=");
			op_max = new DbbSqlOperator(">=");
			op_like = new DbbSqlOperator("like");
			op_in = new DbbSqlOperator("in");
		} catch (Exception e) {
			stdlog_.error(e);
		}

		String label_name = "hostname";
		String column_name = "hostname";
		// Compares the hostname column of BrowserConfig.oes with "=" and treats the value as a
		// String.
		DbbSqlChunk c = new DbbSqlChunk(BrowserConfig.oes, column_name, label_name , op_equal, String.class);
		
        DbbTextField hostTextField = new DbbTextField(label_name, c, false);

        panel.addWidget( hostTextField );
		
		dbbView_.setWherePanel( panel, BorderLayout.NORTH, false );
		
        try {
        	// On UnknownHostException the field keeps no value and the error is announced relative
        	// to the result table.
        	hostTextField.set(ExecutionSequenceBView.getHostNameNODot());
		} catch (UnknownHostException e) {
			JTable table1 = dbbView_.getTable().getTable();
			String[] text = new String[1];
			text[0] = "Cannot resolve IP host name.";
			ErrorMessages.announceError( table1, text, e); 
		}
	        // Disabled in both cases, so the host criterion can never be changed from the GUI.
	        hostTextField.setEnabled(false);
	        
			
	}

	/**
	 * Safe to call before or after a failed setup; with no view there is nothing to query.
	 */
	public void startQuery() {
		if (view_ == null) {
			return;
		}
		view_.sqlStartAction();
	}
	
	@Override
	public void addNotify() {
        // super.addNotify() must run first so the frame is displayable before the query fills its
        // table.
        super.addNotify();
        startQuery();
        // Logged after the query has been started, despite its wording.
        stdlog_.debug("!!!!!!!!!!!!!!!!! Before start query");
    }

	/**
	 * The constructor already packs and shows the frame; if setup failed there, this pack() is the
	 * first one and triggers addNotify.
	 */
	public static void main( String[] args ) {
		FindingChartBrowser fcBrowser = new FindingChartBrowser( "Finding Chart Browser" );
		fcBrowser.pack();
		fcBrowser.setVisible(true);
	}
}
