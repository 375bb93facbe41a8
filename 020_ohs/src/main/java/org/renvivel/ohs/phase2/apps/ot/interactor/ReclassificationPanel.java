package org.renvivel.ohs.phase2.apps.ot.interactor;

import alma.obops.perfint.Performer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/** shows a modal dialog where the user can reclassify
 * a single OB by choosing a new grade, the observing
 * conditions and entering a public comment and user name.
 */
public class ReclassificationPanel implements PropertyChangeListener {

    private static Logger LOG = Logger.getLogger(ReclassificationPanel.class);
	    
    /**
   * determines the action when the CANCEL button is clicked 
   * 
   */
  private final class CancelActionListener implements ActionListener {

    ReclassificationPanel gui = null;

    public void actionPerformed(ActionEvent e) {
      gui.cancel();
    }    
    public CancelActionListener(ReclassificationPanel gui) {
      this.gui = gui;
    }    
  }  
  
  /**
	 * determines the action when the OK button is clicked
	 * 
	 */
	private final class OKActionListener implements ActionListener {

		ReclassificationPanel gui = null;

		public void actionPerformed(ActionEvent e) {
			gui.okAction();
		}

		public OKActionListener(ReclassificationPanel gui) {
			this.gui = gui;
		}
	}
	   
    protected boolean propagation = false;
    
	// The selected observing conditions and comments of the user
    private ObReportData obReportData;

    private JDialog dialog;
    private Performer performer;

    // The OB we are trying to mark
	private ObsBlock ob;
	
	private JTextField userName; 
	
	private JTextArea publicComment;
	
	private ConstraintPanel constraintPanel;
	private ObPropertyPanel obPropertyPanel;
	
	final static Insets fInsets = new Insets(20, 2, 2, 2);
	private final static String REPORT_DIALOG = "reportDialog";

	private final static String TXT_INTERNAL_COMMENT = "txtUserName";
	private final static String TXT_PUBLIC_COMMENT = "txtAreaPublicComment";

	private final static String BTN_OK = "btnOK";
	private final static String BTN_CANCEL = "btnCancel";
		
	public ReclassificationPanel() {
	}

	/** Reclassifies the OB with the grade, conditions and comments
	 * entered by the user and closes the dialog.
	 */
	public void okAction() {
		
		// Check that the mandatory fields (public comment and user name) are not empty
		if ((publicComment.getText().trim().length() != 0) && 
				(userName.getText().trim().length() != 0)
				) {
			// A fresh report on each OK press, so values from an earlier attempt that was rejected
			// do not carry over.
			obReportData = new ObReportData();

			// Get the selected values from the observing condition selectors, public comment,
	     	// internal comment and grade for the OB.
			constraintPanel.setSelectedValues(obReportData);

			obReportData.setPublicComment(publicComment.getText().trim());
			// The user name is stored as the internal comment, prefixed with a fixed text.
			obReportData.setInternalComment("OB reclassified. " + userName.getText().trim());
			
			String selectedGrade = obPropertyPanel.getSelectedGrade();
			// The grade is written onto the OB before the "?" check, so a rejected attempt still
			// leaves "?" on the OB while the dialog stays open.
			ob.setObsGrade(selectedGrade);
			obReportData.setGrade(selectedGrade); 
			obReportData.setOb(ob);
			
	    	// "?" means no grade was picked; the user must choose one before any status change.
	    	if ("?".equals(ob.getObsGrade())) {
				warnUser("Please assign a grade to the OB!");
				return;		    		
	    	}
			
			// M or A goes to COMPLETED and C goes back to MUST_REPEAT; any other status is
			// reported to the user instead of being applied.
			try {
				// mark as reclassified
				if (ob.getStatus().equals(OBStatus.Status.MUST_REPEAT)
		    			|| ob.getStatus().equals(OBStatus.Status.ABORTED)) { 
					obReportData.setStatus(OBStatus.Status.COMPLETED);
					QueueManager.reclassificationToCompletedUsingGrade(ob, obReportData);
					
					// mark back as must repeat
				} else if (ob.getStatus().equals(OBStatus.Status.COMPLETED)) {
					obReportData.setStatus(OBStatus.Status.MUST_REPEAT); 
					QueueManager.completedToMustrepeatUsingGrade(ob, obReportData);
				} else {
					throw new ServiceException("Reclassification possible from status M,C,A; instead:"
							+ ob.getStatus());
				}
			} catch (Exception e) {
				LOG.error("Error ",e);
				this.warnUser(e.getMessage()); 
			}
			
			resetDialog();
			return;
	    } 			
	    
		warnUser("Please add a public comment and edit the username field!");

	}
	
