/*
 * Lets a user open the readme editor for the observing run that owns the folder selected in a
 * hierarchy view. The action reads the selected folder, finds its observing run, checks the run's
 * mode and looks up the run's instrument. Only then does it hand the run to the shared
 * ReadmeEditView. Each failure along the way ends in a dialog rather than an exception.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.HierarchyView;
import org.renvivel.ohs.phase2.apps.p2pp.ReadmeEditView;

public class ViewEditReadmeAction extends ActionSuperclass  {


    /** Category to log in. */
    private Category stdlog_;

    /**
     * Source of the selected folder, and the parent component for every dialog this action shows.
     */
    private HierarchyView hView_;

    /** Constructor */
    public ViewEditReadmeAction(HierarchyView hView) {

        super(hView,"View/Edit Readme");

	stdlog_ = Logger.getInstance(ViewEditReadmeAction.class);
	hView_ = hView;

    }


    /** Opens the readme editor for the observing run of the selected folder.
    * Only service mode runs whose instrument has readme data are supported;
    * otherwise a message is shown.
    */
    public void actionPerformedImpl(ActionEvent ev) {
        try {
            
            Folder folder = hView_.getSelectedFolder();
            // With nothing selected the action does nothing and shows no message.
            if(folder == null) {
                return;
            }

            ObservingRun obsRun = folder.findObsRun();

            stdlog_.debug(obsRun.getObsMode());

            // The check ignores case, so a mode of "s" passes as well as "S"; any other mode stops
            // here after an error dialog.
            if(!obsRun.getObsMode().equalsIgnoreCase("S")){
                JOptionPane.showMessageDialog(hView_,
                    new Object[]{"The readme file option only applies to Service mode Observing Runs"},
                    "Readme Available", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The instrument is chosen by both the run's instrument code and its IP version.
            Instrument inst = InstrumentList.getInstance().getInstrument(
                obsRun.getInstCode(), obsRun.getIPVersion());

            if(inst.hasReadmeData()) {
                ReadmeEditView view = ReadmeEditView.getInstance();
                try {
                    // A run with no readme gets an empty one built for its IP version before init,
                    // so the editor always receives a run that has a readme.
                    if(obsRun.getReadme() == null) {
                        obsRun.setReadme(new Readme(obsRun.getIPVersion()));
                    }
                    view.init(obsRun);
                } catch (IOException e) {
                    // Errors from creating the readme or from init are reported here, and the
                    // action then ends.
                    ErrorMessages.announceIOError(hView_, e);
                } catch (ObjectNotFoundException e) {
                    ErrorMessages.announceNoObject(hView_,e);
                }
            } else {
                JOptionPane.showMessageDialog(hView_,
                    new Object[]{"There is no readme configuration available for this observing run.",
                    "Try download refresh observing runs",
                    "If this still does not work then contact support@observatory.example"},
                    "Readme Available", JOptionPane.ERROR_MESSAGE);
            }

        } catch( ObjectIOException e ) {
            // Handles an ObjectIOException raised anywhere in the outer block, and reports it
            // through the superclass.
            announceIOError(e);
        }
    }

}
