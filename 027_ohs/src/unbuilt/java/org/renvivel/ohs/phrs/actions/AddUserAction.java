package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RandomStringGenerator;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Affiliation;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Action called when the Add User button is pressed.
 */
public class AddUserAction extends ActionSuperclass {

    /**
     * The logger to use in this class
     */
    private static Logger stdlog_ = Logger.getLogger(AddUserAction.class);
    /**
     * frame container for Gui
     */
    private JFrame parentFrame_;
    /**
     * User Id
     */
    private JTextField id_;
    /**
     * User item name
     */
    private JTextField itemName_;
    /**
     * User surname
     */
    private JTextField surname_;
    /**
     * User surnameDl
     */
    private JTextField surnameDl_;
    /**
     * User password
     */
    private JTextField password_;
    /**
     * User ignored
     */
    private JCheckBox ignored_;
    /**
     * Affiliations of the user
     */
    private JTable affTable_;
    /**
     * Referees of the user
     */
    private JTable refTable_;
    
    /**
     * the title
     */
    private String title_;
    
    /**
     * new User object
     */
    protected EsoUser user_;
    /**
     * Affiliation table model
     */
    private MySimpleTableModel affDataModel_;
    /**
     * Referee table model
     */
    private MySimpleTableModel refDataModel_;
    /**
     * Affiliation vector of all user affiliations
     */
    private Vector affiliationList_;
    /**
     * Referees vector of all user referees
     */
    private Vector refereeList_;

    /**
     * constructor of the action
     * @param parent frame container for Gui
     * @param title title of the action
     */
    public AddUserAction(JFrame parent, String title) {
        super(parent, title);
        this.parentFrame_ = parent;
        this.title_ = title;
    }

    /**
     * Implementation for the actionPerformed method required by the ActionSuperclass
     * This is a concrete implementation of that method.  It is a method called
     * by the action listener.  It calls the relevant methods.
     * @param evt the <code>ActionEvent</code>
     */
    public void actionPerformedImpl(ActionEvent evt) {
        // Both lists are rebuilt on every invocation so rows left from an earlier dialog never
        // leak into this user; newUserPanel refills them from the user it is given.
        affiliationList_ = new Vector();
        refereeList_ = new Vector();
        try {
            // getUser either returns a user with a fresh id or throws; the null check only guards
            // subclasses that override it to return null.
            user_ = getUser();
            if (user_ != null) {
                // Nothing is written unless the dialog was confirmed, so cancelling leaves the
                // database untouched.
                if (getUserDataViaDialog()) {
                    // Update the database.
                    saveUserData();
                }
            }
        } catch (ObjectIOException e) {
            stdlog_.error("ObjectIOException", e);
        } catch (ObjectNotFoundException e) {
            stdlog_.error("ObjectNotFoundException", e);
        }
    }

    /**
     * This method takes the new user and, if there is at least one
     * affiliation, stores it; otherwise shows a warning message.
     * Then deletes all referees associated to the new user id and writes
     * the new referee data.
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     */
    protected void saveUserData() throws ObjectIOException, ObjectNotFoundException {
        // A user with no affiliation is never written; in that case the referee rows are not
        // touched either and only a message is shown.
        if (affiliationList_.size() != 0) {
            Affiliation[] affArray = new Affiliation[affiliationList_.size()];
            affiliationList_.copyInto(affArray);
            user_.setAffiliationArray(affArray);
            // The user row is written before the referees, so the referees written below refer to
            // an id that already exists.
            writeUserToDB();
            // Remove any referee currently in the db that is associated with the new user.
            OpcReferee[] nullRef = getRefereesfromUserId(Config.getCfg().uniqueToTableId(user_.getId()));
            for (int i=0; i<nullRef.length; i++) {
                org.renvivel.ohs.dbase.phase1.OpcDbaseMgr.getInstance().deleteObj(nullRef[i], OpcReferee.class);
            }
            stdlog_.debug("refList to add length : " + refereeList_.size());
            //Now, I take the values stored before.
            for (int i=0; i < refereeList_.size(); i ++) {
                OpcReferee newRef = (OpcReferee) refereeList_.elementAt(i);
                org.renvivel.ohs.dbase.phase1.OpcDbaseMgr.getInstance().writeObj(newRef, OpcReferee.class);
            }
        } else {
            JOptionPane.showMessageDialog(parentFrame_, 
                        "User not Inserted:\n A valid user must contain at"
                        + " least one affiliation.");
        }
    }

