package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.gui.performer.VerifyOBActionPerformer;
import org.renvivel.ohs.phase2.apps.ot.interactor.ReportsInteractor;
import org.springframework.richclient.application.Application;

/******************************************************************************
 * This class allows verifying one or more observing blocks of the
 * stage 2 programs, using the "verifyActionPerformer" bean together with
 * the given ReportsInteractor.
 */
public class Stage2VerifyBOAction extends ActionSuperclass {
	

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Looked up from the application context when the instance is created, so the bean must
	 * already be registered before this constructor runs.
	 */
	private   VerifyOBActionPerformer veryActionPerformer =  (VerifyOBActionPerformer)
	Application.instance().getApplicationContext().getBean(
        			"verifyActionPerformer"
        		);

	
	/******************************************************
	 * Constructor
	 * @param reportsInteractor the interactor the performer works with
	 * @param comp the parent component
	 * @param name the action name
	 * @param applyToAll whether the verification applies to all OBs
	 */
	public Stage2VerifyBOAction (
			ReportsInteractor reportsInteractor, JComponent comp, String name, boolean applyToAll){
		super(comp, name);
		// The constructor configures the shared performer bean. If the bean is a singleton, the
		// last action constructed sets these values for all of them.
		veryActionPerformer.setApplyToAll(applyToAll);
		veryActionPerformer.setInteractor(reportsInteractor);
	}	
		
	/******************************************************
	 * This method is called by the ActionSuperclass. This action 
	 * verify the selected Ob's for the selected Run.
	 * 
	 * @param ActionEvent evt
	 */
	public void actionPerformedImpl(ActionEvent evt)  {
		// Update time is turned off before every run, so verifying from here never updates the
		// time.
		veryActionPerformer.setUpdateTime(false);
		veryActionPerformer.perform();

	}


}
