/*
 * Builds a self-contained Swing window that lists observation blocks and their finding charts from
 * a database query, and can run standalone through main. The constructor gets the SQL engine and
 * creates the view first. It then fills the where panel with a fixed hostname criterion and
 * registers the default result columns. Next it adds a summary button that shows finding charts,
 * the selection listener and a File menu. Quitting by the window's close box or by the Close menu
 * item goes through the same Yes/No dialog, and the query itself is started from addNotify once
 * the frame becomes displayable.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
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
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbbohs.client.DbaseDec;
import org.renvivel.ohs.dbbohs.client.DbaseRA;
import org.renvivel.ohs.dbbohs.client.DbbExecutionTime;
import org.renvivel.ohs.dbbohs.client.MoonDistance;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.actions.FindingChartViewer;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

public class FindingChartBrowser extends JFrame 
{
  /**
   * Stays null if BrowserConfig.getEngine throws, which is why startQuery checks it before use.
   */
  private OTDbbView    view_ = null;  
  private DbbSqlEngine engine_ = null;

  private static Logger stdlog_ = Logger.getLogger(FindingChartBrowser.class);

  private ShowFindingChartsAction findingChartAction_;

	
 /**
	* Constructor
	*/
	public FindingChartBrowser(String title) 
	{
		super(title);
		
    try {

      // A RemoteException, MalformedURLException, NotBoundException or SQLException from here down
      // is handled by the catch blocks at the end of the constructor.
      engine_ = BrowserConfig.getEngine();
      view_ = new OTDbbView(engine_, false, true, false, 0, 1);

      // Both builders use view_ or engine_, so they must run after the two assignments above.
      buildRows();
      buildColumns();

      // The action is bound to view_, so the summary button acts on whatever the view currently
      // holds.
      findingChartAction_ = new ShowFindingChartsAction(Media.DBASE, view_, false);
      JButton button = new JButton();
      button.setAction(findingChartAction_);

      view_.addSummaryButton(button);

			getContentPane().add(view_);

      // The shared FindingChartViewer instance is told about object selections made in this view.
      view_.addObjectSelectionListener(FindingChartViewer.getInstance());
      view_.createDefaultListListener();

      // Without DO_NOTHING_ON_CLOSE, Swing would hide the frame even when the user answers No.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // askAndQuit returns 0 only for Yes; No (1) and closing the dialog (-1) both keep the
        // application running.
        if (askAndQuit() != 0) return;
        System.exit(0);
      }});

			JMenu fileMenu = new JMenu("File");
			JMenuItem quitMenuItem = new JMenuItem("Close");
			// Ctrl+W closes the browser
			quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false)); 

			quitMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (askAndQuit() != 0)
						return;
					System.exit(0);
					}
				});
			fileMenu.add(quitMenuItem);
			
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(fileMenu);
			
			this.setJMenuBar(menuBar);


			
			// pack makes the frame displayable, which calls addNotify and so starts the query here
			// in the constructor.
			this.pack();
			this.setVisible(true);			

    }
    catch (RemoteException e) {
      JOptionPane.showMessageDialog(null, "Error: "+e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    }
    catch (MalformedURLException e) {
      JOptionPane.showMessageDialog(null, "Error: "+e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    }
    catch (NotBoundException e) {
      JOptionPane.showMessageDialog(null, "Error: "+e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    }
    catch (SQLException e) {
      JOptionPane.showMessageDialog(null, "Error: "+e.getMessage(), "ERROR", JOptionPane.ERROR_MESSAGE);
      stdlog_.error(e);
    }
		
	}

  /**
   * Uses the view's inner table as the dialog parent and returns the raw JOptionPane result
   * (YES_OPTION is 0).
   */
  final int askAndQuit() {
    int res = JOptionPane.showConfirmDialog(view_.getTable().getTable(), "Would you like to quit now ?", "Quit Now?", JOptionPane.YES_NO_OPTION);
    return res;
  }

  /**
   * Registers the default result columns with the engine in display order. The optional class
   * argument gives the type used for that column, such as DbaseRA for right ascension.
   */
  private void buildColumns() throws NotBoundException, MalformedURLException, SQLException, RemoteException {

    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob, "ob_id", "OB ID" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob, "type", "Type" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob, "status", "Status" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob, "item_name", "OB Name" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.finds_view, "fc_name", "Finding Charts" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.od, "instrument", "Instrument" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.sr, "progid", "ProgID", String.class ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.eu, "surname_dl","PI" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.tp, "ra", "RA", DbaseRA.class ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.tp, "dec", "Dec",DbaseDec.class ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob, "execution_time", "ExecTime",DbbExecutionTime.class  ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.sr, "rank_class", "RankClass", String.class ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.ob, "userPriority", "UsrP" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs, "seeing", "Seeing" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs, "airmass", "Airmass" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs, "sky_transparency", "SkyTran" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs, "fli", "FLI" ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs, "moon_distance", "MoonDis", MoonDistance.class ) );
    engine_.addDefaultColumnsChunk( new DbbSqlChunk(BrowserConfig.cs, "strehl_ratio", "Strehl" ) );

    DbbPanel columnsPanel = new DbbPanel("Selected Columns", 9);
    view_.setColumnsPanel(columnsPanel, "North", false);
  }


  /**
   * Creates the selection-criteria panel holding a single hostname field. The query is restricted
   * with "=" on the hostname column of BrowserConfig.oes.
   */
  private void buildRows() {
    DbbPanel wherePanel = new DbbPanel("Selection Criteria", 5);

    DbbSqlOperator op = null;
    DbbSqlOperator lt = null;
    DbbSqlOperator gt = null;
    DbbSqlOperator like = null;
    DbbSqlOperator in = null;

    // A failure here is only logged, and the operators that were not created stay null.
    try {
      op=new DbbSqlOperator("=");
      lt=new DbbSqlOperator("<=");
      gt=new DbbSqlOperator(">=");
      like=new DbbSqlOperator("like");
      in=new DbbSqlOperator("in");	
    }
    catch (Exception e) {
      stdlog_.error(e);
    }

    String varLabel="hostname";
    DbbSqlChunk chunk = new DbbSqlChunk(BrowserConfig.oes, "hostname", varLabel, op, String.class);
    DbbTextField dtf = new DbbTextField(varLabel, chunk);
    wherePanel.addWidget(dtf); 
    try {
      // Fills the criterion with this machine's name. If the lookup fails, the field keeps its
      // initial value and the error is logged.
      dtf.set(InetAddress.getLocalHost().getHostName());
    }
    catch (UnknownHostException e) {

      stdlog_.error(e);
    }
    // Disabled so the user cannot edit the hostname criterion.
    dtf.setEnabled(false);

    view_.setWherePanel(wherePanel, "North", false);

  }

  /**
   * Safe to call before or after a failed construction; it does nothing when the view was never
   * created.
   */
  public void startQuery() {
    if (view_ == null) {
      return;
    }
    view_.sqlStartAction();
  }

  /**
   * Runs whenever the frame becomes displayable, so every call of pack or setVisible on an
   * undisplayable frame starts a new query.
   */
  public void addNotify() {
    super.addNotify();
    startQuery();
    stdlog_.debug("!!!!!!!!!!!!!!!!! Before start query");
  }

  /**
   * The constructor already packs and shows the frame, so these two calls act on a frame that is
   * already displayable.
   */
  public static void main(String args[]) {
		FindingChartBrowser fcb = new FindingChartBrowser("Finding Chart Browser");
		fcb.pack();
		fcb.setVisible(true);
	}

}
