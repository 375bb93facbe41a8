/*
 * Shows one PanelObsRun in the wrapped PanelObsRunView with Save and Dismiss buttons. setObject
 * loads a run, remembers its rank and grade and enables editing. savePanelObsRun reads the edited
 * run, checks the grade, adjusts nights and rank, stores it through ObjectManager, then passes the
 * old and new values to the browser's reassignRank. Dismiss shows an empty run and disables the
 * view. Saving reports through browser_, so setBrowser has to be called first.
 */
package org.renvivel.ohs.phrs.paneltool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.renvivel.ohs.dbb.client.DbbDetailedView;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class PanelObsRunDetailView extends DbbDetailedView {

  private PanelObsRunView runView_;
  private JButton saveButton_;
  private JButton clearButton_;
  private PanelObsRun  emptyPanelObsRun_ = new PanelObsRun();
  private DbbView dbbView_;
  private PanelBrowser browser_;

  /**
   * Rank and grade of the run as last loaded or saved, with -1 before any run is loaded; they are
   * passed to reassignRank as the old values.
   */
  private float savedGrade_ = -1;
  private int   savedRank_ = -1;

  public PanelObsRunDetailView(String title, PanelObsRunView runView) {
    super(title);
    runView_ = runView;
    runView_.setObject(emptyPanelObsRun_);
    buildView();
    // Until setObject runs, only the empty placeholder run is shown, so editing starts off.
    setEnabled(false);
    runView_.setEnabled(false);
  }

  private void buildView() {
    saveButton_ = new JButton("Save");
    ActionListener actionSaveListener_=
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("Save");
          savePanelObsRun();
        }
      };
    saveButton_.addActionListener(actionSaveListener_);

    clearButton_ = new JButton("Dismiss");
    ActionListener dismissListener_ =
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println("Clear");
          dismissPanelObsRun();
        }
      };
    clearButton_.addActionListener(dismissListener_);

    this.viewPanel_.add(runView_);
    addButton(saveButton_);
    addButtonSpace();
    addButton(clearButton_);
  }

  /**
   * This switches only the two buttons and voting; the run fields are enabled separately through
   * runView_.setEnabled.
   */
  public void setEnabled(boolean b) {
    saveButton_.setEnabled(b);
    clearButton_.setEnabled(b);
    runView_.enableVote(b);
  }

  public void setDbbView(DbbView dbbView){
    dbbView_ = dbbView;
  }

  public void setBrowser(PanelBrowser browser){
    browser_ = browser;
  }

  public void dismissPanelObsRun() {
    runView_.setObject(emptyPanelObsRun_);
    setEnabled(false);
    runView_.setEnabled(false);
  }

  public void savePanelObsRun() {

    // forces the setting of the obs. mode before reading the object
    runView_.forceSetObsMode();
    PanelObsRun panelObsRun = (PanelObsRun)runView_.getObject();
    if (panelObsRun == null) {
      return;
    }

    // get/calculate all the needed values
    String panelObsRunId = panelObsRun.getRunId();
    float grade = panelObsRun.getGrade();
    int newRank = panelObsRun.getRank();
    float nights = panelObsRun.getNights();

    long id= Config.getCfg().uniqueToTableId(panelObsRun.getId());

    System.out.println(((BusinessObject) panelObsRun).toString());
    System.out.println("ID: "+id+
      " Run: "+panelObsRunId+"\n"+
      "New Grade: "+grade+" "+
      "Old Grade: "+savedGrade_+"\n"+
      "New Rank: "+newRank+" "+
      "Old Rank: "+savedRank_+" "+
      "Time: "+nights+"\n");

    // check the rank
    if (savedGrade_<=0 ){
      // A run whose saved grade is zero or below, such as a first grading after the initial -1, is
      // stored with rank 100; newRank, read earlier, is not changed by this.
      panelObsRun.setRank(100);
    }

    // check the grade
    if (grade<1 || grade>5) {
      // Grades outside 1 to 5, such as 0.5 or 5.5, stop the save before anything is stored.
      browser_.setMessage("Cannot save: run " +
      panelObsRunId + " has an invalid grade");
      return;
    }

    // check the nights
    if (nights<0) {
      browser_.setMessage("Run " +
        panelObsRunId + " rated as NOT FEASIBLE" +
        ": below the cutoffline");
      // Any negative value, such as -3, is stored as -1 with rank -1; the zero check below then
      // does not match.
      nights=-1;
      panelObsRun.setNights(nights);
      panelObsRun.setRank(-1);
    }
    if (nights==0) {
      browser_.setMessage("Run " +
        panelObsRunId + " rated as HAVING PROBLEMS OR CONFLICTS" +
        ": below the cutoffline");
      panelObsRun.setNights(0);
      panelObsRun.setRank(-1);
    }


    // save the modification

    try {
      // A failed store is printed and shown; the browser and the saved values are then left as
      // they were.
      ObjectManager.getObjectManager().putBusObj(panelObsRun);
    } catch (ObjectNotFoundException ex) {
      ex.printStackTrace();
      browser_.setMessage("Cannot save: run " + panelObsRunId + " could not be stored");
      return;
    } catch (ObjectIOException ex) {
      ex.printStackTrace();
      browser_.setMessage("Cannot save: run " + panelObsRunId + " could not be stored");
      return;
    }



    // save the modification to the browser
    if (dbbView_!=null && browser_!=null) {
      // newRank is the rank read before the adjustments above, not the stored rank.
      browser_.reassignRank(id, savedRank_, newRank, savedGrade_, grade);
    }
    // Taken from the object after the adjustments, so the saved rank may be 100 or -1 rather than
    // newRank.
    savedRank_ = panelObsRun.getRank();
    savedGrade_ = panelObsRun.getGrade();
  }

  public Object getObject() {
    return runView_.getObject();
  }

  public void setObject(Object object) {

    try {
     // A null or non-PanelObsRun object throws before any field is set; the exception is only
     // printed, leaving the shown run and saved values unchanged.
     PanelObsRun panelObsRun = (PanelObsRun)object;
     savedRank_ = panelObsRun.getRank();
     savedGrade_ = panelObsRun.getGrade();
     runView_.setObject(panelObsRun);
     setEnabled(true);
     runView_.setEnabled(true);
     } catch (Exception ex) {
       ex.printStackTrace();
     }
  }
}
