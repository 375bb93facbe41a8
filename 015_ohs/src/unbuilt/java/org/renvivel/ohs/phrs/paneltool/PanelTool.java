package org.renvivel.ohs.phrs.paneltool;

import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.config.PanelToolVersion;

/** High level class to run the panel configuartion browser
 * requires arguments -panel and -subpanel.
*/

public class PanelTool extends OHSApplication {


    /**
     * Valid -panel values; the argument is upper-cased before it is compared with these.
     */
    public static final Object[] PANELS = {"A", "B", "C", "D"};
    public static final Object[] SUBPANELS = {"1", "2"};

    // Creates new PanelTool
    PanelTool(String[] args) {

        // initialize the application
        OHSApplication.getApplication().init("OPC Panel Tool",
                                             "PanelTool", PanelToolVersion.getVersion());

        // configure the GUI
        setLookAndFeel();
        setDefaultGUIResources();

    }

    //--------------------------------------------------------------------------
    // Main program
    //--------------------------------------------------------------------------
    public static void main(String[] args) {

        // initialize the application
        new PanelTool(args);


        // this application expects the parameters -panel name and -subpanel name
        int narg = args.length;

        // "#" matches no entry of PANELS or SUBPANELS, so a missing option fails validation.
        String ps = "#";
        String panel = "#";

        String pbrArgs = "Usage: " + OHSApplication.getShortName() +
							              " -panel panel -subpanel subpanel";

        // check the command line arguments for valid input
        if (narg != 4) {
            System.out.println(pbrArgs);
            System.exit(1);
        }

        // i stops at 2 so that args[i+1] stays inside the four-element array.
        for (int i = 0;i < 3; i++) {

            if (args[i].equals("-panel")) {
                ps = args[i+1].toUpperCase();
            }

            if (args[i].equals("-subpanel")) {
                // The subpanel is compared exactly, without case conversion.
                panel = args[i+1];
            }

        }
        // check that the argument is valid
        boolean psbad = true;

        for (int i = 0;i < PANELS.length; i++) {
            if (ps.equals((String)PANELS[i]) ) {
                psbad = false;
                break;
            }
        }

        boolean panelbad = true;

        for (int i = 0;i < SUBPANELS.length; i++) {
            if (panel.equals((String)SUBPANELS[i]) ) {
                panelbad = false;
                break;
            }
        }

        if ((psbad || panelbad)) {
            System.out.println("Invalid arguments: " + args[0] + " " + args[1] + " " + args[2] + " " + args[3]);
            System.out.println(pbrArgs);
            System.exit(1);
        }


        // launch the browser
        PanelBrowser browser = new PanelBrowser(69, PANELS, SUBPANELS);

        browser.setPanel(ps);
        browser.setSubPanel(panel);
        browser.pack();
        browser.setVisible(true);
    }
}