	/**
	 * Disposes the dialog and clears the fields, so askForData must be called again, after setOb,
	 * before okAction can run.
	 */
	private void resetDialog() {
		dialog.dispose();
		dialog = null;
		
		userName = null;
		publicComment = null;
		ob = null;
	}
	private void cancel() {
		// Clearing the data lets a caller of getReportData tell a cancel (null) from an OK.
		obReportData = null;
		resetDialog();
	}

	/**
	 * return the internal state of the Report Gui
	 * 
	 * @return the state of the Report GUI
	 */
	public ObReportData getReportData() {
		return obReportData;
	}

	/**
	 * not used here
	 * 
	 * @return null
	 */
	public String[][] getTextDataArray() {
		return null;
	}

	/**
	 * Sets the OB grade values into combo box of grade selector
	 * based on the OB status.
	 */
	public void assignGradeEntries(ObsBlock ob, ObPropertyPanel obProperty) throws ServiceException {
    	// The grade choices depend on the current status; any status other than C, A or M is
    	// rejected before the dialog is built.
    	if (ob.getStatus().equals(OBStatus.Status.COMPLETED)) {
    		obProperty.setGradeEntries(OBStatus.GRADE_RECL_MUSTREPEAT_DESC);
    		
    	} else if (ob.getStatus().equals(OBStatus.Status.ABORTED)) {
    		obProperty.setGradeEntries(OBStatus.QC_GRADE_VALUES_COMPLETED_DESC);
    		
    	} else if (ob.getStatus().equals(OBStatus.Status.MUST_REPEAT)) {
    		obProperty.setGradeEntries(OBStatus.QC_GRADE_VALUES_COMPLETED_DESC);

       	} else {
    		throw new ServiceException("Status for reclassification is wrong:"
    				+ ob.getStatus());
    	}
    	
	}
	
	/**
	 * this method is called when the field value has changed.
	 * 
	 * @param evt the change event
	 */
	public void propertyChange(PropertyChangeEvent evt) {

	}

	
	/**
	 * Lays out and shows the reclassification dialog for the current OB.
	 */
	public void askForData() { 
         
		// A ServiceException from a lookup or a bad status is only logged, and then no dialog
		// appears.
		try {        
		
		final int inset = 5;
		// Requires setOb to have been called first; every step here reads this.ob.
		String obReportTitle = "Reclassification for " 
				+ OBStatus.getStatusCodeShortDescription(this.ob.getStatus().toString()) 
				+ " OB"; // get status from the OB
		String runCode = getRunCode(this.ob.getSchedRepId());
			
		
		// The property panel takes an array of OB ids; this dialog passes a single one.
		final Integer[] obIdList = new Integer[1]; // only for one OB
		obIdList[0] = this.ob.getObId(); 
		obPropertyPanel = new ObPropertyPanel(obIdList, 
				this.ob, runCode); 

		
		// Sets the OB grade values into combo box of grade selector
		// based on the OB status
		this.assignGradeEntries(this.ob, obPropertyPanel);
	
		// The grade listener is this object, whose propertyChange does nothing.
		obPropertyPanel.addGradeChangeListener(this);
        
        InstrumentConstraintConfig[] instrConstraints = QueueManager
		.getObController().getPhase2Service().instrumentConstraints(
				this.ob.getObsDescription().getInstrument(),
				this.ob.getObsDescription().getIpversion());
        
        AmbientPanel ambientPanel = new AmbientPanel(this.ob, instrConstraints, true);

        
       JPanel upperPanel = null;

       constraintPanel = new ConstraintPanel(this.ob, instrConstraints);
       upperPanel = buildMainPanel(obPropertyPanel, ambientPanel, constraintPanel);

		JPanel commentPanel = new JPanel();	
		
		commentPanel.setLayout(new BoxLayout(commentPanel, BoxLayout.PAGE_AXIS));
		
		// public comment
		JLabel label = new JLabel("Public comment:");
		commentPanel.add(label); 
		
		
		// text area for public comment
		publicComment = new JTextArea (3, 20);
		
		// Limits the public comment to 255 characters; the user name below is limited to 40.
		publicComment.setDocument(new LimitedCharsModel(255));
		publicComment.setWrapStyleWord(true);
		publicComment.setLineWrap(true);
		publicComment.setName(TXT_PUBLIC_COMMENT);
		JScrollPane scrollPane = new JScrollPane(publicComment); 
		commentPanel.add(scrollPane); 
		
		JLabel labelInternal = new JLabel("User requesting reclassification:");
		commentPanel.add(labelInternal);
		
		// text field user name
		userName = new JTextField();	
		userName.setDocument(new LimitedCharsModel(40)); 
		userName.setName(TXT_INTERNAL_COMMENT);
		commentPanel.add(userName);
		

      
		JPanel buttonPanel = new JPanel();
    	JButton ok = new JButton("OK");
    	ok.setName(BTN_OK);
    	ok.addActionListener(new OKActionListener(this));
    	buttonPanel.add(ok);
    	JButton cancel = new JButton("Cancel");
    	cancel.setName(BTN_CANCEL);
    	cancel.addActionListener(new CancelActionListener(this));
    	buttonPanel.add(cancel);

      
    	JPanel mainDataPanel = new JPanel();
    	mainDataPanel.setLayout(new BoxLayout(mainDataPanel, BoxLayout.PAGE_AXIS));
    	mainDataPanel.add(upperPanel);
    	mainDataPanel.add(commentPanel);
       
    	
    	JPanel mainPanel = new JPanel();
    	mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
    	mainPanel.add(Box.createVerticalStrut(inset));
    	mainPanel.add(mainDataPanel);
    	mainPanel.add(buttonPanel);
    	
    	mainPanel.setBorder(BorderFactory.createTitledBorder(obReportTitle));
    	
    	dialog = new JDialog();
    	// Modal, so setVisible blocks until OK or Cancel disposes the dialog, and getReportData
    	// can be read right after askForData returns.
    	dialog.setModal(true);

       	dialog.setName(REPORT_DIALOG);
    	dialog.add(mainPanel); 
    	ApplicationUtilities.rememberPositionAndSize(ReclassificationPanel.class, dialog, new Dimension(700, 700));
        dialog.setAlwaysOnTop(true);

	   dialog.setVisible(true);


      } catch (ServiceException e) {
        LOG.error(e,e);
      }
	}
	
