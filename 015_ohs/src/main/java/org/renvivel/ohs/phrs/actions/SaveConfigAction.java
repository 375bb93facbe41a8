/*
 * Saves the current row, column and sort widget settings as a new numbered menu entry in a helper
 * configuration file. When the action fires, the user enters a menu root and name. The whole file
 * is then read into a buffer, and the name is checked against existing names under the menu root
 * in the shared OHSConfig tree. The first unused index under the root is chosen, and lines for the
 * name, the optional root and each panel's label/value pairs are appended. The buffer then
 * replaces the file, and a null buffer from reading stops the save.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.utilities.GTreeNode;
import org.renvivel.ohs.utilities.OHSConfig;

public class SaveConfigAction extends ActionSuperclass {
    private JFrame parentFrame_;
    
    private DbbPanel rowPanel_;
    private DbbPanel colPanel_;
    private DbbPanel sortPanel_;
    private String menuRoot_;
    private String menuNameKey_;
    private String menuRootKey_;
    /**
     * Set only by getMenuViaDialog, which clears it each time it opens, and read when building the
     * buffer, so the dialog must run first.
     */
    private String menuRootKeyValue_;
    /**
     * Path that is both read in full and later overwritten in full.
     */
    private String helperConfFile_;

    private static Category stdlog_ = Category.getInstance(SaveConfigAction.class);
    
    public SaveConfigAction(JFrame parentFrame,
			    DbbPanel rowPanel, DbbPanel colPanel, DbbPanel sortPanel,
			    String menuRoot, String menuNameKey, String menuRootKey,
			    String helperName, String inMessage) {
	super(parentFrame, inMessage);
	parentFrame_ = parentFrame;
	
	rowPanel_ = rowPanel;
	colPanel_= colPanel;
	sortPanel_ = sortPanel;
	menuRoot_ = menuRoot;
	menuNameKey_ = menuNameKey;
	menuRootKey_ = menuRootKey;
	helperConfFile_ = helperName;
    }

    public void actionPerformedImpl(ActionEvent evt) {
	// Null means the dialog was canceled; an empty string means it was confirmed with no name.
	final String menuId = this.getMenuViaDialog();
	if (menuId == null) {
	    // the dialog was canceled
	    return;
	}// end if
	if (menuId == null || menuId.length() == 0) {
	    JOptionPane.showMessageDialog(parentFrame_, "Empty menu value is invalid");
	    return;
	}// end if

	OHSConfig ohsConfig = OHSConfig.getInstance();
	Cursor prevCur = parentFrame_.getCursor();
	// The wait cursor is put back to prevCur at the end of the method.
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	// Reading and the uniqueness check happen before an index is chosen; a null result skips all
	// writing below.
	StringBuffer mainBuff = this.parseConfigFile(menuId);
	String menuKeyVal;
	int index = 0;
	// Counts up from 0 to the first missing index: with root.0 and root.1 present, root.2 is used.
	// A gap stops the scan at the gap.
	while (ohsConfig.getNode(menuRoot_+"."+index) != null) {
	    index++;
	}// end while

	menuKeyVal = menuRoot_+"."+index;
	if (mainBuff != null) {
	    // Registers the name in the in-memory tree, so menuAlreadyIn rejects the same name on a
	    // later save in this session, although the file change only takes effect next session.
	    ohsConfig.setValue(menuKeyVal+"."+menuNameKey_, menuId);
	    mainBuff.append("\n######### Next menu: "+menuId+" ###\n");
	    mainBuff.append(menuKeyVal+"."+menuNameKey_+" \""+menuId+"\"\n");
	    // The root line is written only when a non-empty root was entered.
	    if (menuRootKeyValue_ != null && menuRootKeyValue_.length() > 0) {
		mainBuff.append(menuKeyVal+"."+menuRootKey_+" \""+menuRootKeyValue_+"\"\n");
	    }// end if
	    this.appendWidgetConf(mainBuff, menuKeyVal, rowPanel_, "rows");
	    this.appendWidgetConf(mainBuff, menuKeyVal, colPanel_, "cols");
	    this.appendWidgetConf(mainBuff, menuKeyVal, sortPanel_, "sort");
	    
	    if (this.writeConfigFile(mainBuff) == true) {
		JOptionPane.showMessageDialog(parentFrame_, "Menu \""+menuId+
					      "\" is available from the NEXT session");
	    }// end if
	}// end if

	parentFrame_.setCursor(prevCur);
    }// end of actionPerformedImpl

    private boolean writeConfigFile(StringBuffer mainBuff) {
	boolean retVal = true;
	try {
	    if (mainBuff != null) {
		// FileWriter truncates the file, so the buffer must hold all prior content, which
		// parseConfigFile supplies.
		PrintWriter pprinter = new PrintWriter(new FileWriter(helperConfFile_));
		pprinter.println(mainBuff.toString());
		pprinter.close();
	    }// end if
	} catch (IOException ioExc) {
	    // Returning false suppresses the success message.
	    stdlog_.error("File \""+helperConfFile_+"\" not writed", ioExc);
	    retVal = false;
	}// end catch

	return retVal;
    }// end of writeConfigFile

    private void appendWidgetConf(StringBuffer strBuff, String menuKeyVal,
				  DbbPanel widgetPanel, String propertyType) {
	// Each widget i gives two quoted lines, for example menu.2.rows.0.name "Label" and
	// menu.2.rows.0.value "val".
	strBuff.append("##### "+propertyType+" \n");
	DbbWidget[] widgetArr = widgetPanel.getAllWidgets();
	for (int ii = 0; ii < widgetArr.length; ii++) {
	    String name = widgetArr[ii].getLabel().getText();
	    String value = widgetArr[ii].get();
	    strBuff.append(menuKeyVal+"."+propertyType+"."+ii+".name");
	    strBuff.append(" \""+name+"\"\n");
	    strBuff.append(menuKeyVal+"."+propertyType+"."+ii+".value");
	    strBuff.append(" \""+value+"\"\n");
	}// end for

    }// end of appendWidgetConf

    /**
     * Returns the file's text with a newline after each line, or null when the file can't be read
     * or the name is already used.
     */
    private StringBuffer parseConfigFile(String menuName) {
	StringBuffer retVal = new StringBuffer();
	String singleStr;
	try {
	    BufferedReader fileReader = new BufferedReader(new FileReader(helperConfFile_));
	    while ((singleStr = fileReader.readLine()) != null) {
		retVal.append(singleStr);
		retVal.append("\n");
	    }// end while
	    fileReader.close();

	    OHSConfig.getInstance();
	    if (this.menuAlreadyIn(menuName)) {
		JOptionPane.showMessageDialog(parentFrame_, "The menu name must be unique: \n"+
					      " menu \""+menuName+"\" is already saved in current session "+
					      "or present in Options menu");
		retVal = null;
	    }// end if

	} catch (IOException ioExc) {
	    retVal = null;
	    String errMsg = "File \""+helperConfFile_+"\" not read ";
	    stdlog_.error(errMsg, ioExc);
	    JOptionPane.showMessageDialog(parentFrame_, errMsg+ioExc.getMessage());
	}// end catch

	return retVal;
    }// end of parseConfigFile

    /**
     * Compares the name against the menuNameKey_ child of each child of the menu root node and
     * returns false when the root node is absent.
     */
    protected boolean menuAlreadyIn(String menuName) {
	boolean retVal = false;
	OHSConfig ohsConf = OHSConfig.getInstance();
	GTreeNode rootNode = ohsConf.getNode(menuRoot_);
	if (rootNode == null) {
	    return retVal;
	}// end if
	Enumeration menuIter = rootNode.getChildren();
	while (menuIter.hasMoreElements()) {
	    GTreeNode nextMenu = (GTreeNode)menuIter.nextElement();
	    GTreeNode nameNode = nextMenu.getChild(menuNameKey_);
	    // Children without a name node are skipped rather than matched.
	    if (nameNode != null && menuName.equals(nameNode.getValue())) {
		retVal = true;
		break;
	    }// end if
	}// end while 

	return retVal;
    }// end of menuAlreadyIn

    public String getMenuViaDialog() {
	menuRootKeyValue_ = null;
	final JTextComponent rootField = new JTextField();
	final JTextComponent menuField = new JTextField();
	final SimpleInputDialog queryDialog = new SimpleInputDialog(parentFrame_, 
								    "Enter Menu id", 
								    "Enter Menu id: ", 
								    new String[] {"Menu root:",
										  "Menu name:"}, 
								    new Component[] {rootField,
										     menuField});
	queryDialog.show();
	// A choice of 0 is taken as confirmation and both fields are read; any other choice returns
	// null, which the caller treats as cancel.
	if (queryDialog.getUserChoice() == 0) {
	    menuRootKeyValue_ = rootField.getText();
	    return menuField.getText();
	} else {
	    return null;
	}// end else

    }// end of getMenuViaDialog
} // end of Class