    /**
     * Method to write a user to the database
     * Overwrites the user's old data
     * @throws ObjectNotFoundException
     * @throws ObjectIOException
     */
    protected void writeUserToDB() throws ObjectNotFoundException,
                                ObjectIOException {
        org.renvivel.ohs.dbase.phase1.OpcDbaseMgr.getInstance().writeObj(user_, EsoUser.class);
    }
    /**
     * Method to get a new user, it finds the first available Id that is not
     * associated to any user, based on the existing users.
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     * @return the new user
     */
    protected EsoUser getUser() throws ObjectIOException,
                        ObjectNotFoundException {
        int[] intArray;
        int startPoint = 100;
        int incrementBy = 500;
        int endPoint;
        int newUserId = -1;
        int lastId = -1;

        // The search walks the id space in windows of 500 starting at 100: first 100..600, then
        // 600..1100, and so on.
        endPoint = startPoint + incrementBy;
        /* start to search at id 100 */

        intArray =  org.renvivel.ohs.persistence.DBdataHelper.getInstance().readIntArray(
                        Phase1SelectStmt.selUsersIds(
                        startPoint,endPoint));
        
        // The loop stops at the first window that has a gap or that returns no ids. If the first
        // window is already empty, the start of the window is used; otherwise the id after the
        // last one seen is used.
        while ((intArray.length > 0) && (newUserId < 0)) {

            for (int i = 0; i < intArray.length; i++) {
                // Ids are taken as sorted and distinct, so in a gapless run element i equals first
                // + i. Example: 100,101,103 breaks at i=2 and yields 102. A gap before the first
                // returned id, such as a window starting at 105, is not seen.
                if (intArray[i] != intArray[0] + i)  {
                    newUserId = intArray[0] + i;
                    /* exit with the first unused Id */
                    break;
                }
            }
            // A window with no gap moves the start on by a full 500. If the previous window
            // returned fewer ids than its width, the ids between its last value and the new start
            // are skipped.
            if (newUserId < 0) {
                /* move the search range forward */
                lastId = intArray[intArray.length - 1];
                startPoint += incrementBy;
                endPoint = startPoint + incrementBy;
                intArray =  org.renvivel.ohs.persistence.DBdataHelper.getInstance().readIntArray(
                            Phase1SelectStmt.selUsersIds(
                            startPoint,endPoint));
            }
        }
                        
        if (newUserId < 0) {
            newUserId = (lastId < 0) ? startPoint : lastId + 1;
        }
        // This checks again that the chosen id is unused. It does not reserve the id, so two
        // concurrent additions can still pick the same one.
        intArray =  org.renvivel.ohs.persistence.DBdataHelper.getInstance().readIntArray(
                Phase1SelectStmt.selUser(newUserId));
        if (intArray.length > 0) {
            
            JOptionPane.showMessageDialog(parentFrame_, 
                "User found. It should be new.");
            stdlog_.error("Select should return 0 rows: "
                    +Phase1SelectStmt.selUser(newUserId));
            stdlog_.error("The user "+intArray[0]+" shouldn't be present ");            
            throw new ObjectIOException("The user "+intArray[0]+" shouldn't be "+
                                    "present ");
        }

        EsoUser usr = new EsoUser();
        // The table-level id is turned into the unique id form; the reverse conversion is done
        // whenever the table id is needed for display or queries.
        usr.setId(Config.getCfg().tableToUniqueId(newUserId, EsoUser.class));
        return usr;
    }

    /**
     * Method to set the user information in a Dialog, in order to set new or
     * other data for the user.
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     * @return false if choose cancel in the input user dialog
     */
    protected boolean getUserDataViaDialog()  throws ObjectIOException,
                        ObjectNotFoundException {

        JPanel mainPanel;

        int userChoice;

        // newUserPanel creates the field widgets that are read below, so it must run before any of
        // them is used.
        mainPanel = newUserPanel(user_);

        SimpleInputDialog inputDialog = new SimpleInputDialog(
                                            parentFrame_, title_,
                   "New User : ", null, new Component[] {mainPanel});

        inputDialog.show();
        /* Get the requested choice from the dialog */
        userChoice = inputDialog.getUserChoice();

        /* Cancel was chosen, so do nothing */
        if (userChoice != 0) return false;

        user_.setItemName(itemName_.getText());
        user_.setSurname(surname_.getText());
        user_.setSurnameDL(surnameDl_.getText());
        // For a new user the password already holds the generated value put in newUserPanel, so
        // the warning shows only when the user edited that field.
        if (!password_.getText().equals(user_.getPassword())) {
            JOptionPane.showMessageDialog(parentFrame_,
                "WARNING you changed the user password.\n Old password:"+
                user_.getPassword()+"\n New password:"+password_.getText());
        }
        user_.setPassword(password_.getText());
        user_.setIgnored(((ignored_.isSelected()? true: false)));
        return true;
    }