	/**
	 * The schedRepId parameter is used only in the fallback text; the lookup itself uses
	 * ob.getSchedRepId().
	 */
	private String getRunCode(Integer schedRepId) throws ServiceException {
		
		SchedRep schedRep = QueueManager.getObController().getObservingRunService().findSchedRepById
	     ( ob.getSchedRepId());
		// Used when no sched rep is found, so the panel still gets a label to show.
		String runCode = "No run code. Sched rep:" + schedRepId;
		
		if (schedRep != null) {
			runCode = schedRep.getObsRun().getRunCode();
		}
		
		return runCode; 
	}
	
	static JPanel  buildMainPanel(JPanel obPropertyPanel, JPanel ambientPanel, JPanel radioButtonPanel ) {
	       JPanel upperPanel = new JPanel();
	       // Zero rows lets GridLayout add as many rows as needed; with three columns the three
	       // panels sit side by side.
	       final int gridRows = 0;
	       final int gridcols = 3;
	       final int spaceBetweenComponentsX = 20;
	       final int spaceBetweenComponentsY = 20;

	       
	       GridLayout infoLayout = new GridLayout(gridRows, gridcols, 
	    	        spaceBetweenComponentsX, spaceBetweenComponentsY);       
	        upperPanel.setLayout(infoLayout); 

	        upperPanel.add(obPropertyPanel);
	        
	        upperPanel.add(ambientPanel);
	 
	        upperPanel.add(radioButtonPanel);
	        return upperPanel; 
	 }

    /**
     * gives feedback to the user when the operation was
     * unsuccessful
     * @param msg the message that appears in the warning dialog
     */
       public void warnUser(String msg) {
              String warnMsg = "Cannot perform the operation: \n" + msg;
              ErrorMessages.announceInfo(warnMsg);
       }
    /**
     * tells whether this is the real GUI
     * 
     * @return always true
     */
		public boolean isGUI() {
			return true;
		}
		
		public void setPerformer(Performer performer) {
			this.performer = performer;
		}
		
		/**
		 * No OB has been set here, so askForData fails at once on a null OB.
		 */
		public static void main(String[] args)
		{
			ReclassificationPanel gui = new ReclassificationPanel();
			gui.askForData();
			
		}

		public Performer getPerformer() {
			return this.performer;
		}

		public void reloadGui() {
			
		}

		public void setOb(ObsBlock ob) {
			this.ob = ob;
			
		}
}
