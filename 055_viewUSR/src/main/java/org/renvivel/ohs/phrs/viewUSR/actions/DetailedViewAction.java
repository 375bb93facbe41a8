package org.renvivel.ohs.phrs.viewUSR.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.EsoUsersDBIO;
import org.renvivel.ohs.dbase.phase1.Investigator;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbase.phase1.Proposal;
import org.renvivel.ohs.dbase.phase1.UserAffiliation;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.viewUSR.dbb.ViewUsrView;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Handles displaying detailed
 * information about an OPC row
 */
public class DetailedViewAction extends ActionSuperclass {

  private static Category stdlog_ = Category.getInstance(
      DetailedViewAction.class.getName());

  private ViewUsrView view_;
  private String cycle_;
  private String title_;
  private JDialog dlg_;
  private JButton cancelButton_;
  private Investigator invInfo_;
  private Vector priVec_, secVec_;

  private static final String dtlView_ = "Detailed View";
  private static final int dlgWidth_ = 400;
  private static final int extraHt_ = 20;

  /**
   * Associates this action with the ViewUsrView that it will affect.
   * When performed, this action will display detailed information 
   * about the db row that the user selected.
   */

  public DetailedViewAction(ViewUsrView view) {
    super(view, dtlView_);
    view_ = view;
  }

  /**
   * Performs the handling fuction for this action.
   *
   * Displays the detailed view of the investigator information
   */