    /**
     * Method to write the user dialog with the new user information,
     * and tables for affiliations and Referee.
     * @param user the current user
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     * @return the panel for the New User
     */
    protected JPanel newUserPanel(EsoUser user) throws ObjectIOException,
                                 ObjectNotFoundException {

        // The panel works with the table-level id; the referee query and the affiliation and
        // referee sub-actions all receive this form.
        long userId = Config.getCfg().uniqueToTableId(user.getId());
        id_ = new JTextField();
        id_.setText(String.valueOf(userId));
        id_.setEditable(false);
        itemName_ = new JTextField();
        itemName_.setText(user.getItemName());
        surname_ = new JTextField();
        surname_.setText(user.getSurname());
        surnameDl_ = new JTextField();
        surnameDl_.setText(user.getSurnameDL());
        password_ = new JTextField();
        // An empty or missing password is replaced by a generated one before it is shown, so the
        // field is never blank at first display.
        if (user.getPassword() == null || user.getPassword().length() == 0) 
            user.setPassword(new RandomStringGenerator().getPass());
        password_.setText(user.getPassword());
        ignored_ = new  JCheckBox();
        ignored_.setSelected(user.getIgnored());



        /* panel with the user fields */
        JPanel mainPanel = new JPanel();
        // Zero rows with two columns makes the label and field pairs below fill as many rows as
        // needed.
        mainPanel.setLayout(new GridLayout(0,2));
        mainPanel.add(new JLabel("ID"));
        mainPanel.add(id_);
        mainPanel.add(new JLabel("Item name"));
        mainPanel.add(itemName_);
        mainPanel.add(new JLabel("Surname"));
        mainPanel.add(surname_);
        mainPanel.add(new JLabel("SurnameDl"));
        mainPanel.add(surnameDl_);
        mainPanel.add(new JLabel("Password"));
        mainPanel.add(password_);
        mainPanel.add(new JLabel("Ignored"));
        mainPanel.add(ignored_);


        
        // The padding spaces widen the header, and createTable sizes each column's minimum width
        // from its header text, which keeps Institution readable.
        String[] columnNames = {"Cycle", "Country",
                "                                        Institution                                        "}; 
        Affiliation[] Aff = user.getAffiliationArray();

        Object[][] Aff_data;
        Aff_data = new Object[Aff.length][];
        for (int i=0; i<Aff.length; i++) {
            Object[] row = {Aff[i].getCycleLabel(), Aff[i].getCountryCode(),
                            Aff[i].getInstitution()};
            Aff_data[i] = row;
            // Each row added to the table is mirrored in affiliationList_; the edit and delete
            // handlers keep the two in step by matching on the cycle label.
            affiliationList_.addElement(Aff[i]);
        }

        JButton addAffButton = new JButton("Add");
        JButton editAffButton = new JButton("Edit");
        JButton deleteAffButton = new JButton("Delete");
	// Edit and Delete start disabled and are enabled only while a row is selected; Add is always
	// available.
	affTable_ = createTable(columnNames, Aff_data, new JButton[]
	    {editAffButton, deleteAffButton});
        affDataModel_ = (MySimpleTableModel)affTable_.getModel();
        JScrollPane affiliationPane = new JScrollPane(affTable_);
        JPanel aPanel = new JPanel();
        aPanel.add(addAffButton);
        aPanel.add(editAffButton);
        aPanel.add(deleteAffButton);
        addAffButton.addActionListener(new AddAffiliationAction(
                                parentFrame_, "Referee", userId, this));
        editAffButton.addActionListener(new EditAffiliationAction(
                                parentFrame_, "Referee", userId, this));
        deleteAffButton.addActionListener(new ActionDelAffilListener());
        JPanel affiliationPanel = new JPanel();
        Border etchedBorder = new EtchedBorder();
        affiliationPanel.setBorder(etchedBorder);
        affiliationPanel.setLayout(new BoxLayout(affiliationPanel, BoxLayout.Y_AXIS));
        affiliationPanel.add(new JLabel("Affiliations"));
        affiliationPanel.add(affiliationPane);
        affiliationPanel.add(aPanel);


        // The padded Email header widens that column the same way the Institution header does
        // above.
        String[] columnNamesRef = {"Cycle", "Panel", "OpcSubpanel",  "Chair",
        "Opc member", "Acronym","                              Email                              "};
        //get the referees in the referee table.
        OpcReferee[] referees = getRefereesfromUserId(userId);
        //now the table
        Object[][] Ref_data;
        Ref_data = new Object[referees.length][];
        for (int i=0; i<referees.length; i++) {
            String  cycle = referees[i].getCycleLabel();
            Object[] row = {cycle, referees[i].getPanel(),
                            new Integer(referees[i].getOpcSubpanel()),
                            new Boolean(referees[i].getChair()),
                            new Boolean(referees[i].getOpcMember()),
                            referees[i].getRefereeAcronym(),
                            referees[i].getEmail()};
            Ref_data[i] = row;
            // Referees read from storage also go into refereeList_, because saveUserData deletes
            // every stored referee for the id and writes back only this list.
            refereeList_.addElement(referees[i]);
        }

        JButton moveRefButton = new JButton("Move Referee");
        JButton addRefButton = new JButton("Add Referee");
        JButton editRefButton = new JButton("Edit Referee");
        JButton deleteRefButton = new JButton("Delete Referee");

        refTable_ = createTable(columnNamesRef, Ref_data, new JButton[]
        {editRefButton, deleteRefButton});
        refDataModel_ = (MySimpleTableModel)refTable_.getModel();
        moveRefButton.addActionListener(new MoveRefereeAction(
                                 parentFrame_, "Referee", userId, this));
        addRefButton.addActionListener(new AddRefereeAction(
                                 parentFrame_, "Add", userId, this));
        editRefButton.addActionListener(new EditRefereeAction(
                                 parentFrame_, "Edit", userId, this));
        deleteRefButton.addActionListener(new ActionDelRefereeListener());
        JPanel rPanel = new JPanel();
        rPanel.add(moveRefButton);
        rPanel.add(addRefButton);
        rPanel.add(editRefButton);
        rPanel.add(deleteRefButton);
        JPanel refereePanel = new JPanel();
        Border etchedBorder2 = new EtchedBorder();
        refereePanel.setBorder(etchedBorder2);
        refereePanel.setLayout(new BoxLayout(refereePanel, BoxLayout.Y_AXIS));
        refereePanel.add(new JLabel("Referee"));
        JScrollPane refereePane = new JScrollPane(refTable_);
        refereePanel.add(refereePane);
        refereePanel.add(rPanel);


        
        // These fillers put a fixed 7-pixel gap between the stacked panels.
        Dimension helpWin = new Dimension(7, 7);
        Box.Filler vSpace25 = new Box.Filler(helpWin, helpWin, helpWin);
        Box.Filler value1 = new Box.Filler(helpWin, helpWin, helpWin);
        Box.Filler value2 = new Box.Filler(helpWin, helpWin, helpWin);

        JPanel helpPanel =  new JPanel();
        helpPanel.setLayout(new BoxLayout(helpPanel, BoxLayout.Y_AXIS));
        helpPanel.add(mainPanel);
        helpPanel.add(vSpace25);
        helpPanel.add(affiliationPanel);
        helpPanel.add(value1);
        helpPanel.add(refereePanel);
        helpPanel.add(value2);

        return helpPanel;


    }
    /**
     * Method to write a table object with the columns names and the data 
     *          associated. 
     * It creates a TabelModel does some configuration and adds a listener.
     * @param columnNames the names of the columns
     * @param dataValues the information of the columns
     * @param controlBtns buttons enabled only while a row is selected
     * @return the Jtabel with the params
     */
    protected JTable createTable(String[] columnNames, 
                            Object[][] dataValues, final JButton[] controlBtns) {

        // The model is built with zero rows and then given its data; editing is turned off, so
        // cells change only through the add, edit and delete actions.
        MySimpleTableModel tableModel = new MySimpleTableModel(this, columnNames, 0, false);
        tableModel.setDataVector(dataValues,columnNames);
        
        JTable table = new JTable();

        table.setModel(tableModel);        
        // Columns are not rebuilt from the model after this point, so the widths set below stay
        // when rows change.
        table.setAutoCreateColumnsFromModel(false);               
        table.getTableHeader().setUpdateTableInRealTime(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setPreferredScrollableViewportSize(new Dimension(500,100));

        /* set max and starting column widths */        
        for (int k = 1; k <= columnNames.length; k++) {
            TableColumn tc = table.getColumnModel().getColumn(k-1);
            int spaceWidth = 10;
            
            // Each header is rendered once to measure it; its preferred width plus 10 pixels
            // becomes the column's minimum and preferred width.
            Object hCompName = table.getTableHeader().getDefaultRenderer().
                    getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, k-1);
            int colWidth = ((Component)hCompName).getPreferredSize().width;                      
            colWidth += spaceWidth;
            /* set minimum to something readable */
            tc.setMinWidth(colWidth);
            tc.setPreferredWidth(colWidth);
        }
        

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Set-up listener to know which row is selected
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are ignored; only the final selection state
                // changes the buttons.
                if (e.getValueIsAdjusting()) return;
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    setButtons(false);
                } else {
                    setButtons(true);
                }
            }

            private void setButtons(boolean state) {
                for (int i=0; i<controlBtns.length; i++) {
                    controlBtns[i].setEnabled(state);
                }
            }
        });

        // Nothing is selected at first, so the controls start disabled.
        for (int i=0; i<controlBtns.length; i++) {
            controlBtns[i].setEnabled(false);
        }

        return table;
    }
