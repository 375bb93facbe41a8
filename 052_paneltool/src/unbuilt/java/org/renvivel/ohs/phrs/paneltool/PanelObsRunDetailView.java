/*
 * Edits one PanelObsRun in the details tab by wrapping a PanelObsRunView with Save and Deselect
 * buttons, which also fire on Ctrl+S and Ctrl+E. setObject loads a run and records its rank and
 * grade as the saved baseline. savePanelObsRun validates the edited run, rounds its time and
 * stores it through PhrsObjectManager. It then passes the old and new rank and grade to the
 * browser for re-ranking and reloads the run as the new baseline. dismissPanelObsRun returns to an
 * empty placeholder run with the controls disabled. setDbbView and setBrowser have to be called
 * before deselecting or saving, because those paths use the view and the browser.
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

/**
 * A panelObsRun detailed view for PanelObsRun displayed in the details tab.
 */
public class PanelObsRunDetailView
extends DbbDetailedView
{
    private static final String rcsid =
        "$Id: PanelObsRunDetailView.java,v 1.16 2003/11/10 15:27:34 rroe Exp $";
    static Category stdlog_ =
        Category.getInstance(PanelObsRunDetailView.class);
    private PanelObsRunView runView_;
    private JButton saveButton_;
    private JButton clearButton_;
    private AbstractAction save_action;
    private AbstractAction clear_action;
    /**
     * Placeholder shown when no run is selected.
     */
    private PanelObsRun emptyPanelObsRun_ = new PanelObsRun();
    private DbbView dbbView_ = null;
    private PanelBrowser browser_ = null;
    /**
     * Grade and rank as last loaded or saved, both -1 until a run is loaded; verification and
     * re-ranking compare the edited values against them.
     */
    private float savedGrade_ = -1;
    private int savedRank_ = -1;

    public PanelObsRunDetailView(String title, PanelObsRunView runView)
    {
        super(title);
        runView_ = runView;
        runView_.setObject(emptyPanelObsRun_);

        buildView();
        // Starts disabled until setObject loads a real run.
        setEnabled(false);
        runView_.setEnabled(false);
    }

    /**
     * Display the detailed view
     */
    private void buildView()
    {
        saveButton_ = new JButton("Save");
		save_action = new PanelObsRunDetailViewClosure(this);

        	saveButton_.addActionListener(save_action);
        	saveButton_.setMnemonic('S');

        	// The shortcuts use the same action objects as the buttons, so disabling the actions
        	// in setEnabled also disables the keys.
        	registerKeyboardAction(save_action, KeyStroke.getKeyStroke(
            KeyEvent.VK_S, InputEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

        clearButton_ = new JButton("Deselect");
	    clear_action = new PanelObsRunDetailViewClosure2(this);

        clearButton_.addActionListener(clear_action);
        clearButton_.setMnemonic('E');

        registerKeyboardAction(clear_action, KeyStroke.getKeyStroke(
            KeyEvent.VK_E, InputEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

        viewPanel_.add(runView_);
        addButton(saveButton_);
        addButtonSpace();
        addButton(clearButton_);
    }

    /**
     * Toggles the buttons, their actions and voting in the run view together; the run view's own
     * enabled state is set separately by callers.
     */
    public void setEnabled(boolean enabled)
    {
        saveButton_.setEnabled(enabled);
        clearButton_.setEnabled(enabled);
        save_action.setEnabled(enabled);
        clear_action.setEnabled(enabled);
        runView_.enableVote(enabled);
    }

    public void setDbbView(DbbView dbbView)
    {
        dbbView_ = dbbView;
    }

    public void setBrowser(PanelBrowser browser)
    {
        browser_ = browser;
    }

    /**
     * Clear the selection and display an empty panelObsRun.
     */
    public void dismissPanelObsRun()
    {
        // dbbView_ must have been set through setDbbView first.
        dbbView_.clearSelection();
        runView_.setObject(emptyPanelObsRun_);

        setEnabled(false);
        runView_.setEnabled(false);
    }

    /**
     * Verify a run before saving it.
     * Verification is done for: empty fields, grade range and feasibility
     */
    private boolean verifyRunBeforeSaving()
    {
        // Numeric values come from the run object, but whether a field is empty is judged from the
        // raw text fields.
        PanelObsRun run = (PanelObsRun)runView_.getObject();
        String runId = run.getRunId();
        float grade = run.getGrade();
        int ranking = run.getRank();
        float nightAssigned = run.getNights();

        long id = Config.getCfg().uniqueToTableId(run.getId());
        String infeasibleVote = "";

        stdlog_.debug(run.toString());
        stdlog_.debug("ID: " + id + " " + "Run: " + runId + "\n" +
            "New Grade: " + grade + " " + "Old Grade: " + savedGrade_ + "\n" +
            "New Rank: " + ranking + " " + "Old Rank: " + savedRank_ + " " +
            "Time: " + nightAssigned + "\n");

        String gradeText = runView_.getGradeTextField().getText();
        String nightsText = runView_.getNightTextField().getText();
        String sigmaText = runView_.getSigmaTextField().getText();

        // An empty grade only warns here; whether it is allowed is decided further down against
        // savedGrade_.
        if (gradeText.trim().equals(""))
        {
            String message = "Warning: saving run " + runId +
                " with <empty> grade field";
            browser_.setMessage(message);
            JOptionPane.showMessageDialog(null, message, "Warning",
                JOptionPane.WARNING_MESSAGE);
        }

        if (nightsText.trim().equals(""))
        {
            String message = "Cannot save: run " + runId + 
                " has an invalid <empty> time indication";
            browser_.setMessage(message);
            JOptionPane.showMessageDialog(null, message, "ERROR",
                JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (sigmaText.trim().equals(""))
        {
            String message = "Cannot save: run " + runId + 
                " has an invalid <empty> sigma indication";
            browser_.setMessage(message);
            JOptionPane.showMessageDialog(null, message, "ERROR",
                JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // Example: a run saved with grade 3 cannot have its grade cleared, while a run whose saved
        // grade is 0 or -1 may, and its rank becomes -1. Any grade entered on a run not yet graded
        // also resets the rank to -1.
        if (gradeText.trim().equals(""))
        {
            // Grade can only be set to an empty value if the grade assigned so
            // far is <= 0
            //
            if (savedGrade_ > 0)
            {
                JOptionPane.showMessageDialog(null,
                "Cannot save: run " + runId + 
                " Once the grade is assigned can't be removed",
                "ERROR", JOptionPane.WARNING_MESSAGE);
                return false;
            }

            run.setRank(-1);
        }
        else
        {
            // If no grade was saved so far, reset the rank
            //
            if (savedGrade_ <= 0)
                run.setRank(-1);
        }

        // The range 1 to 5 inclusive applies only when a grade was typed.
        if (!gradeText.trim().equals("") && (grade < 1 || grade > 5))
        {
            String message = "Cannot save: run " + runId + 
                " has an invalid grade";
            browser_.setMessage(message);
            JOptionPane.showMessageDialog(null, message, "ERROR",
                JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // Negative and zero times are flags. Any negative value, such as -3, is normalised to -1
        // (not feasible), and 0 means problems or conflicts; both clear the rank. Both still pass
        // verification, so the run is saved with the flag.
        if (nightAssigned < 0)
        {
            String message = "Run " + runId + " rated as NOT FEASIBLE" +
                ": below the cutoffline";
            browser_.setMessage(message);

            run.setNights(-1); // -1 Not feasible
            run.setRank(-1);

            JOptionPane.showMessageDialog(null, message,
                "Warning", JOptionPane.WARNING_MESSAGE);
            return true;
        }

        if (nightAssigned == 0)
        {
            String message = "Run " + runId +
                " rated as HAVING PROBLEMS OR CONFLICTS" +
                ": below the cutoffline";
            browser_.setMessage(message);

            run.setNights(0); // 0 having problems or conflicts
            run.setRank(-1);

            JOptionPane.showMessageDialog(null, message,
                "Warning", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return true;
    }

    /*
     * Round the displayed assigned time to one decimal, this will cause
     * the newly assigned time to be rounded as well
     */
    private void roundAssignedTime()
    {
        PanelObsRun run = (PanelObsRun)runView_.getObject();
        float timeAssigned = run.getNights();
        // Example: 2.36 gives rint(23.7)=24, so 2.4. The flags -1 and 0 give rint(-9.9)=-10 and
        // rint(0.1)=0, so they stay -1 and 0.
        double timeAssigned10Fmt  =
            Math.rint((new Float(timeAssigned)).doubleValue() * 10 + 0.1)/10;
        run.setNights((new Double(timeAssigned10Fmt)).floatValue());
    }

    public void savePanelObsRun()
    {
        runView_.forceSetObsMode();
        PanelObsRun displayedRun = (PanelObsRun)runView_.getObject();
        if (displayedRun == null)
            return;

        float newGrade = displayedRun.getGrade();
        // newRank is read before verification, so reassignRank gets the rank as displayed even
        // when verification has set the run's rank to -1; savedRank_ below takes the run's rank
        // after verification.
        int newRank = displayedRun.getRank();
        long id = Config.getCfg().uniqueToTableId(displayedRun.getId());

        // First verify that beforing saving everything is right
        //
        if (!verifyRunBeforeSaving())
            return;

        // Rounding comes after verification, so the -1 and 0 flags set there are what get rounded
        // and stored.
        roundAssignedTime();
        try
        {
            // A failed store is logged and shown; the rank update and local refresh below are skipped.
            PhrsObjectManager.getObjectManager().putBusObj(displayedRun);
        }
        catch(ObjectNotFoundException ex)
        {
            stdlog_.warn("", ex);
            JOptionPane.showMessageDialog(null, "Cannot save: run " + displayedRun.getRunId() + " could not be stored", "ERROR",
                                          JOptionPane.WARNING_MESSAGE);
            return;
        }
        catch(ObjectIOException ex)
        {
            stdlog_.warn("", ex);
            JOptionPane.showMessageDialog(null, "Cannot save: run " + displayedRun.getRunId() + " could not be stored", "ERROR",
                                          JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Without a view and a browser, the run is still stored but no re-ranking happens.
        if ((dbbView_ != null) && (browser_ != null))
        {
            // Changing the grade may change the ranking
            //
            browser_.reassignRank(id, savedRank_, newRank, savedGrade_, newGrade);
        }

        // The run's rank and grade, possibly changed by verification, become the new baseline;
        // setObject records them again and re-enables the controls.
        savedRank_ = displayedRun.getRank();
        savedGrade_ = displayedRun.getGrade();
        setObject(displayedRun);
    }

    public Object getObject()
    {
        return runView_.getObject();
    }

    /**
     * Set the displayed object to obj.
     *
     * @param obj Object to be displayed
     **/
    public void setObject(Object obj)
    {
        try
        {
            // A non-PanelObsRun object or null throws before anything is changed; the exception is
            // only logged and the previous run stays displayed.
            PanelObsRun run = (PanelObsRun) obj;
            savedRank_ = run.getRank();
            savedGrade_ = run.getGrade();

            runView_.setObject(run);
            setEnabled(true);
            runView_.setEnabled(true);
        }
        catch (Exception e)
        {
            stdlog_.warn("", e);
        }
    }
}