  public void actionPerformedImpl(ActionEvent evt) {
    // Only the first selected row is used when several are selected.
    int selectedRows[] = view_.getSelectedRows();
    if (selectedRows.length == 0) {
      JOptionPane.showMessageDialog(view_,
          "Please select a row to perform this operation",
          "No Row Selected",
          JOptionPane.ERROR_MESSAGE
        );
      return;
    }
    // Column 0 must hold an Integer user id and column 4 a String cycle label, or the casts fail
    // with ClassCastException, which is not caught here.
    try {
      // we need the userID
      int id = ((Integer)view_.getValueAt(selectedRows[0], 0)).intValue();
      // the cycle...
      cycle_ = (String)view_.getValueAt(selectedRows[0], 4);
      // retrieve basic info for the VectorInvestigator...
      invInfo_ = EsoUsersDBIO.getBasicInvestigatorInfo(id, cycle_);

      // get the obs info vectors
      priVec_ = EsoUsersDBIO.getInvestigatorInfo(id, cycle_, true);
      // These fields are overwritten on each invocation. Text View and Show All Programmes set
      // them back to their own dialog's user before reading them.
      secVec_ = EsoUsersDBIO.getInvestigatorInfo(id, cycle_, false);

      // create panel with basic investigator data
      JPanel northPanel = createBasicInfoPanel();

      // The ESC key equals to pressing the Cancel button
      northPanel.registerKeyboardAction(new ActionListener() {
          // A 200 ms press animation makes Escape look like a Cancel click. cancelButton_ is only
          // assigned later in createButtonPanel, which always runs before the dialog can receive
          // keys.
          public void actionPerformed(ActionEvent evt) {
            cancelButton_.doClick(200);
          }
        },
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

      // the dialog must exist before the button panel is created
      dlg_ = new JDialog();

      // create deatiled panels with obs block info...
      JScrollPane midScroller = createMidPanel();

      // the button panel
      JPanel southPanel = createButtonPanel();

      // createButtonPanel captures dlg_ for the Cancel handler, so the JDialog is created before
      // it. Otherwise Cancel would dispose a null or stale dialog.
      dlg_.getContentPane().add(northPanel, BorderLayout.NORTH);
      dlg_.getContentPane().add(midScroller, BorderLayout.CENTER);
      dlg_.getContentPane().add(southPanel, BorderLayout.SOUTH);

      // the title
      title_ = " of User " + invInfo_.getUserId() + " in Cycle " + cycle_;
      dlg_.setTitle(dtlView_ + title_);

      // Setting Cancel as the default button means Enter also closes the dialog.
      dlg_.getRootPane().setDefaultButton(cancelButton_);
      dlg_.pack();

      // center the dialog on the screen
      Dimension prefSize = dlg_.getPreferredSize();
      Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centering uses the packed preferred size. The width is then forced to 400 and the height
      // grown by 20, so the dialog is only exactly centered when its preferred width is 400.
      dlg_.setLocation((scrsize.width - prefSize.width) / 2,
          (scrsize.height - prefSize.height) / 2);
      // ...and set the final heigth for the 
      // choosed length and depending width of the panel
      dlg_.setSize(dlgWidth_, prefSize.height+extraHt_);

      // finally the dialog gets displayed
      dlg_.setVisible(true);
      cancelButton_.requestFocusInWindow();

    } catch (java.sql.SQLException sqlExc) {
      String facText = sqlExc.toString();
      stdlog_.error("error reading database: " + facText);
      // This drops the exception class prefix up to the first space. It assumes toString contains
      // a space, and otherwise substring(-1) throws.
      String infoPart = facText.substring( facText.indexOf(' '), facText.length() );
      facText = "A database error has occured\n" + infoPart;
      stdlog_.error(facText);
      JOptionPane.showMessageDialog(view_, facText, "Database Error",
          JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * Querying obs-block ownership and referee status stores them on invInfo_, where the text views
   * read them later. This panel must therefore be built before either text view is shown.
   */
  private JPanel createBasicInfoPanel() throws java.sql.SQLException  {
    JPanel basicInfo = new JPanel();
    basicInfo.setLayout( new GridLayout(0,2, 5,5) );

    basicInfo.add( new JLabel("Name") );
    basicInfo.add( new JLabel(invInfo_.getInitials() + " " + 
          invInfo_.getSurnameDL()) );
    basicInfo.add( new JLabel("LaTeX name") );
    basicInfo.add( new JLabel(invInfo_.getSurname()) );
    // "Ignored" shows the raw value, not yes/no.
    basicInfo.add( new JLabel("Ignored") );
    basicInfo.add( new JLabel(""+invInfo_.getIgnored()) );

    // only the first affiliation is shown
    UserAffiliation affil = (UserAffiliation)invInfo_.affils_.elementAt(0);

    basicInfo.add( new JLabel("Affiliation") );
    basicInfo.add( new JLabel(affil.getAffiliation()) );

    basicInfo.add( new JLabel("Country") );
    basicInfo.add( new JLabel(affil.getCountry()) );

    // look if this particular investigator is an observation block owner.
    invInfo_.setObsBlockOwner(EsoUsersDBIO.hasObsBlocks(invInfo_.getUserId()));

    basicInfo.add( new JLabel("has Obs Blocks") );
    basicInfo.add( new JLabel(booleanToYN(invInfo_.isObsBlockOwner())) );

    // look if this particular investigator is a referee.
    invInfo_.setRef(EsoUsersDBIO.isReferee(invInfo_.getUserId()));

    basicInfo.add( new JLabel("Referee") );
    basicInfo.add( new JLabel(booleanToYN(invInfo_.isRef())) );

    return basicInfo;
  }

  private String booleanToYN(boolean in) {
    String out;
    if (in == true)
      out = "yes";
    else
      out = "no";
    return out;
  }

  private JScrollPane createMidPanel() {
    JPanel obsBlockInfo = new JPanel();
    obsBlockInfo.setLayout( new BoxLayout(obsBlockInfo, BoxLayout.Y_AXIS) );

    // primary Investigators display
    addObsInfoToPanel(obsBlockInfo, priVec_, "Principal ");
    // coInvestigators display
    addObsInfoToPanel(obsBlockInfo, secVec_, "Co- ");

    JScrollPane scroller = new JScrollPane(obsBlockInfo);
    return scroller;
  }

  private void addObsInfoToPanel(JPanel pan, Vector vec, String type) {
      // Empty lists add nothing, not even the separator. A user with no proposals gets an empty
      // middle panel.
      if (vec.size() > 0) {
        pan.add( new JSeparator() );
        pan.add( new JLabel(type + "Investigator (" + vec.size() + 
          "x) Cycle " + cycle_) ); 
        for (int i = 0; i < vec.size(); i++) {
          Proposal prop = (Proposal)vec.elementAt(i);
          // The html prefix makes the JLabel render as HTML, so markup characters in titles are
          // interpreted.
          String lineText = "<html><font color=blue>" + prop.proposalID_ + 
            " " + prop.title_;
          pan.add( new JLabel(lineText) );
        }
      }
    }

  private JPanel createButtonPanel() {
    // create Text View button
    JButton txtView = new JButton();
    txtView.setText("Text View");
    final Investigator inv = invInfo_;
    final Vector pri = priVec_;
    final Vector sec = secVec_;
    final String cyc = cycle_;
    txtView.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          useDialogUser(inv, pri, sec, cyc);
          showTextView();
        }
      } ); 
    // create Show All Programmes button
    JButton showAllProgrammes = new JButton();
    showAllProgrammes.setText("Show All Programmes");
    showAllProgrammes.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            useDialogUser(inv, pri, sec, cyc);
            showAllProgrammes();
          } catch (ObjectNotFoundException e) {
                        // write to log file
            stdlog_.error(e);
            JOptionPane.showMessageDialog(view_, e.getMessage(), "Error",
              JOptionPane.ERROR_MESSAGE);
          } catch (ObjectIOException e) {
                        // write to log file
            stdlog_.error(e);
            JOptionPane.showMessageDialog(view_, e.getMessage(), "Error",
              JOptionPane.ERROR_MESSAGE);
          } catch (java.sql.SQLException sqlExc) {
            // SQL errors from this button only print a stack trace. No dialog is shown and nothing
            // is logged.
            sqlExc.printStackTrace();
          }
        }
      } ); 
    // Cancel button,
    // need to use a final local variable in actionPerformed handler
    final JDialog infoDlg = dlg_;
    cancelButton_ = new JButton();
    cancelButton_.setText("Cancel");
    cancelButton_.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          infoDlg.dispose();
        }
      } ); 

    // Finally add all buttons to panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.add( txtView );
    buttonPanel.add( showAllProgrammes );
    buttonPanel.add( cancelButton_ );

    return buttonPanel;
  }

  /**
   * The header reuses title_, which names the current cycle, while the body lists every cycle of
   * the user.
   */
  private void showAllProgrammes() throws ObjectNotFoundException,
          ObjectIOException, java.sql.SQLException  {
    StringBuffer buf = new StringBuffer();

    // output the basic investigator data
    buf.append("\nDetailed View" + title_ );

    // only the first affiliation is shown
    UserAffiliation affil = (UserAffiliation)invInfo_.affils_.elementAt(0);

    buf.append( "\n\n" +
      "Name             " + 
      invInfo_.getInitials() + " " + invInfo_.getSurnameDL() + "\n" +
      "LaTeX name       " + invInfo_.getSurname() + "\n" +
      "Ignored          " + invInfo_.getIgnored() + "\n" +
      "Affiliation      " + affil.getAffiliation() + "\n" +
      "Country          " + affil.getCountry() + "\n" +
      "has Obs Blocks   " + booleanToYN(invInfo_.isObsBlockOwner()) + "\n" +
      "Referee          " + booleanToYN(invInfo_.isRef()) + "\n"
      );

    // The cycles are reversed from the database order, presumably so the listing runs the other
    // way round. The result depends entirely on the ordering returned by the query.
    StorableObject cycleArray[] = OpcDbaseMgr.getInstance().getObj(
		        Phase1SelectStmt.wcUserCycleTables(),
			Phase1SelectStmt.wcUserCycle(
			invInfo_.getUserId()), Cycle.class);

    // reverse the order of the cycles
    org.apache.commons.collections.CollectionUtils.reverseArray(cycleArray);

    for(int i=0; i < cycleArray.length; i++) {
      Cycle curCycle = (Cycle)cycleArray[i];
      buf.append( "\n---------------" + "\n" + "Cycle " + curCycle.getLabel() + "\n" );

      // Each cycle costs two more queries, so the database work grows linearly with the number of
      // cycles.
      Vector priVec = EsoUsersDBIO.getInvestigatorInfo(invInfo_.getUserId(),curCycle.getLabel(),true);
      Vector secVec = EsoUsersDBIO.getInvestigatorInfo(invInfo_.getUserId(),curCycle.getLabel(),false);

      // primary Investigators display
      addObsInfoToVec(buf,priVec,"Principal ");
      // coInvestigators display
      addObsInfoToVec(buf,secVec,"Co-");

    }

    TextDisplayWidget allProgWin = new TextDisplayWidget("Text View" + title_,
        true, false, true);
    allProgWin.setCurrentPathAsLast();
    allProgWin.setTextArea( buf.toString() );
    allProgWin.setSize( new Dimension(600, 400) );
    allProgWin.setLocation(100, 100);
    allProgWin.setVisible( true );
  }

  /**
   * Sets the shared fields back to one dialog's user, since a later dialog overwrites them.
   */
  private void useDialogUser(Investigator inv, Vector pri, Vector sec, String cyc) {
    invInfo_ = inv;
    priVec_ = pri;
    secVec_ = sec;
    cycle_ = cyc;
    title_ = " of User " + inv.getUserId() + " in Cycle " + cyc;
  }

  /**
   * Unlike showAllProgrammes, this issues no queries. It formats only the vectors cached for the
   * selected cycle.
   */
  private void showTextView() {
    StringBuffer buf = new StringBuffer();

    // output the basic investigator data
    buf.append("\nDetailed View" + title_ );

    // only the first affiliation is shown
    UserAffiliation affil = (UserAffiliation)invInfo_.affils_.elementAt(0);

    buf.append( "\n\n" +
      "Name             " + 
      invInfo_.getInitials() + " " + invInfo_.getSurnameDL() + "\n" +
      "LaTeX name       " + invInfo_.getSurname() + "\n" +
      "Ignored          " + invInfo_.getIgnored() + "\n" +
      "Affiliation      " + affil.getAffiliation() + "\n" +
      "Country          " + affil.getCountry() + "\n" +
      "has Obs Blocks   " + booleanToYN(invInfo_.isObsBlockOwner()) + "\n" +
      "Referee          " + booleanToYN(invInfo_.isRef()) + "\n"
      );
    // primary Investigators display
    addObsInfoToVec(buf,priVec_,"Principal ");
    // coInvestigators display
    addObsInfoToVec(buf,secVec_,"Co-");

    TextDisplayWidget txtWin = new TextDisplayWidget("Text View" + title_,
        true, false, true);
    txtWin.setCurrentPathAsLast();
    txtWin.setTextArea( buf.toString() );
    txtWin.setSize( new Dimension(600, 400) );
    txtWin.setLocation(100, 100);
    txtWin.setVisible( true );
  }

  /**
   * This is the plain-text counterpart of addObsInfoToPanel. Empty vectors produce no heading.
   */
  private void addObsInfoToVec(StringBuffer buf, Vector vec, String type) {
      if (vec.size() > 0) {
        buf.append( "\n\n" + type + "Investigator (" + vec.size() + 
          "x) " + "\n\n");
        for (int i = 0; i < vec.size(); i++) {
          Proposal prop = (Proposal)vec.elementAt(i);
          String lineText = "   " + prop.proposalID_ + "   " + prop.title_ + "\n";
          buf.append( lineText );
        }
      }
    }


}