/* reads the referees stored for the given user id */
    protected OpcReferee[] getRefereesfromUserId(long userId) 
                                throws ObjectIOException, ObjectNotFoundException {
        org.renvivel.ohs.dfs.StorableObject[] tempObj = 
          org.renvivel.ohs.dbase.phase1.OpcDbaseMgr.getInstance().getObj(
                    null, Phase1SelectStmt.wcReferees(userId), OpcReferee.class);
        
        OpcReferee[] referees = new OpcReferee[tempObj.length];
        for (int i=0; i<tempObj.length; i++) referees[i] = (OpcReferee) tempObj[i];
        return referees;
    }

    /* updates the JTable with the chosen Referee data  */
    public boolean updateRefData(OpcReferee newRef) 
                        throws ObjectIOException, ObjectNotFoundException {
        if (newRef == null) {
            // Can't add a nonexistant referee.
            return true;
        }
        
        Object[] row = {newRef.getCycleLabel(), newRef.getPanel(),
                            new Integer(newRef.getOpcSubpanel()),
                            new Boolean(newRef.getChair()),
                            new Boolean(newRef.getOpcMember()),
                            newRef.getRefereeAcronym(),
                            newRef.getEmail()};
        
        // Find out if this record already exists or not.  If
        // it does exist don't add it here.
        boolean result = true;
        
        // A referee for a cycle that is already listed is rejected, so the table and list hold at
        // most one referee per cycle.
        int numRows = refDataModel_.getRowCount();
        for (int i=0; i<numRows; i++) {
            String compValue = (String)refDataModel_.getValueAt(i, 
                                                                "Cycle");
            // Calling equals on the new value means a referee with a null cycle label throws here,
            // unless the table is empty.
            if (newRef.getCycleLabel().equals(compValue)) {
                stdlog_.debug("Referee already stored with Cycle: " + 
                              "\"" + newRef.getCycleLabel() + "\"" + 
                              compValue + " acronym: " + 
                              newRef.getRefereeAcronym());
                result = false;
                break;
            } 
        }
        
        if (result) {
            // If it's not a duplicate add it to the table and the storage vector.
            refDataModel_.addRow(row);
            // The row is appended to both the model and the list so that saveUserData writes it
            // later; nothing is stored until the save.
            refereeList_.addElement(newRef);
        } else {
            JOptionPane.showMessageDialog(parentFrame_, 
                "Referee for this cycle already stored");            
        }
        
        return result;
    }   
    
    /**
     * Attempts to edit the given refereedata.  If the given referee was not
     * already in the list then return false
     */
    public boolean editRefData(OpcReferee ref) throws ObjectIOException, ObjectNotFoundException {
        if (ref == null) {
            // Can't edit a nonexistant referee.
            return true;
        }        
        
        // Replace the row of the same cycle, if there is one.
        boolean result = false;
        
        Object[] row = {ref.getCycleLabel(), ref.getPanel(),
                            new Integer(ref.getOpcSubpanel()),
                            new Boolean(ref.getChair()),
                            new Boolean(ref.getOpcMember()),
                            ref.getRefereeAcronym(),
                            ref.getEmail()};
        
        int numRows = refDataModel_.getRowCount();
        for (int i=0; i<numRows; i++) {
            String compValue = (String)refDataModel_.getValueAt(i, 
                                                                "Cycle");
            // The row for the cycle is removed and appended again, so an edited row moves to the
            // end of the table.
            if (ref.getCycleLabel().equals(compValue)) {
                // Remove the old row
                refDataModel_.removeRow(i);
                // Add the modified row
                refDataModel_.addRow(row);
                result = true;
                break;
            } 
        }
	
	// Update the referee vector
    	for (int i=0; i<refereeList_.size(); i++) {
	    // Matching entries in the list are changed in place, field by field, so the stored referee
	    // object keeps its id and any fields not copied here.
	    OpcReferee refAtIndex 
		= (OpcReferee)refereeList_.elementAt(i);
	    if (refAtIndex.getCycleLabel().equals(ref.getCycleLabel())) {
	    	refAtIndex.setOpcSubpanel(ref.getOpcSubpanel());
		refAtIndex.setPanel(ref.getPanel());
		refAtIndex.setEmail(ref.getEmail());
		refAtIndex.setRefereeAcronym(ref.getRefereeAcronym());
		refAtIndex.setChair(ref.getChair());
		refAtIndex.setOpcMember(ref.getOpcMember());
		
	    }
	}
	
	// Repaint the table.
	refTable_.repaint();
        // Returns true only when a table row matched; the list is updated in either case.
        return result;
    }

    /**
     * Attempts to edit the given affiliation.  If the given affiliation was not
     * already in the table then return false.
     */
    public boolean editAffData(Affiliation newAff) throws ObjectIOException, ObjectNotFoundException {
        if (newAff == null) {
            // Can't edit a nonexistant affiliation.
            return true;
        }
        
        // Replace the row of the same cycle, if there is one.
        boolean result = false;
        
        Object[] row = {newAff.getCycleLabel(), newAff.getCountryCode(),
                            newAff.getInstitution()};
        
        // First update the table model.
        int numRows = affDataModel_.getRowCount();
        for (int i=0; i<numRows; i++) {
            String compValue = (String)affDataModel_.getValueAt(i, 
                                                                "Cycle");

            // The row is replaced and moves to the end of the table, as in editRefData.
            if (newAff.getCycleLabel().equals(compValue)) {
                // Remove the old row
                affDataModel_.removeRow(i);
                // Add the modified row
                affDataModel_.addRow(row);
                result = true;
                break;
            } 
        }
    
        // Now update the vector.
        for (int i=0; i<affiliationList_.size(); i++) {
            Affiliation affAtIndex 
                = (Affiliation)affiliationList_.elementAt(i);
            // Only country, institution and accessed letter are copied onto the stored
            // affiliation; the cycle is the key and is not changed.
            if (affAtIndex.getCycleLabel().equals(
                                        newAff.getCycleLabel())) {
                affAtIndex.setCountryCode(newAff.getCountryCode());
                affAtIndex.setInstitution(newAff.getInstitution());
                affAtIndex.setAccessedLetter(newAff.getAccessedLetter());
            }
        }

        affTable_.repaint();
        return result;
    }   
    
    /**
     * Attempts to update the table for the affiliations now
     * @param newAff the new Affiliation
     */
    public boolean updateAffData(Affiliation newAff) throws ObjectIOException, ObjectNotFoundException {
        if (newAff == null) {
            // Can't add a nonexistant affiliation.
            return true;
        }
        
        // Find out if this record already exists or not.  If
        // it does exist don't add it here.
        boolean result = true;
        
        Object[] row = {newAff.getCycleLabel(), newAff.getCountryCode(),
                            newAff.getInstitution()};
        
        int numRows = affDataModel_.getRowCount();
        for (int i=0; i<numRows; i++) {
            String compValue = (String)affDataModel_.getValueAt(i, 
                                                                "Cycle");

            // At most one affiliation per cycle is allowed; a duplicate is refused with a message
            // and false is returned.
            if (newAff.getCycleLabel().equals(compValue)) {
                result = false;
                break;
            } 
        }
        
        if (result) {
            // If it's not a duplicate add it to the table and vector
            affDataModel_.addRow(row);
            affiliationList_.addElement(newAff);
        } else {
            JOptionPane.showMessageDialog(parentFrame_, 
                "Affiliation for this cycle is already stored");            
        }
        
        return result;
    }
    /**
     * returns the selected referee in the table
     */
    public OpcReferee getSelectedReferee() {
        // If the loop finds no match, the last element of the list is returned rather than null;
        // with no selection, null is returned.
        OpcReferee ref = null;
        int selectedRow = refTable_.getSelectedRow();
        if (selectedRow >= 0) {
            String cycleCode = (String)refDataModel_.getValueAt(selectedRow, "Cycle");
            for (int i=0; i<refereeList_.size(); i++) {
                ref = (OpcReferee)refereeList_.elementAt(i);
                if (ref.getCycleLabel().equals(cycleCode)) {
                    break;
                }
            }
        }

        return ref;
    }
    /**
     * forget the selected referee in order to remove it from the database
     * @param newRef the Referee which is going to be deleted in the database
     */
    public void forgetReferee(OpcReferee newRef) {
        // Removing inside the forward loop shifts later elements down, so an element right after a
        // removed one is not checked.
        String newRefCycle = newRef.getCycleLabel();
        for (int i=0; i<refereeList_.size(); i++) {
            OpcReferee refAtIndex = (OpcReferee) refereeList_.elementAt(i);
            if (refAtIndex.getCycleLabel().equals(newRefCycle)) {
                refereeList_.removeElementAt(i);
            }
        }
        // remove the entry and update table.
        int numRows = refDataModel_.getRowCount();
        for (int i=0; i<numRows; i++) {
            String compValue = (String)refDataModel_.getValueAt(i, 
                                                                "Cycle");
            // Only the first table row with this cycle is removed; the add path keeps cycles
            // unique.
            if (newRef.getCycleLabel().equals(compValue)) {
                // Remove the old row
                refDataModel_.removeRow(i);
                break;
            } 
        }
    }

    /**
     * Obtains the selected affiliation from the table.
     */
    public Affiliation getSelectedAffiliation() {
        // As in getSelectedReferee, when nothing matches the last affiliation in the list is
        // returned.
        Affiliation affiliation = null;
        int selectedRow = affTable_.getSelectedRow();
        if (selectedRow >= 0) {
            String cycleCode = (String)affDataModel_.getValueAt(selectedRow, "Cycle");
            for (int i=0; i<affiliationList_.size(); i++) {
                affiliation = (Affiliation)affiliationList_.elementAt(i);
                if (affiliation.getCycleLabel().equals(cycleCode)) {
                    return affiliation;
                }
            }
        }
        
        return affiliation;
    }

    /**
     * Returns the cycles currently stored for this affiliation
     * sorted in descending order.
     */
    public Vector getAffiliationCycles() {
        // The cycle labels are taken from the table and not from the list; the sort is a reverse
        // natural order on those values.
        Vector cycles = new Vector();
        for (int i=0; i<affDataModel_.getRowCount(); i++) {
            cycles.addElement(affDataModel_.getValueAt(i, "Cycle"));
        }
        // Sort in descending order.
        java.util.Collections.sort(cycles,
                                   java.util.Collections.reverseOrder());
        return cycles;
    }

    /**
     * The table model used for the affiliation and referee tables.
     */
    public static class MySimpleTableModel extends DefaultTableModel {

        boolean isEditable_;
	private final AddUserAction owner_;
        /**
         * Creates a <code>DefaultTableModel</code> with a set of Columns
         * specified by columnNames Object[] array.
         * @param colNames a vector of the column names of the model
         * @param rows number of rows
         * @param isEditable
         */
        public MySimpleTableModel(AddUserAction owner, String[] colNames, int rows, boolean isEditable) {
            super(colNames, rows);
	    owner_ = owner;
            // The first assignment is overwritten at once; the constructor argument decides the
            // flag.
            isEditable_ = false;
            isEditable_ = isEditable;
        }

        /**
          * Returns the class of the value in the first row of the column.
          *  @param columnIndex the column identifying index for which
          *  we want the Class of
          *  @return  the class of the first value in the column
          */        
        public Class getColumnClass(int columnIndex) {
            // This reads row 0, so calling it on a table with no rows fails; the column class
            // follows whatever value happens to be in the first row, Object for a null.
            Object value = getValueAt(0, columnIndex);
            return (value == null ? Object.class : value.getClass());
        }
        /**
         * isCellEditable                                 <p>
         * Returns the editable flag regardless of parameter values.
         * @param row the row whose value is to be queried 
         * @param column the column whose value is to be queried
         * @return boolean the editable flag
         */
        public boolean isCellEditable(int row, int column) {
            return isEditable_;
        }
        
        /**
         * Removes the rows in the array.
         * @param rows the row indexes
         */
        public void removeRows(int[] rows) {
            // Rows are removed from the highest index down so earlier removals do not shift the
            // indexes still to be removed; this assumes the array is in ascending order, as JTable
            // returns it.
            for(int i=rows.length-1; i>=0; i--){
                removeRow(rows[i]);
            }
        }
        /** overloaded method of the getValueAt
        * @param rowIndex the row identifying index
        * @param marker   marker which is location we want the information from
        * @return Object   Object for marker in row rowIndex
        */        
        public Object getValueAt(int rowIndex, String marker) {
 
            // An unknown column name falls back to column 0, which is the Cycle column in both
            // tables.
            int numColumns = getColumnCount();
            
            int index = 0;
            // This logs for every column on every lookup, and the duplicate checks call it once
            // for each row.
            owner_.stdlog_.debug("row: " + rowIndex + " columnName: " + 
                                 marker);
            for (int i=0; i<numColumns; i++) {
                owner_.stdlog_.debug("index: " + i + " columnName: " + 
                                     getColumnName(i));
                if ( marker.equals(getColumnName(i)) ) {
                    index = i;
                    break;
                }
            }
            
            return getValueAt(rowIndex, index);
        }        
        
    }

    /**
     * Listener for the Delete button of the Affiliation Table
     */
    public class ActionDelAffilListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int[] selectedRows = affTable_.getSelectedRows();
            if (selectedRows == null ||
                selectedRows.length == 0) {
                JOptionPane.showMessageDialog(parentFrame_, 
                    "No rows selected");
                return;
            }
	    // If a referee exists for this cycle then user can't delete it
	    // from affiliations.
	    String cycles = (String)affDataModel_.getValueAt(selectedRows[0], "Cycle");
