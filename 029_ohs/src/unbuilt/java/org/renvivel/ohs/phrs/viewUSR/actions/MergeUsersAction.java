/*
 * Merges two or more users chosen in the view's table into one kept user. actionPerformedImpl
 * first runs checkUserSelection, which builds uniqUsers_ from the selected rows and refuses the
 * merge on a bad selection. It then runs createConfirmScreen, which shows a non-modal dialog of
 * radio buttons: the user ID, initials and surname to keep, plus one affiliation for each cycle
 * where the users' affiliations clash. The Merge button checks that every clashing cycle has a
 * choice, asks for confirmation, calls EsoUsersDBIO.mergeUsers and appends the returned change
 * text to ViewUsrLog. errMsg always throws ViewUsrException after its dialog, which is how each
 * step stops the rest of the flow.
 */
package org.renvivel.ohs.phrs.viewUSR.actions;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.EsoUsersDBIO;
import org.renvivel.ohs.dbase.phase1.Investigator;
import org.renvivel.ohs.dbase.phase1.UserAffiliation;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.phrs.viewUSR.DbWin;
import org.renvivel.ohs.phrs.viewUSR.ViewUsrException;
import org.renvivel.ohs.phrs.viewUSR.ViewUsrLog;
import org.renvivel.ohs.phrs.viewUSR.dbb.ViewUsrView;

/**
* This class contains the action for merging two or more users into a
* single user.
*/
public class MergeUsersAction extends ActionSuperclass
{
    /**
     * Logger shared by all instances; errMsg writes both the exception and the message to it.
     */
    private static Category stdlog_ =
            Category.getInstance(MergeUsersAction.class);

	/**
	 * Parent frame for the dialog and owner of the error message boxes.
	 */
	private DbWin dbWin_;
	private ViewUsrView view_;

	/**
	 * One Investigator per distinct selected user ID, in table selection order; rows repeating an
	 * ID are skipped.
	 */
	private Vector uniqUsers_;
	/**
	 * Size of uniqUsers_, cached after checkUserSelection; every later loop and array size depends
	 * on it.
	 */
	private int numUniqUsers_;

	/**
	 * Cycles from EsoUsersDBIO.getCycles; their order sets the order of the cycle panels.
	 */
	private String[] cycles_;
	/**
	 * Only affiliation buttons from the conflict panel are keys here, so enumerating the keys
	 * visits exactly those buttons.
	 */
	private Hashtable radioBtnUserAffilsHT_;			// maps radioBtns -> userAffils
	/**
	 * Filled by getLowestUserIdWithHighestPeriod; keys are the user ID as a String, e.g. "42", not
	 * an Integer.
	 */
	private Hashtable userAffilsHT_;							// maps userID -> userAffils
	/**
	 * Each value holds at most one affiliation per user, which addToConflictVec enforces.
	 */
	private Hashtable conflictsHT_;								// maps cycle -> userAffils

	/**
	 * ID of the kept user shown first: the lowest ID with the highest period, or the protected
	 * user if there is one.
	 */
	private int preSelectedID_;

	private JDialog dlg_;
	private JRadioButton[][] radioBtns_;
	private JButton okButton_;
	private JButton cancelButton_;

	/**
	 * Indices 0 to 2 are also the table columns read in checkUserSelection; columns 3 and 4
	 * (country, cycle) are read by number.
	 */
	private final String[] columnTitles_ = {"User ID","Initials","Surname"};
	private final int numCols_ = columnTitles_.length;
	private final int colUserID_ = 0, colInitials_ = 1, colSurname_ = 2;

	private final String select2_ = "Please select 2 or more unique users to perform this operation";

