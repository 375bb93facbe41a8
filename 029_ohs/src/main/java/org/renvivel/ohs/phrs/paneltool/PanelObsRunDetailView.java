/*
 * Detail panel for editing one PanelObsRun inside a PanelObsRunView. setObject loads a run,
 * records its rank and grade as the saved baseline and enables editing. savePanelObsRun validates
 * the run through verifyRunBeforeSaving, rounds its time, stores it through PhrsObjectManager,
 * asks the browser to reassign ranks from the old and new rank and grade, and then resets the
 * baseline. dismissPanelObsRun clears the table selection and shows an empty, disabled run.
 * setBrowser must come before any save, because validation writes to browser_ without a check;
 * setDbbView must come before dismissing.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbDetailedView;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class PanelObsRunDetailView extends DbbDetailedView {

    private static final String rcsid = "$Id: PanelObsRunDetailView.java,v 1.11 2002/06/14 10:39:12 jdoe Exp $";
    static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phrs.paneltool.PanelObsRunDetailView.class.getName());
    private PanelObsRunView runView_;
    private JButton saveButton_;
    private JButton clearButton_;
    private AbstractAction save_action;
    private AbstractAction clear_action;
    private PanelObsRun emptyPanelObsRun_ = new PanelObsRun();
    private DbbView dbbView_ = null;
    private PanelBrowser browser_ = null;
    /**
     * Baseline from the last setObject or successful save, -1 until a run is loaded. It is passed
     * with savedRank_ to reassignRank as the old values, and validation reads it to decide whether
     * a grade existed.
     */
    private float savedGrade_ = -1; // keep store the grade
    private int savedRank_ = -1;

    /**
     * Starts with an empty run shown and everything disabled until setObject loads a real one.
     */
    public PanelObsRunDetailView(String title, PanelObsRunView runView) {
        super(title);
        this.runView_ = runView;
        runView_.setObject(emptyPanelObsRun_);
        buildView();
        this.setEnabled(false);
        runView_.setEnabled(false);
    }

    /**
     * Each button and its Ctrl shortcut share one action object, so disabling the action also
     * disables the shortcut.
     */
    private void buildView() {
        saveButton_ = new JButton("Save");
        save_action = new PanelObsRunDetailViewClosure(this);
        saveButton_.addActionListener(save_action);
        saveButton_.setMnemonic('S');
        //-- Associate the Ctrl+S key combination with the SAVE button
        this.
        registerKeyboardAction(
            save_action,
            KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        clearButton_ = new JButton("Deselect");
        clear_action = new PanelObsRunDetailViewClosure2(this);
        clearButton_.addActionListener(clear_action);
        clearButton_.setMnemonic('E');

        //-- Associate the Ctrl+E key combination with the CLEAR button
        this.
        registerKeyboardAction(
            clear_action,
            KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.viewPanel_.add(runView_);
        this.addButton(saveButton_);
        this.addButtonSpace();
        this.addButton(clearButton_);
    }

    /**
     * Overrides the component method to switch both buttons, both actions and voting together; it
     * relies on buildView having created them.
     */
    public void setEnabled(boolean enabled) {
        saveButton_.setEnabled(enabled);
        clearButton_.setEnabled(enabled);
        save_action.setEnabled(enabled);
        clear_action.setEnabled(enabled);
        runView_.enableVote(enabled);
    }

    public void setDbbView(DbbView dbbView) {
        dbbView_ = dbbView;
    }

    public void setBrowser(PanelBrowser browser) {
        browser_ = browser;
    }

    /**
     * Returns to the state the constructor leaves: the shared empty run, with editing disabled.
     */
    public void dismissPanelObsRun() {
        dbbView_.clearSelection();
        runView_.setObject(emptyPanelObsRun_);
        this.setEnabled(false);
        runView_.setEnabled(false);
    }

    // check before saving a run
    private boolean verifyRunBeforeSaving() {
        // Emptiness is judged from the text fields, while the grade and time values come from the
        // run object.
        PanelObsRun device = (PanelObsRun)runView_.getObject();
        String name = device.getRunId();
        float grade = device.getGrade();
        int rank = device.getRank();
        float nights = device.getNights();
        Config cfg = Config.getCfg();
        long strMyId = cfg.uniqueToTableId(device.getId());
        String msg = "";

        stdlog_.debug(device.toString());
        stdlog_.debug("ID: "+strMyId+ " Run: "+name+"\n"+
        		"New Grade: "+ grade+" " + "Old Grade: " + savedGrade_+"\n" +
        		"New Rank: "+rank + " "+ "Old Rank: "+this.savedRank_+ " "+
        		"Time: "+ nights+"\n");

        // grade value is empty
        if (runView_.getGradeTextField().getText().trim().equals("")) {
        	// An empty grade only warns, and the checks below may still refuse the save.
        	msg = "Warning: saving run "+name+" with <empty> grade field";
            browser_.setMessage(msg);
         	JOptionPane.showMessageDialog(null,
            		msg,
            		"Warning",
            		JOptionPane.WARNING_MESSAGE);
        }
        // time is empty: prompt error message
        if (runView_.getNightTextField().getText().trim().equals("")){
        	msg = "Cannot save: run "+name+" has an invalid <empty> time indication";

            browser_.setMessage(msg);
            JOptionPane.showMessageDialog(null,
            		msg,
            		"ERROR",
            		JOptionPane.WARNING_MESSAGE);

        	return false;
        }
        // sigma is empty: prompt error message
        if (runView_.getSigmaTextField().getText().trim().equals("")){
        	msg = "Cannot save: run "+name+" has an invalid <empty> sigma indication";

            browser_.setMessage(msg);
            JOptionPane.showMessageDialog(null,
            		msg,
            		"ERROR",
            		JOptionPane.WARNING_MESSAGE);

        	return false;
        }

        // grade previously assigned can't be removed
        if (runView_.getGradeTextField().getText().trim().equals("") && !(savedGrade_ <= 0)){

           	 // Refused when the grade field is empty but the run had a positive grade; an empty
           	 // grade on a run never graded passes.
           	 msg = "Cannot save: run "+name+" Once the grade is assigned can't be removed";

           	 JOptionPane.showMessageDialog(null,
           			msg,
           			"ERROR",
           			JOptionPane.WARNING_MESSAGE);
           	 return false;
        }

        // The rank survives only when the field holds a grade and the baseline grade is positive;
        // a first grading or an empty grade sets it to -1, before the range check below runs.
        if (runView_.getGradeTextField().getText().trim().equals("")) {
        	// reset the rank
      	 	device.setRank(-1);

        }
        else if ((savedGrade_ <=0)) {
        	// reset the rank
        	device.setRank(-1);
        }

        // check if grade has valid values
        if (
        	(!(runView_.getGradeTextField().getText().trim().equals(""))) &&
        	!((grade >= 1 && grade <= 5) )) {
        	 // Any non-empty grade outside 1 to 5 inclusive, such as 0 or 5.5, refuses the save.
        	 msg = "Cannot save: run "+name+" has an invalid grade";
             browser_.setMessage(msg);

        	JOptionPane.showMessageDialog(null,
            		msg,
            		"ERROR",
            		JOptionPane.WARNING_MESSAGE);

        	return false;
        }

        // A negative time is set to -1 (not feasible) and zero stays 0 (problems); both drop the
        // rank to -1 and still allow the save.
        if (nights < 0) {
            msg = "Run "+name+" rated as NOT FEASIBLE"+": below the cutoffline";
           	browser_.setMessage(msg);
           	device.setNights(-1f);
           	device.setRank(-1);
            JOptionPane.showMessageDialog(null,
           		msg,
           		"Warning",
           		JOptionPane.WARNING_MESSAGE);
            return true;
        } else if ((nights == 0f)) {
           	msg = "Run "+ name+" rated as HAVING PROBLEMS OR CONFLICTS"+": below the cutoffline";
           	browser_.setMessage(msg);
           	device.setNights(0f);
           	device.setRank(-1);
           	JOptionPane.showMessageDialog(null,
           			msg,
           			"Warning",
           			JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return true;
    }

    // round the assigned time to one digit after the dot, as needed to update the rank
    private void roundAssignedTime(){

    	PanelObsRun device = (PanelObsRun)runView_.getObject();
	    float nights = device.getNights();

	    // The +0.1 shifts the rounding point: 1.22 gives 12.3 and becomes 1.2, 1.26 gives 12.7 and
	    // becomes 1.3, and -1 gives -9.9 and stays -1.
	    double newTime = Math.rint(new Float(nights).doubleValue() * 10.0 + 0.1) / 10.0;

        device.setNights(new Double(newTime).floatValue());

    }

    public void savePanelObsRun() {
        runView_.forceSetObsMode();
        Object obj = runView_.getObject();
        PhrsObjectManager.getObjectManager();

        if (obj == null) {
            return;
        }
        PanelObsRun device = (PanelObsRun)obj;

        device.getRunId();
        float grade = device.getGrade();
        // Grade and rank are read before verifyRunBeforeSaving, so reassignRank gets the rank as
        // entered even when validation reset the device's rank to -1; savedRank_ below takes the
        // reset value.
        int rank = device.getRank();
        device.getNights();
        Config cfg = Config.getCfg();
        long strMyId = cfg.uniqueToTableId(device.getId());
        // validate the run before saving
        if (!verifyRunBeforeSaving()) {
            return;
        }

        // round the time to the first digit after the dot
        roundAssignedTime();
        try {

            // A failed store is logged and shown; ranks and saved values are then left as they were.
            PhrsObjectManager.getObjectManager().putBusObj(device);

        } catch (ObjectNotFoundException ex) {
            stdlog_.warn("", ex);
            JOptionPane.showMessageDialog(null, "Cannot save: run "+device.getRunId()+" could not be stored", "ERROR", JOptionPane.WARNING_MESSAGE);
            return;
        } catch (ObjectIOException ex) {
        	stdlog_.warn("", ex);
            JOptionPane.showMessageDialog(null, "Cannot save: run "+device.getRunId()+" could not be stored", "ERROR", JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Ranks are reassigned only when both a table view and a browser are attached.
        if ((dbbView_ != null) && (browser_ != null)) {
            browser_.reassignRank(strMyId, savedRank_, rank, savedGrade_, grade);
        }

        savedRank_ = device.getRank();
        savedGrade_ = device.getGrade();
        // setObject reloads the run into runView_ and re-enables editing, writing the same
        // baseline again.
        this.setObject(device);

    }

    public Object getObject() {
        return runView_.getObject();
    }

    /**
     * A null or non-PanelObsRun argument throws inside the try and is only logged, so the shown
     * run and the baseline stay unchanged.
     */
    public void setObject(Object device) {
        try {
            PanelObsRun newDevice = (PanelObsRun)device;
            savedRank_ = newDevice.getRank();
            savedGrade_ = newDevice.getGrade();
            runView_.setObject(newDevice);
            this.setEnabled(true);
            runView_.setEnabled(true);
        } catch (Exception ex) {
        	stdlog_.warn("", ex);
        }
    }
}