stdlog_.debug(cycles+"**");
	    boolean found = false;
	    for (int i=0; i<refDataModel_.getRowCount(); i++) {
	    	String rcycle = (String)refDataModel_.getValueAt(i, "Cycle");
stdlog_.debug(cycles+"] ["+rcycle+"]");
		// An affiliation cannot be deleted while a referee exists for the same cycle, so every
		// referee has an affiliation for its cycle.
		if (rcycle.equals(cycles)) {
		    found = true;
		    break;
		}
	    }

	    if (found) {
	    	String errorMsg = "This user is a referee in this cycle.\n" +
		    "You must delete the referee for this cycle\n" + 
		    "before you may delete this affiliation.";
		String title = "Can't Delete Affiliation";
		stdlog_.error("Error: " + errorMsg);
		JOptionPane.showMessageDialog(parentFrame_, errorMsg, 
			title, JOptionPane.ERROR_MESSAGE);		
	    } else {
            // Remove rows from quick lookup vector and modeldata
            int answer = JOptionPane.showConfirmDialog(null, "Confirm removal of affiliation", 
                        "Confirm removal of affiliation", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                // The list entries are removed before the table rows, because the loop looks up
                // each cycle by its row index.
                for (int i=0; i<selectedRows.length; i++) {
                    String newRefCycle = (String) affDataModel_.getValueAt (selectedRows[i], "Cycle");
                    for (int j=0; j<affiliationList_.size(); j++) {
                        if (((Affiliation)affiliationList_.elementAt(j))
                                .getCycleLabel().equals(newRefCycle)) {
                            // Removing while the index goes forward can skip the element right
                            // after a match; cycles are unique, so at most one entry matches.
                            affiliationList_.removeElementAt(j);
                        }
                    }
                }
                affDataModel_.removeRows(selectedRows);
            }
 	    }
        }
    }

    /**
     * delete the row in the referee table when Delete button is pressed
     */
    public class ActionDelRefereeListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            int[] selectedRows = refTable_.getSelectedRows();
            if (selectedRows == null ||
                selectedRows.length == 0) {
                JOptionPane.showMessageDialog(parentFrame_, 
                    "No rows selected");
                return;
            }
		int answer = JOptionPane.showConfirmDialog(null, "Confirm removal of referee", 
                        "Removal Referee", JOptionPane.YES_NO_OPTION);
		// ratingConnection runs only after the dialog has been answered, so its error message can
		// appear even after the user answered No. Deletion needs both a Yes and no proposal link.
		if (!ratingConnection(selectedRows) && answer == JOptionPane.YES_OPTION) {
			// Remove rows from quick lookup vector and modeldata
			for (int i = 0; i < selectedRows.length; i++) {
				String newRefCycle = (String) refDataModel_.getValueAt (
						selectedRows[i], "Cycle");
				for (int j = 0; j < refereeList_.size(); j++) {
					if (((OpcReferee) refereeList_.elementAt(j)).getCycleLabel()
							.equals(newRefCycle)) {
						refereeList_.removeElementAt(j);
					}
				}
			}
			// As with affiliations, the list is trimmed first, while the row indexes still point
			// at the rows being removed.
			refDataModel_.removeRows(selectedRows);
		}		
        }
	
	/**
	 * pre: the rows of the table which should be delete.
	 * @return true if there is any proposal distributed to the Referee;
	 * it should be 0 for the referee to be deleted
	 */
	boolean ratingConnection(int[] rows) {
		boolean result = false;
		String errorMsg;
		for (int i = 0; i < rows.length; i++) {
			String cycle = (String) refDataModel_.getValueAt (
					rows[i], "Cycle");
			// remove from table if no rating connection and else put
			// error message
			long id = Config.getCfg().uniqueToTableId(user_.getId());
			try {
				int numGroups[] = DBdataHelper.getInstance().readIntArray(
						Phase1SelectStmt.selCountProposals(id, cycle));
				// A non-zero proposal count blocks the deletion and stops the check at the first
				// such cycle. An empty result from the count would throw here.
				if (numGroups[0] != 0) {
					result = true;
					errorMsg = "Referee in cycle \"" + cycle + "\" can't be deleted.\n" + 
						"It has " + numGroups[0] + " proposals distributed. \n" +
						"Should be 0";
					JOptionPane.showMessageDialog(parentFrame_, errorMsg);
					break;
				}
			} catch (ObjectIOException oie) {
				stdlog_.error("Error retrieving rated proposals", oie);
				// A read failure is treated as if a link exists, so the referee is kept when the
				// count cannot be read.
				result = true;
			}
		}
		return result;
	}	
    }

}