	private final String lsep_ = System.getProperty("line.separator");
	private final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * Cap on dialog height, e.g. a 1200-pixel-high screen gives 960.
	 */
	private final int maxHt_ = (screen_.height * 4) / 5;


/**
* Action that merges 2 or more users into a single user.
*
* @param	dbWin_				window that owns the toolbar button associated with this action.
* @param	view_					Main display
*/
	public MergeUsersAction(DbWin dbWin_, ViewUsrView view_, String theText)
	{
		super(view_,theText);
		this.view_ = view_;
		this.dbWin_ = dbWin_;
	}

/**
* Merge Users
*/
	public void actionPerformedImpl(ActionEvent e)
	{
		// Only one merge dialog per action; a second press while it is showing brings it to the
		// front instead of rebuilding it.
		if(dlg_ != null && dlg_.isVisible())
		{
			dlg_.toFront();
			return;
		}
		// Fresh maps each run, so buttons and affiliations from a previous dialog are dropped.
		radioBtnUserAffilsHT_ = new Hashtable();
		userAffilsHT_ = new Hashtable();

		try
		{
			checkUserSelection();
			createConfirmScreen();
		}
		catch(ViewUsrException ve)
		{
			// The user has already seen the dialog from errMsg; only a short line is logged here.
			stdlog_.error("Merge Failed");
		}
	}

