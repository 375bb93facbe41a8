/*
 * Opens the check-out database browser in a frame taken from the Spring context. perform fetches
 * the frame and CheckOutDbb panel beans. It initialises the panel with the instrument names, the
 * check-out and export actions, the current user name and the finding chart browser, then installs
 * a File menu, sizes and centres the frame and displays the panel. Check-out and export each start
 * a new thread that looks up a performer bean by name and runs it, while Exit only hides the
 * frame.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.findingchart.UIFindingChartBrowser;
import org.renvivel.ohs.gui.performer.SchedJXTreeActionPerformer;
import org.renvivel.ohs.p2pp.gui.dbb.CheckOutDbb;
import org.springframework.richclient.application.Application;

/**
 * This action performer is responsible for displaying and managing interactions with Check-out Database Browser(DBB).
 * 
 *
 */
public class ViewDatabaseActionPerformer extends SchedJXTreeActionPerformer
implements ServerDependentPerformer{
	
    /** The log4j logger*/
    private static final Logger logger = Logger.getLogger(ViewDatabaseActionPerformer.class);
	/** The instrument service used to obtain the list of instruments*/
    private InstrumentService instrumentService;
    /** The DBB panel used in the Jframe*/
	private CheckOutDbb dbbViewCheckOut;
	/** The Jframe used to display the DBB panel*/
    private JFrame jFrame;
    /** The Jframe's CheckOut action responsible for performing check out of OB(s) folder(s) from the database*/
    private CheckOutAction checkOutAction;
    /**The Jframe's Export action responsible for performing exporting OB(s) from the database*/
    private ExportAction exportAction;
    /**
     * Defaults to false, so canPerform reports the server as unreachable until
     * setServerReachable(true) is called.
     */
    private boolean isServerReachable;
    private UIFindingChartBrowser uiFindingChartBrowser;

    public Object perform() {
        try{
        // The frame and panel beans are looked up on every perform, and the actions are rebuilt
        // each time as well.
        jFrame=(JFrame)Application.instance().getApplicationContext().getBean("jFrameDbb");
        dbbViewCheckOut=(CheckOutDbb)Application.instance().getApplicationContext().getBean("checkOutDbb");
        String[] instrumentNames=instrumentService.getInstrumentNames();
        	// The actions must exist before init receives them and before createFileMenu wraps
        	// them in menu items, and jFrame must already be set because their constructors read
        	// it.
        	checkOutAction = new CheckOutAction();
		exportAction=new ExportAction();
		dbbViewCheckOut.init(instrumentNames, null, new Action[] { checkOutAction,exportAction},	getCurrentUserName(),uiFindingChartBrowser);
                jFrame.setContentPane(dbbViewCheckOut);
               
                createFileMenu(jFrame);
                // Closing the window hides the frame instead of disposing of it, the same as the
                // Exit item.
                jFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                // The preferred size of 880 by 770 is set before pack, so pack sizes the frame to
                // it; setLocationRelativeTo(null) then centres the frame on screen.
                jFrame.setPreferredSize(new Dimension(880, 770));
                jFrame.pack();
                jFrame.setLocationRelativeTo(null);
                dbbViewCheckOut.display();  
        }catch(Throwable e){
            logger.error(e,e);
            dbbViewCheckOut.displayErrorMessage("Could not connect to Server. ", e);
        }
        return null;
    }
    
    /**
     * Exit only hides the shared frame, so a later perform can show it again.
     */
    class QuitAction extends ActionSuperclass {
        private static final long serialVersionUID = 1L;
        
        public QuitAction() {
            super(jFrame, "Exit");
        }
        
        public void actionPerformedImpl(ActionEvent evt) {
            jFrame.setVisible(false);
            
        }
    }
    
   
    
    class CheckOutAction extends ActionSuperclass {
        private static final long serialVersionUID = 1L;

        public CheckOutAction() {
        	
            super(jFrame, "Check-Out");
            
        }

        public void actionPerformedImpl(ActionEvent evt) {
        		// A new thread per click keeps the check-out work off the Swing event thread; the
        		// performer bean is looked up by name on each click.
        		Thread task = new Thread() {
			     public void run() {
				     CheckOutDbbPerformer checkOutDbbPerformer = (CheckOutDbbPerformer) Application.instance().getApplicationContext().getBean(
										       "checkOutDbbPerformer");
				     checkOutDbbPerformer.perform();
				 }
			};
		task.start();
	    }
    }
	
    class ExportAction extends ActionSuperclass {
        private static final long serialVersionUID = 1L;
        
        public ExportAction() {
            super(jFrame, "Export");
        }
        
        public void actionPerformedImpl(ActionEvent evt) {
        	// Same pattern as check-out: export runs on its own thread with a performer bean
        	// looked up by name.
        	Thread task = new Thread() {
			     public void run() {
				     ExportDbbActionPerformer exportDbbPerformer = (ExportDbbActionPerformer) Application.instance().getApplicationContext().getBean(
										       "exportDbbActionPerformer");
				     exportDbbPerformer.perform();
				 }
			};
		task.start();			
        }	
    }
    
    /** Create the Database Browser File menu. */
	private void createFileMenu(JFrame jFrame) {

	    // Builds one File menu with mnemonic F, holding Check-Out (Ctrl+C), Export (Ctrl+E) and
	    // Exit (Ctrl+Q), and gives the bar, menu, items and frame fixed component names.
	    JMenuBar jMenuBar = new JMenuBar();
	    jMenuBar.setName("jMenuBarViewFC");
	    JMenu jMenu = new JMenu("File");
	    jMenu.setMnemonic(KeyEvent.VK_F);
	    jMenu.setName("jMenuFileViewFC");
	    
	    JMenuItem checkOutMenuItem = new JMenuItem(checkOutAction);
	    checkOutMenuItem.setName("checkOutMenuItemViewFC");
	    checkOutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
		                                         ActionEvent.CTRL_MASK, false));
	    jMenu.add(checkOutMenuItem);
	    
	    // The same variable is reused for the export item.
	    checkOutMenuItem = new JMenuItem(exportAction);
	    checkOutMenuItem.setName("exportMenuItem");
	    checkOutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
                                         ActionEvent.CTRL_MASK, false));
		jMenu.add(checkOutMenuItem);
	    JMenuItem quitMenuItem = new JMenuItem(new QuitAction());
	    quitMenuItem.setName("quitMenuItemViewFC");
	    quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
		                                         ActionEvent.CTRL_MASK, false));
	    jMenu.add(quitMenuItem);

	    jFrame.setJMenuBar(jMenuBar);
	    jFrame.setName("jFrameViewFC");
	    jMenuBar.add(jMenu);
	   
	}


	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
		
		
	}

	
	@Override
	public void setServerReachable(boolean isServerReachable) {
		this.isServerReachable = isServerReachable;
	}

	/**
	 * Only server reachability is checked; the result is true only when the passed list is empty
	 * afterwards.
	 */
	public boolean canPerform(List<String> reasonsForDisabledState) {
		if (!isServerReachable) {
			reasonsForDisabledState.add("p2pp server is not reachable");
		}

		return reasonsForDisabledState.isEmpty();
	}

	
	public void setUiFindingChartBrowser(
			UIFindingChartBrowser uiFindingChartBrowser) {
		this.uiFindingChartBrowser = uiFindingChartBrowser;
	}
	
	
	
}
