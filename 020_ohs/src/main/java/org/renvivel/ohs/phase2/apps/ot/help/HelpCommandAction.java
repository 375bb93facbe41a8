package org.renvivel.ohs.phase2.apps.ot.help;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.logging.Logger;

import javax.help.CSH;
import javax.help.HelpAction;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;

/**
 * Opens the JavaHelp viewer on the Index view. The help set and broker are built on first use and
 * kept for later calls.
 */
public class HelpCommandAction extends ActionSuperclass
{
    private  static final long serialVersionUID = 1L;

    /** ID of our helpset file */
    private static final String HELPSET_NAME = "org/eso/ohs/phase2/apps/ot/help/Master";

    /** Logging */
    private static final Logger fLogger = Logger.getLogger(
            HelpAction.class.getPackage().getName());

    /**
     * JavaHelp help system. Help system is guaranteed to not be null if
     * initHelpSystem is called ok, so there's no need to check every time.
     */
    private View fView;
    private HelpBroker fHelp;
    private CSH.DisplayHelpFromSource fDisplayHelp;
    private HelpSet  helpSet;

    /**
     * Which view to show:
     * <ul>
     * <li> Search </li>
     * <li> Table of Contents </li>
     * <li> Index </li>
     * </ul>
     */
    final static class View {
        /**
         * The strings are the view names passed to HelpBroker.setCurrentView, so Contents must
         * stay "TOC" even though the constant has another name.
         */
        static final View Search = new View("Search");
        static final View Contents = new View("TOC");
        static final View Index = new View("Index");

        @Override
        public String toString() {
            return fName;
        }

        private View(String aName) {
            fName = aName;
        }

        private final String fName;
    }



    private JFrame fFrame;

    public HelpCommandAction(JFrame frm, String name)
    {
        super(frm, name);
        fFrame = frm;
    }
    
    /**
     * Always switches to the Index view, whatever view was shown before.
     */
    public void execute()
    {
    	fView = View.Index;
        initHelpSystem();
        fHelp.setCurrentView(fView.toString());

        // Offsets by a quarter of the screen space left around the owning frame. For example, a
        // 1920x1080 screen and an 800x600 frame give (280, 120).
        Dimension frmdim = fFrame.getToolkit().getScreenSize();
        Point loc = new Point(
            (frmdim.width - fFrame.getWidth()) / 4,
            (frmdim.height - fFrame.getHeight()) / 4
        );
        fHelp.setLocation(loc);
        
        fHelp.setDisplayed(true);
    }

    /**
     * Initializes the help system if it has not been created yet.
     */
    private void initHelpSystem()
    {
        // Both fields are set together in the try block, so if creation failed earlier, the next
        // call tries again.
        if (fHelp == null || fDisplayHelp == null)
        {
            ClassLoader loader = this.getClass().getClassLoader();
            URL helpSetURL = HelpSet.findHelpSet(loader, HELPSET_NAME);
            // Checked only when assertions are enabled.
            assert helpSetURL != null : "Cannot find help system.";
                      
            try
            {
              helpSet = new HelpSet(null, helpSetURL);
              fHelp = helpSet.createHelpBroker();
              fHelp.enableHelpKey(fFrame,"overview", helpSet);
              fDisplayHelp = new CSH.DisplayHelpFromSource(fHelp);
            }
          catch (HelpSetException e) {
        	  // The error is only logged, and fHelp stays null.
        	  fLogger.severe("Cannot create help system with: " + helpSetURL);
          }
        }
        assert fHelp != null : "HelpBroker is null.";
    }

	
	
    public void actionPerformedImpl(ActionEvent ev)
    {
        execute();
    }
}