	private void checkUserSelection() throws ViewUsrException
	{
		JTable table = view_.getTable().getTable();
		// Fewer than 2 selected rows aborts here, because errMsg throws.
		if(table.getSelectedRowCount() < 2)
			errMsg("Bad Selection",select2_,null);

		uniqUsers_ = new Vector();
		int r;
		int numOBprotected = 0;
		int[] selRows;
		Investigator user;
		UserAffiliation userAffil;

		selRows = table.getSelectedRows();											// rows selected in table
		for(r = 0; r < selRows.length; r++)
		{
			user = new Investigator();
			user.userID_ = ((Integer)view_.getValueAt(selRows[r],colUserID_)).intValue();
			user.initials_ = (String)view_.getValueAt(selRows[r],colInitials_);
			user.surnameDL_ = (String)view_.getValueAt(selRows[r],colSurname_);

			userAffil = new UserAffiliation();
			userAffil.userID_ = user.userID_;
			userAffil.country_ = (String)view_.getValueAt(selRows[r],3);
			userAffil.cycle_ = (String)view_.getValueAt(selRows[r],4);
			// Period is the cycle string without its last character, e.g. "12X" gives 12; a cycle
			// that is not digits plus one character makes parseInt throw.
			userAffil.period_ = Integer.parseInt(userAffil.cycle_.substring(0,userAffil.cycle_.length() - 1));
			user.affils_ = new Vector();
			user.affils_.addElement(userAffil);

			// Linear search over users found so far; duplicate IDs from several rows keep only the
			// first row's initials, surname and affiliation.
			boolean unique = true;
			for(int i = 0; i < uniqUsers_.size(); i++)								// accumulate unique selected users
				if(((Investigator)uniqUsers_.elementAt(i)).userID_ == user.userID_)
				{
					unique = false;
					break;
				}

			if(unique)
			{
				try
				{
					// A user with observing blocks or one who is a referee counts as protected and
					// can only be the kept user.
					user.hasOBs_ = EsoUsersDBIO.hasObsBlocks(user.userID_);
					user.isRef_ = EsoUsersDBIO.isReferee(user.userID_);
					if(user.hasOBs_ || user.isRef_)
						numOBprotected++;
				}
				catch(SQLException se)
					{ errMsg("Database Error","A Database Error has occured.\nPlease inform your system administrator.",se); }

				uniqUsers_.addElement(user);
			}
		}

		numUniqUsers_ = uniqUsers_.size();
		// Two rows can still share one ID, leaving a single distinct user, which cannot be merged.
		if(numUniqUsers_ == 1)
			errMsg("Cannot Merge","Only 1 unique user selected\nPlease select 2 or more unique users to perform this operation",null);

		// One protected user is allowed and becomes the forced target; two or more cannot all be
		// kept, so the merge is refused with the reasons for each.
		if(numOBprotected > 1)															// more than one 'protected' user
		{
			StringBuffer sb = new StringBuffer();
			sb.append(numOBprotected + " of the selected users may not be deleted\n");
			for(int i = 0; i < numUniqUsers_; i++)
			{
				user = (Investigator)uniqUsers_.elementAt(i);
				if(user.hasOBs_)
					sb.append("User " + user.userID_ + " has Observing Blocks\n");
				if(user.isRef_)
						sb.append("User " + user.userID_ + " is a Referee\n");
			}
			sb.append("Please change selection");
			errMsg("Cannot Merge",sb.toString(),null);
		}
	}

/**
* Build and show the merge dialog: selected users, conflicting affiliations for each cycle and buttons
*/
	private void createConfirmScreen() throws ViewUsrException
	{
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		mainPanel.setLayout(new BorderLayout());

		// Order matters: createMainPanel fills userAffilsHT_ and preSelectedID_, both read by
		// createUAConflictPanel on the next line.
		mainPanel.add(createMainPanel(),BorderLayout.NORTH);
		mainPanel.add(createUAConflictPanel(),BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(),BorderLayout.SOUTH);

		// Escape clicks Cancel, which hides the dialog.
		mainPanel.registerKeyboardAction(
			new ActionListener()
				{ public void actionPerformed(ActionEvent e){ cancelButton_.doClick(200); } },
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JPanel.WHEN_IN_FOCUSED_WINDOW);

		dlg_ = new JDialog(dbWin_,false);
		dlg_.getContentPane().add(mainPanel);
		dlg_.pack();
		Dimension d = dlg_.getPreferredSize();
		// When the content is taller than the cap, the height is clipped and the width grows by 30
		// pixels.
		if(d.height > maxHt_) { d.height = maxHt_; d.width+=30; }
		dlg_.setSize(d);
		// Puts the dialog one third of the way into the free screen space on each axis.
		dlg_.setLocation((screen_.width-d.width)/3,(screen_.height-d.height)/3);
		dlg_.setTitle("Merge Users");
		// Enter triggers Merge.
		dlg_.getRootPane().setDefaultButton(okButton_);
		dlg_.setVisible(true);
	}

/**
* Returns panel of unique users selected.
*/
	private JPanel createMainPanel() throws ViewUsrException
	{
		// One ButtonGroup per column, so each column keeps a single choice but the columns can
		// differ, e.g. initials from one user and surname from another.
		ButtonGroup btnGroup[] = new ButtonGroup[numCols_];
		JPanel userPanel[] = new JPanel[numCols_];

		for(int c = 0; c < numCols_; c++)
		{
			btnGroup[c] = new ButtonGroup();
			userPanel[c] = new JPanel();
			userPanel[c].setLayout(new GridLayout(0,1));
			userPanel[c].setBorder(BorderFactory.createTitledBorder(
				new EtchedBorder(),columnTitles_[c]));
		}

		radioBtns_ = new JRadioButton[numUniqUsers_][numCols_];

		int r;
		int selRow = -1;
		preSelectedID_ = getLowestUserIdWithHighestPeriod();					// find (initial) 'merge to' user
		boolean setToProtectedValue = false;

		for(r = 0; r < numUniqUsers_; r++)
		{
			Investigator user = (Investigator)uniqUsers_.elementAt(r);

			// checkUserSelection allows at most one protected user, so this override happens at
			// most once and beats the computed default.
			if(user.hasOBs_ || user.isRef_)											// override pre-selected value
			{
				setToProtectedValue = true;
				selRow = r;
				preSelectedID_ = user.userID_;
			}
			if(!setToProtectedValue && (user.userID_ == preSelectedID_))
				selRow = r;

			radioBtns_[r][0] = new JRadioButton(user.userID_+"");
			radioBtns_[r][1] = new JRadioButton(user.initials_);
			radioBtns_[r][2] = new JRadioButton(user.surnameDL_);
			// Only the ID column has a listener; its action command is the button text, i.e. the
			// user ID.
			radioBtns_[r][0].addActionListener(
				new ActionListener()
					{public void actionPerformed(ActionEvent e){ userIdClick(Integer.parseInt(e.getActionCommand())); } }
				);
			for(int c = 0; c < numCols_; c++)
			{
				btnGroup[c].add(radioBtns_[r][c]);
				userPanel[c].add(radioBtns_[r][c]);
			}
		}

		JPanel userPanels = new JPanel();
		for(int c = 0; c < numCols_; c++)
		{
			// Preselects the same row in all three columns.
			radioBtns_[selRow][c].setSelected(true);
			userPanels.add(userPanel[c]);
		}

		// With a protected user, only that user's ID button stays enabled; initials and surname
		// can still be taken from other rows.
		if(setToProtectedValue) // enable only appropriate one
		{
			for(r = 0; r < numUniqUsers_; r++)
				radioBtns_[r][0].setEnabled(r == selRow);
		}

		return userPanels;
	}

/**
* Find the lowest user id with the highest period.
*/
	private int getLowestUserIdWithHighestPeriod() throws ViewUsrException
	{
		// The first affiliation always wins because highPeriod starts at -1; with no affiliations
		// at all the result stays Integer.MAX_VALUE.
		int result = Integer.MAX_VALUE, highPeriod = -1;

		for(int i = 0; i < numUniqUsers_; i++)
		{
			Investigator user = (Investigator)uniqUsers_.elementAt(i);

			Vector userAffils;
			try
			{
				userAffils = EsoUsersDBIO.getUserAffils(user.userID_);
				userAffilsHT_.put(user.userID_+"",userAffils);

				for(int a = 0; a < userAffils.size(); a++)
				{
					UserAffiliation affil = (UserAffiliation)userAffils.elementAt(a);
					// Higher period wins, and ties go to the lower ID: with users 7 and 10 both at
					// period 80, 7 wins; a user 12 at period 81 beats both.
					if((affil.period_ > highPeriod) || ((affil.period_ == highPeriod) && (affil.userID_ < result)))
					{
						result = affil.userID_;
						highPeriod = affil.period_;
					}
				}
			}
			catch(SQLException se)
				{ errMsg("Database Error","A Database Error has occured.\nPlease inform your system administrator.",se); }
		}
		return result;
	}

/**
* User ID is clicked. Select corresponding Initials and Surname in same row.
*/
	private void userIdClick(int intUserID)
	{
		int userID = intUserID;

		// Keeps initials and surname in step with the clicked ID row.
		for(int r = 0; r < numUniqUsers_; r++)
			if(Integer.parseInt(radioBtns_[r][0].getText()) == userID)
				for(int c = 1; c < numCols_; c++)
					radioBtns_[r][c].setSelected(true);

			// reselect corresponding affiliations
		String sIDpart = "[" + userID + "]";

		// Affiliation buttons end in "[id]". In cycles where this user has no button the earlier
		// choice stays, since a ButtonGroup ignores setSelected(false).
		for(Enumeration e = radioBtnUserAffilsHT_.keys(); e.hasMoreElements(); )
		{
			JRadioButton btn = (JRadioButton)e.nextElement();
			btn.setSelected(btn.getText().endsWith(sIDpart));
		}
	}

/**
* Find affiliations that conflict and create the user affiliations panel of conflicting users and affiliations for each cycle
*/
	private JScrollPane createUAConflictPanel() throws ViewUsrException
	{
		try
		{
			conflictsHT_ = new Hashtable();												// maps cycle -> userAffils
			findUserAffilConflicts();
			return createUApanel();
		}
		catch(SQLException se)
			{ errMsg("Database Error","A Database Error has occured.\nPlease inform your system administrator.",se); }
		// Reached only if errMsg returned; it always throws, so this is not hit in practice.
		return null;
	}

/**
* Accumulate conflicts. (cycle specific)
*/
	private void findUserAffilConflicts()
	{
		// Each pair of users is compared once (u2 > u1); with 3 users that is pairs (0,1), (0,2),
		// (1,2).
		for(int u1 = 0; u1 < numUniqUsers_-1; u1++)
		{
			Investigator user1 = (Investigator)uniqUsers_.elementAt(u1);
			Vector userAffils1 = (Vector)userAffilsHT_.get(user1.userID_+"");

			for(int u2 = u1+1; u2 < numUniqUsers_; u2++)
			{
				Investigator user2 = (Investigator)uniqUsers_.elementAt(u2);
				Vector userAffils2 = (Vector)userAffilsHT_.get(user2.userID_+"");

				for(int a1 = 0; a1 < userAffils1.size(); a1++)
				{
					UserAffiliation affil1 = (UserAffiliation)userAffils1.elementAt(a1);

					for(int a2 = 0; a2 < userAffils2.size(); a2++)
					{
						UserAffiliation affil2 = (UserAffiliation)userAffils2.elementAt(a2);
						// Two users with an affiliation in the same cycle clash. The break stops
						// at user2's first match for affil1, and later duplicates per user are
						// dropped by addToConflictVec.
						if(affil1.cycle_.equals(affil2.cycle_))						// we have conflict
						{
							Vector conflictsVec = (Vector)conflictsHT_.get(affil1.cycle_);
							if(conflictsVec == null)
							{
								conflictsVec = new Vector();
								conflictsHT_.put(affil1.cycle_,conflictsVec);
							}
							addToConflictVec(conflictsVec,affil1);	// add affil if not already present
							addToConflictVec(conflictsVec,affil2);
							break;
						}
					}
				}
			}
		}
	}

