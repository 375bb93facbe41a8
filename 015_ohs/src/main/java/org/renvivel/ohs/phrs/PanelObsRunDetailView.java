/*
 * Detail panel that edits one PanelObsRun inside a PanelObsRunView, with Save and Dismiss buttons.
 * It starts on a blank run with everything disabled. setObject loads a run and enables editing,
 * and Dismiss brings back the blank run and disables again. Save checks the grade and nights,
 * reports through the browser, and stores the run via ObjectManager. It needs setBrowser called
 * first.
 */
package org.renvivel.ohs.phrs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.renvivel.ohs.dbb.client.DbbDetailedView;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.paneltool.PanelBrowser;
import org.renvivel.ohs.phrs.paneltool.PanelObsRunView;

public class PanelObsRunDetailView extends DbbDetailedView {

    private PanelObsRunView runView_;
    private JButton         saveButton_;
    private JButton         clearButton_;
    /**
     * One blank placeholder, shown whenever no run is loaded and reused on each dismiss.
     */
    private PanelObsRun    emptyPanelObsRun_ = new PanelObsRun();
    private DbbView dbbView_;
    private PanelBrowser browser_;

    public PanelObsRunDetailView(String title, PanelObsRunView  panelObsRunView) {
	super(title);
	runView_ = panelObsRunView;
	runView_.setObject(emptyPanelObsRun_);
	buildView(); //lays out the view and its buttons
	setEnabled(false);
	runView_.setEnabled(false);
    }



    private void buildView() {
	saveButton_  = new JButton("Save");
  	ActionListener al = new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  		    System.out.println("Save");
  		    savePanelObsRun();
  		}
  	    };
	saveButton_.addActionListener(al);

	clearButton_  = new JButton("Dismiss");
  	ActionListener al1 = new ActionListener() {
  		public void actionPerformed(ActionEvent e) {
  		    System.out.println("Clear");
  		    dismissPanelObsRun();
  		}
  	    };
	clearButton_.addActionListener(al1);
	
	viewPanel_.add(runView_);
	addButton(saveButton_);
	addButtonSpace();
	addButton(clearButton_);
    }

    /**
     * Toggles only the two buttons, without calling the superclass, so the run view is enabled or
     * disabled separately.
     */
    public void setEnabled(boolean enabled) {
	saveButton_.setEnabled(enabled);
	clearButton_.setEnabled(enabled);
    }
   
    public void setDbbView(DbbView view) {
	dbbView_ = view;
    }
    public void setBrowser(PanelBrowser browser) {
	browser_ = browser;
    }

    public void dismissPanelObsRun(){
	runView_.setObject(emptyPanelObsRun_);
	runView_.resetVote();
	setEnabled(false);
	runView_.setEnabled(false);
    }


    public void savePanelObsRun(){
	runView_.forceSetObsMode();
	PanelObsRun pro = (PanelObsRun)runView_.getObject();
	if(pro==null){
	    return;
	}
	String runId = pro.getRunId();
	float grade = pro.getGrade();
	float time = pro.getNights();
	System.out.println(((BusinessObject)pro).toString());
	System.out.println("Run: "+runId+"\n"+"Grade: "+grade+"\n"+"Time: "+time+"\n");
	// Grades from 1 to 5 inclusive pass. A grade of 0.5 or 5.5 stops the save and nothing is
	// stored.
	if(grade<1 || grade >5){
	    browser_.setMessage("Cannot save: run "+runId+" has an invalid grade");
	    return;
	}
	// Negative nights become -1, so -3 is stored as -1. Zero marks a run with problems. Both still
	// go on to be saved after the message.
	if(time<0){
	    browser_.setMessage("Run "+runId+" rated as NOT FEASIBLE"+": below the cutoffline");
	    pro.setNights(-1);
	}
	if(time==0){
	    browser_.setMessage("Run "+runId+" rated as HAVING PROBLEMS OR CONFLICTS"+": below the cutoffline");
	    pro.setNights(0);
	}

	// Store failures are printed, and the user gets a message.
	try{
	    ObjectManager.getObjectManager().putBusObj(pro);
	} catch(ObjectNotFoundException e) {
	    e.printStackTrace();
	    browser_.setMessage("Cannot save: run "+runId+" could not be stored");
	} catch(ObjectIOException e){
	    e.printStackTrace();
	    browser_.setMessage("Cannot save: run "+runId+" could not be stored");
	}
    }

    public Object getObject() {
	return runView_.getObject();
    }

    /**
     * A non-PanelObsRun fails the cast; the trace is printed and the view keeps its run, though
     * its vote has already been reset.
     */
    public void setObject(Object o) {
	runView_.resetVote();
	try {
	    PanelObsRun obj = (PanelObsRun)o;
	    runView_.setObject(obj);
	    setEnabled(true);
	    runView_.setEnabled(true);
	}catch (Exception e){
	    e.printStackTrace();
	}
    }
}
