/*
 * Mails a message to the distinct addresses of the programmes selected in the DbbView.
 * actionPerformedImpl first checks the selection through getValidRows, then shows sendDataDialog,
 * and only after OK does it look up each selected row's ObsProgramme by its "DB ID" column and
 * post one plain-text mail per collected address, using the CC, subject and body typed into the
 * dialog. The three text fields are created once in the constructor and kept between invocations,
 * so whatever the user typed last time is shown again the next time the dialog opens.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.MailManagement;
import org.renvivel.ohs.utilities.OHSConfig;

/**
 *  action implementation... sends a message
 *  to the e-mail addresses of the selected programmes
 *
 * SendMsg.java
 *
 */

public class SendMsg extends ActionSuperclass {

  private JFrame parentFrame_;
  protected  DbbView view_;
  /**
   * Shared by sendDataDialog, which places them in the dialog, and actionPerformedImpl, which
   * reads their text after the user confirms.
   */
  JTextField email_ = null;
  JTextField subj_ = null;
  JTextArea  body_ = null;

  /**
   * sets the menu label
   * @param parentFrame is the reference to the parent frame
   * @param name  is the menu label for this action
   */
  public SendMsg(JFrame parentFrame, DbbView dbbView, String name) {
    super(parentFrame, name);
    parentFrame_ = parentFrame;
    // Initial CC, subject and body come from the phrs.mailConfig configuration keys.
    email_ = new JTextField(OHSConfig.getInstance().getValue("phrs.mailConfig.mail.recipientCC"));
    subj_ =  new JTextField(OHSConfig.getInstance().getValue("phrs.mailConfig.mail.subject"));
    body_ =new JTextArea(OHSConfig.getInstance().getValue("phrs.mailConfig.mail.body") );
    view_ = dbbView;
  }


  /**
   * Returns the selected row indices, or null after telling the user when nothing is selected or
   * the first index is greater than view_.getRows(); only the first index is compared with the row
   * count.
   */
  protected  int [] getValidRows() {
    int [] selectedRows = view_.getSelectedRows();
    if (selectedRows == null ||
      selectedRows.length == 0 ||
      selectedRows[0] > view_.getRows()) {
      JOptionPane.showMessageDialog(parentFrame_,
      "No rows selected");
      selectedRows = null;
    }
    return selectedRows;
  }


  public void actionPerformedImpl(ActionEvent evt) {
    PhrsObjectManager mgr = PhrsObjectManager.getObjectManager();

    // Checked before the wait cursor is set, so this early return leaves the cursor as it was.
    int [] validRows = getValidRows();
    if (validRows == null) return;

    Cursor currCursor = parentFrame_.getCursor();
    parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      long dbId;
      dbId = 0;
      ObsProgramme obProg = null;

      MailManagement mMgr = new MailManagement(
        OHSConfig.getInstance().getSubConfig("phrs.mailConfig"));
      // On cancel nothing is looked up or sent, and the finally block still restores the cursor.
      if(sendDataDialog(parentFrame_)){
        // A set of address strings, so rows whose programmes share an address produce one mail;
        // rows with addresses a, b, a give two mails.
        Set adrSet = new HashSet();
        if (  mMgr != null) {
          for (int i = 0; i < validRows.length; i++) {
            // The "DB ID" cell is cast to Integer and widened to long for the object lookup.
            dbId = ((Integer) view_.getValueAt(validRows[i],"DB ID")).longValue();
            stdlog_.debug(" DB id " + dbId);
            obProg = (ObsProgramme)mgr.getBusObjNoRecursive(dbId, ObsProgramme.class);
            adrSet.add(obProg.getEmailAddr());
          }

          Iterator it = adrSet.iterator();
          // The CC list is parsed once from the comma-separated field and reused for every mail; a
          // parse failure goes to the catch below before any mail is sent.
          InternetAddress []ccMail = InternetAddress.parse(email_.getText());
          while(it.hasNext()){
             // Each stored address string is parsed as an address list, so one entry holding
             // several comma-separated addresses reaches all of them in a single mail.
             mMgr.postTextPlainMail(InternetAddress.parse((String)it.next()), ccMail,
             subj_.getText(),body_.getText());
          }

        }
      }
    } catch (Exception e) {
      // Any failure, including one after some mails were already posted, ends the loop and shows
      // this single generic message.
      JOptionPane.showMessageDialog(parentFrame_,
      "An error occurred while sending the email");
      stdlog_.error("Error sending mail",e);
      return;
    }
    finally {
      parentFrame_.setCursor(currCursor);
    }
  }

  /**
   * Stacks the configured info label, a two-by-two grid of CC and subject fields, and the scrolled
   * body vertically, then returns true only when the user picks choice 0, the OK button.
   */
  protected boolean sendDataDialog(JFrame parentFrame){

    boolean result = false;
    JPanel emailPanel = new JPanel();

    //set the border around the panel
    emailPanel.setBorder(new EtchedBorder());
    emailPanel.setLayout(new BoxLayout(emailPanel,BoxLayout.Y_AXIS));

    //put the JTextField and label into JPanel
    JLabel infoLabel = new  JLabel(OHSConfig.getInstance().getValue("phrs.mailConfig.info"));
    //email info string panel
    JPanel infoPanel = new JPanel();
    infoPanel.setLayout(new GridLayout(1,1));
    infoPanel.add(infoLabel);

    // the email/subject fields panel
    JPanel dataPanel = new JPanel();
    dataPanel.setLayout(new GridLayout(2,2));
    dataPanel.add(new  JLabel(" Enter CC  (comma separated adresses)"));
    dataPanel.add(email_);
    dataPanel.add(new  JLabel(" Enter Subject     "));
    dataPanel.add(subj_);
    //the body panel
    JPanel bodyPanel  = new JPanel();
    bodyPanel.setLayout( new BoxLayout(bodyPanel,BoxLayout.X_AXIS));
    JScrollPane c_panel = new JScrollPane(body_);
    c_panel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    c_panel.setPreferredSize(new Dimension(500,250));
    //adding the border
    TitledBorder title =BorderFactory.createTitledBorder("Body");
    Border innerBorder = title;
    Border outerBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    // Puts the titled "Body" border and 5-pixel padding outside the scroll pane's own border.
    c_panel.setBorder(BorderFactory.createCompoundBorder(
	       BorderFactory.createCompoundBorder(innerBorder, outerBorder),
	       c_panel.getBorder()));
    bodyPanel.add(c_panel);

    //compile the entire interface
    emailPanel.add(infoPanel);
    emailPanel.add(dataPanel);
    emailPanel.add(bodyPanel);

    //prompt the dialog
    SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,
    "Enter email", "Enter data : ", null, new Component [] {emailPanel});
    dlg.show();
    stdlog_.debug("SimpleInputDialog show");
    //check ok (choice 0)
    if(dlg.getUserChoice() == 0){
      result = true;
    }
    return result;
  }


/****** CVS Tags ****************************************************/
  private final static String rcsid = "$Id: SendMsg.java,v 1.2 2003/03/09 16:55:37 jdoe Exp $";
protected static Category stdlog_ = Category.getInstance(SendMsg.class);
}// SendMsg
