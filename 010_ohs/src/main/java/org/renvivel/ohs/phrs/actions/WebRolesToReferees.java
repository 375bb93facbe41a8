package org.renvivel.ohs.phrs.actions;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsObjectManager;

/**
 * Extension of abstract class <code>ActionSuperclass</code>
 * that sets the permission flag for the users
 * in the selected rows.
 * <BR>
 * The used methods are for this sub-class are :
 * <BR>
 * 1) constructor : with modal dialog
 * <BR>
 *
 */
public class WebRolesToReferees extends ActionSuperclass 
{
	
   /**
    * Reference to the parent JAVA frame, 
    * for details see definition
    * in super-class <code>JFrame</code>
    * @see javax.swing.JFrame
    */
    private JFrame      parentFrame_;

    /**
     *  Reference to the table
     * where data are shown
     * @see org.renvivel.ohs.core.dbb.client.DbbView
     */
    protected DbbView     view_;      

	private static final String rcsid = "$Id: WebRolesToReferees.java,v 1.6 2004/02/17 14:31:55 devuser Exp $";

	/** Standard Log for the package */
	protected static Category stdlog_ = 
 	Category.getInstance(WebRolesToReferees.class);


   /**
    * Constructor
    *
    * @param iframe JFrame containing the menu.
    * @param view DbbView: the dbb view on which the user will select the rows 
    * @param code String: the code of the request
    *
    */
   public WebRolesToReferees(JFrame iframe, DbbView view, String code) 		
   {
		super(iframe,code);
		this.parentFrame_=iframe;
		this.view_ = view;
	}
	
	
	/** Gets the selected rows and checks which are allowed
	 * for the operation. The action will continue only on the
	 * valid rows. Normally nothing needs to be overwritten
	 * @return int[] the validated selected rows
	 */	
	protected int[] getValidRows() 
	{
	  //get the selected rows from the dbbView	
      int[] selectedRows = view_.getSelectedRows(); 
	
      // Row indices above the view's row count count as no selection; null tells the caller to
      // stop.
      if (selectedRows==null  ||  selectedRows.length==0 ||
	  selectedRows[0]>view_.getRows()) {
	JOptionPane.showMessageDialog(parentFrame_, "No rows selected");
	selectedRows=null;
      }
	
      return selectedRows;
	}
	
	
	public void actionPerformedImpl(ActionEvent e) 
	{
	  PhrsObjectManager manager = PhrsObjectManager.getObjectManager();

	  //users of interest that will get the permission flag
      int[] selectedRows = getValidRows();
      if (selectedRows==null) {
	return;
      }

	  Pattern pUser  = Pattern.compile("%user%");
	  Pattern pLogin = Pattern.compile("%login%");
	  Pattern pPasswd = Pattern.compile("%passwd%");
	
	  int numOfProp = 1;
	
	  ObsProgramme programme = null;
	  Set loginSet = new HashSet();
	  StringBuffer            loginList = new StringBuffer();
    
      for (int i=0;i<selectedRows.length;i++){
       long login=0;
       

       // The "Login" column must hold an Integer; it is widened to long for the insert.
       login =((Integer)(view_.getValueAt(selectedRows[i], "Login"))).longValue(); // get the user id	 
       stdlog_.debug(" DB id "+login);


      //-------- insert the permission flag for the user
      try{
       // A failing insert is logged and the loop goes on, so the other selected users still get
       // the flag.
       DBdataHelper.getInstance().execUpdate(Phase1SelectStmt.insertWotPermissionFlag(login));
      } catch (ObjectIOException oioobe){
	    stdlog_.error(oioobe);
	  } 
       
     }
     
		   

	}
	

  
} // class