	private JScrollPane createUApanel() throws SQLException
	{
		JPanel uaPanel = new JPanel();
		JScrollPane jscrPane = new JScrollPane(uaPanel);

		uaPanel.setLayout(new BoxLayout(uaPanel,BoxLayout.Y_AXIS));
		// Only cycles that appear in getCycles and have a clash get a panel.
		cycles_ = EsoUsersDBIO.getCycles();
		for(int c = 0; c < cycles_.length; c++)
		{
			Vector conflictsVec = (Vector)conflictsHT_.get(cycles_[c]);
			if(conflictsVec == null)
				continue;
			ButtonGroup btnGp = new ButtonGroup();

			JPanel cyclePanel = new JPanel();
			cyclePanel.setLayout(new GridLayout(0,1));
			cyclePanel.setBorder(BorderFactory.createTitledBorder(
				new EtchedBorder(),"Cycle "+cycles_[c]));

			for(int i = 0; i < conflictsVec.size(); i++)
			{
				UserAffiliation theAffil = (UserAffiliation)conflictsVec.elementAt(i);
				// The trailing "[userID]" is the suffix userIdClick matches.
				String str = theAffil.affiliation_ + " (" + theAffil.country_ + ") [" + theAffil.userID_ + "]";
				JRadioButton btn = new JRadioButton(str);
				radioBtnUserAffilsHT_.put(btn,theAffil);
				// Starts each cycle on the preselected user's affiliation; cycles where that user
				// has none start with nothing selected.
				btn.setSelected(theAffil.userID_ == preSelectedID_);	// select one with preselected ID
				btnGp.add(btn);
				cyclePanel.add(btn);
			}
			uaPanel.add(cyclePanel);
		}
		return jscrPane;
	}

/**
* Add affiliation to vector if not already included
* ('conflictsVec' is cycle specific)
*
* @param	vec			the vector to add to
* @param	theAffil	affiliation to add
*/
	private void addToConflictVec(Vector vec, UserAffiliation theAffil)
	{
		// Deduplicates by user ID only, so the first affiliation added for a user in a cycle is
		// the one kept.
		for(int i = 0; i < vec.size(); i++)
			if(((UserAffiliation)vec.elementAt(i)).userID_ == theAffil.userID_)
				return;
		vec.addElement(theAffil);
	}

/**
* Returns panel of buttons; Merge; Text View; Cancel.
*/
	private JPanel createButtonPanel()
	{
		okButton_ = new JButton();
		okButton_.setText("Merge");
		// Wait cursor shown only while okButtonClick runs on the event thread.
		okButton_.addActionListener(
			new ActionListener()
				{ public void actionPerformed(ActionEvent e)
					{ dlg_.setCursor(Cursor.getPredefinedCursor(
						Cursor.WAIT_CURSOR)); okButtonClick(); dlg_.setCursor(
						Cursor.getPredefinedCursor(Cursor. DEFAULT_CURSOR)); }
				}
				);

		JButton textBtn = new JButton();
		textBtn.setText("Text View");
		textBtn.addActionListener(
			new ActionListener()
				{ public void actionPerformed(ActionEvent e){ showTextView(); } }
				);
		cancelButton_ = new JButton();
		cancelButton_.setText("Cancel");
		cancelButton_.addActionListener(
			new ActionListener()
				{ public void actionPerformed(ActionEvent e){ dlg_.setVisible(false); } }
				);

		JPanel panel = new JPanel();
		panel.add(okButton_);
		panel.add(textBtn);
		panel.add(cancelButton_);
		return panel;
	}

/**
* Action to perform on Merge Users
*/
	private void okButtonClick()
	{
		Investigator selectedUser = new Investigator();
		// Exactly one ID button is selected because they share a ButtonGroup, so the other n-1 IDs
		// fill this array.
		int otherIDs[] = new int[numUniqUsers_-1];
		int r,c,otherCtr = 0;

		for(r = 0; r < numUniqUsers_; r++)
		{
			JRadioButton btn = radioBtns_[r][colUserID_];
			int userID = Integer.parseInt(btn.getText());
			if(btn.isSelected())
				selectedUser.userID_ = userID;
			else
				otherIDs[otherCtr++] = userID;

			btn = radioBtns_[r][colInitials_];
			if(btn.isSelected())
				selectedUser.initials_ = btn.getText();
			btn = radioBtns_[r][colSurname_];
			if(btn.isSelected())
				selectedUser.surnameDL_ = btn.getText();
		}

		// Starts with every clashing cycle and removes each cycle that has a selected button;
		// anything left lacks a choice.
		Vector cyclesVec = new Vector();
		for(Enumeration e = conflictsHT_.keys(); e.hasMoreElements(); )
			cyclesVec.addElement(e.nextElement());

		Vector unselected = new Vector();
		for(Enumeration e = radioBtnUserAffilsHT_.keys(); e.hasMoreElements(); )
		{
			JRadioButton btn = (JRadioButton)e.nextElement();
			UserAffiliation ua = (UserAffiliation)radioBtnUserAffilsHT_.get(btn);
			if(btn.isSelected())
				cyclesVec.remove(ua.cycle_);
			else
				unselected.addElement(ua);
		}
		if(cyclesVec.size() > 0)
		{
			String msg = "Affiliations were not selected for the following cycles:\n";
			// Cycles are Strings, so the sort is lexical.
			Collections.sort(cyclesVec);
			msg += cyclesVec.elementAt(0);
			for(c = 1; c < cyclesVec.size(); c++)
				msg += ", " + cyclesVec.elementAt(c);
			JOptionPane.showMessageDialog(dlg_,msg,"Incomplete Selection",JOptionPane.ERROR_MESSAGE);
			return;
		}

		int userSelection = JOptionPane.showConfirmDialog(dlg_,
			"This operation will make several changes to the database.\nAre you sure you wish to merge these users?",
			"Confirmation Dialog",
		JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if(userSelection != JOptionPane.YES_OPTION)
			return;

		try
		{
			// Affiliations not chosen are passed along with the kept user and the IDs merged into
			// it.
			StringBuffer change = EsoUsersDBIO.mergeUsers(selectedUser,otherIDs,unselected);
			ViewUsrLog.addToLog("Merged Users" + lsep_ + lsep_ + change);
		}
		catch(SQLException se)
			{
				// errMsg shows the dialog and throws; the throw is swallowed and the dialog stays
				// open for another try.
				try
					{ errMsg("Database Error","Failed to merge users.\nA Database Error has occured.\nPlease inform your system administrator.",se); }
				catch(ViewUsrException ve) {}
				return;
			}
		catch(ViewUsrException ve)
			{
				// The database update has already happened, so flow continues to the success
				// prompt after this warning.
				JOptionPane.showMessageDialog(dlg_,"The database was updated successfully but\n" +
							"the application was unable to append details\n" +
							"of the database changes to the log file.\n" +
							"This may be important if it is necessary\n" +
							"to manually undo these changes",
							"Failed to Append Log File",JOptionPane.WARNING_MESSAGE);
			}

		userSelection = JOptionPane.showConfirmDialog(dlg_,
			"The users were successfully merged in the database.\n" +
			"Would you like to update the display?", "Merge Successful",
			JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

		if(userSelection == JOptionPane.YES_OPTION)
			view_.sqlStartAction(null);
		// The dialog closes only after a successful database merge.
		dlg_.setVisible(false);
	}

/**
* Display merge info in a text window
*/
	private void showTextView()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\nMerge Users\n\n    Eso Users\n\n");

		for(int i = 0; i < numUniqUsers_; i++)
		{
			Investigator user = (Investigator)uniqUsers_.elementAt(i);
			// Pads with spaces, then cuts to a fixed width: ID 1234 becomes "1234     " (9
			// characters) and initials are cut to 5; longer values are truncated.
			sb.append("        " + (user.userID_ + "            ").substring(0,9) +
									(user.initials_ + "            ").substring(0,5) +
									" " + user.surnameDL_ + "\n");
		}

		Vector cyclesVec = new Vector();
		for(Enumeration e = conflictsHT_.keys(); e.hasMoreElements(); )
				cyclesVec.addElement(e.nextElement());
		Collections.sort(cyclesVec);

		sb.append("\n\n    User Affiliations\n");
		// Walks the sorted cycles backwards, so they are listed in descending lexical order.
		for(int c = cyclesVec.size()-1; c >= 0; c--)
		{
			String theCycle = (String)cyclesVec.elementAt(c);
			Vector conflictsVec = (Vector)conflictsHT_.get(theCycle);
			sb.append("\n        Cycle " + theCycle + "\n");
			for(int i = 0; i < conflictsVec.size(); i++)
			{
				UserAffiliation theAffil = (UserAffiliation)conflictsVec.elementAt(i);
				sb.append("            " + theAffil.affiliation_ + " (" +
						theAffil.country_ + ") [" + theAffil.userID_ + "]\n");
			}
		}

		TextDisplayWidget txtD = new TextDisplayWidget("Merge Users - Text View",true,false,true);
		txtD.setCurrentPathAsLast();
		txtD.setTextArea(sb.toString());
		txtD.setSize(new Dimension(600,400));
		txtD.setLocation(100,100);
		txtD.setVisible(true);
	}

/**
* Error message handler
*
* @param	title		dialog title
* @param	msg_		message
* @param	e_			exception; null if none
*/
	private void errMsg(String title, String msg_, Exception e_) throws ViewUsrException
	{
// Logs before showing the modal dialog, so the log entry exists even while the dialog is open.
stdlog_.error("error: ", e_);
stdlog_.error(msg_);

		JOptionPane.showMessageDialog(dbWin_,msg_,title,JOptionPane.ERROR_MESSAGE);
		// Always thrown; callers rely on it to stop their own processing.
		throw new ViewUsrException(msg_);
	}
}
