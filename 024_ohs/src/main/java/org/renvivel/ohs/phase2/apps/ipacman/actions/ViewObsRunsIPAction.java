/*
 * Shows a modal dialog for picking an instrument, an instrument package version and any number of
 * periods, then starts a CheckObsRuns run with those choices on the current view.
 * actionPerformedImpl builds three panels through the create methods, which also fill the combo
 * box, list and button fields that okBtnClick and the Escape binding later read. Instrument and
 * version are preselected from columns 0 and 1 of the view's first selected row, and changing the
 * instrument reloads the version list from the database. A database failure shows an error box, is
 * logged and stops the dialog from being built.
 */
package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.phase2.apps.ipacman.CheckObsRuns;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;
import org.renvivel.ohs.phase2.apps.ipacman.IPACMAN;
import org.renvivel.ohs.phase2.apps.ipacman.IPacManException;

public class ViewObsRunsIPAction extends ActionSuperclass {
  private static Logger stdlog_ = Logger.getLogger(ViewObsRunsIPAction.class);

  private DbWin dbWin_; // owner of this action

  private DbbView view_;

  /**
   * Current dialog. Each run disposes the previous one and replaces it, and the cancel handler and
   * errorMsg use it.
   */
  private JDialog dlg_;

  private JComboBox instrCB_;

  private JComboBox verCB_;

  private JList periodList_;

  private JButton okButton_;

  private JButton cancelButton_;

  // internal values for instr version

  private final String clearStr = "";

  private final String unassignedStr = "unassigned";

  /**
   * Version values passed to CheckObsRuns when the empty entry (-1) or the unassigned entry (-2)
   * is chosen; any other entry is parsed from its text.
   */
  private final float anyVersion = -1;

  private final float unassignedVersion = -2;

  public ViewObsRunsIPAction( DbWin parent, DbbView view ) {
    super( view, "Observing Runs" );

    dbWin_ = parent;
    view_ = view;
  }

  public void actionPerformedImpl( ActionEvent e ) {

    try {

      // These must run before the Escape binding and the dialog setup below, because they assign
      // cancelButton_ and okButton_, which those steps use.
      JPanel instrVerPanel = createInstrAndVersionPanel();
      JPanel periodPanel = createPeriodsPanel();
      JPanel buttonPanel = createButtonPanel();

      Border border = BorderFactory.createEmptyBorder( 5, 5, 0, 5 );
      instrVerPanel.setBorder( border );

      periodPanel.setBorder( border );

      // Escape anywhere in the dialog window shows Cancel pressed for 200 ms and then disposes the
      // dialog.
      instrVerPanel.registerKeyboardAction( new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          cancelButton_.doClick( 200 );
        }
      }, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ),
          JPanel.WHEN_IN_FOCUSED_WINDOW );

      // if window already exists, close it, and show it again

      if ( dlg_ != null )
        dlg_.dispose();

      // Modal, so setVisible below blocks until Ok, Cancel or Escape disposes the dialog.
      dlg_ = new JDialog( dbWin_, true );

      dlg_.getContentPane().add( instrVerPanel, BorderLayout.NORTH );
      dlg_.getContentPane().add( periodPanel, BorderLayout.CENTER );
      dlg_.getContentPane().add( buttonPanel, BorderLayout.SOUTH );

      // set window location

      Dimension dlgSize = dlg_.getPreferredSize();
      Dimension winSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Places the dialog a third of the spare screen space from the top left. For example, a
      // 1280x1024 screen and a 400x300 dialog give (293, 241).
      dlg_.setLocation( ( winSize.width - dlgSize.width ) / 3,
          ( winSize.height - dlgSize.height ) / 3 );

      dlg_.setTitle( "View Observing Runs" );
      dlg_.getRootPane().setDefaultButton( okButton_ );

      dlg_.pack();
      dlg_.setVisible( true );
      okButton_.requestFocusInWindow();

    } catch ( IPacManException ipe ) {

      // errorMsg has already shown the cause to the user, so only a log line is written and no
      // dialog appears.
      stdlog_.error( "ViewObsRuns error" );

    }

  }

  private JPanel createInstrAndVersionPanel() throws IPacManException {

    int selRows[] = view_.getSelectedRows();

    try {
      String instrStrings[] = InstrumentPackageDBIO.getInstruments();
      instrCB_ = new JComboBox( instrStrings );

      // Preselects the instrument whose name equals column 0 of the first selected row. With no
      // selection or no match, the combo keeps its default first entry.
      if ( selRows.length > 0 ) {
        Object o = view_.getValueAt( selRows[ 0 ], 0 );
        String s = o.toString();
        for ( int i = 0; i < instrStrings.length; i++ ) {

          if ( s.equals( instrStrings[ i ] ) ) {
            instrCB_.setSelectedIndex( i );
            break;
          }

        }

      }

      // The listener is attached after the preselection above, so setSelectedIndex cannot call
      // loadIPversions before this dialog's verCB_ is created below.
      instrCB_.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e ) {

          try {
            // clearStr matches no version, so after an instrument change the empty first entry
            // stays selected.
            loadIPversions( clearStr );
          } catch ( IPacManException ipe ) {
            stdlog_.error( "Error setting version list" );
          }
        }
      } );

    } catch ( SQLException sqle ) {
      String errStr = "Failed to read instrument list from database.\n";
      errorMsg( "Database Error", errStr
          + "A Database Error has occured.\nPlease inform your system "
          + "administrator.", sqle );
      throw new IPacManException( sqle );
    }

    verCB_ = new JComboBox();
    String verStr = clearStr;

    if ( selRows.length > 0 ) {
      Object o = view_.getValueAt( selRows[ 0 ], 1 );
      verStr = o.toString();
    }

    loadIPversions( verStr );

    JLabel instLbl = new JLabel( "Instrument" );
    JLabel verLbl = new JLabel( "Version" );

    JPanel pan = new JPanel();
    pan.setLayout( new GridLayout( 0, 2, 0, 5 ) );

    pan.add( instLbl );
    pan.add( instrCB_ );

    pan.add( verLbl );
    pan.add( verCB_ );

    return pan;
  }

  /**
   * Rebuilds the version combo for the selected instrument, so instrCB_ must already exist.
   */
  private void loadIPversions( String currVers ) throws IPacManException {

    try {
      verCB_.removeAllItems();

      // The empty entry and the unassigned entry always come first, ahead of the database
      // versions.
      verCB_.addItem( "" );
      verCB_.addItem( unassignedStr );
      Vector versions = InstrumentPackageDBIO
          .getAllIPversions( ( String ) instrCB_.getSelectedItem() );
      for ( int i = 0; i < versions.size(); i++ ) {
        // Pads with "00" and cuts two characters after the dot. For example, 1.5 gives "1.500" and
        // then "1.50", and 2.0 gives "2.00".
        String verStr = "" + versions.elementAt( i ) + "00";
        int iver = verStr.indexOf( '.' ) + 3;
        verStr = verStr.substring( 0, iver );
        verCB_.addItem( verStr );

        // Matching is on the formatted text, so currVers must use the same two-decimal form. With
        // no match, the empty entry added first stays selected.
        if ( currVers.equals( verStr ) )
          verCB_.setSelectedItem( verStr );

      }

    } catch ( SQLException sqle ) {
      String msg = "Failed to read IP versions from database.\n";
      errorMsg( "Database Error", msg
          + "A Database Error has occured.\nPlease inform your system "
          + "administrator.", sqle );
      throw new IPacManException( sqle );

    }

  }

  /**
   * Lists a fixed "60" first, then every period from IPACMAN.firstMipsPeriod up to ten past the
   * current one.
   */
  private JPanel createPeriodsPanel() {

    JLabel periodLbl = new JLabel( "Period   " );

    int currPeriod = Period.getPeriod();
    int maxPer = currPeriod + 10;
    // One slot for the fixed entry plus one per period in the range. For example, a first period
    // of 70 and a current period of 80 give 90 - 70 + 2 = 22.
    String pers[] = new String[ maxPer - IPACMAN.firstMipsPeriod + 2 ];
    // set first period string
    pers[ 0 ] = "60";

    int i = 1;
    for ( int p = IPACMAN.firstMipsPeriod; p <= maxPer; p++ )
      pers[ i++ ] = "" + p;

    // fill list with those strings
    periodList_ = new JList( pers );

    JScrollPane sp = new JScrollPane( periodList_ );
    JPanel p = new JPanel();
    p.setLayout( new BorderLayout() );
    p.add( periodLbl, BorderLayout.WEST );
    p.add( sp, BorderLayout.CENTER );
    return p;

  }

  private JPanel createButtonPanel() {

    // create button panel

    okButton_ = new JButton();
    okButton_.setText( " Ok " );
    okButton_.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        okBtnClick();
      }
    } );

    cancelButton_ = new JButton();
    cancelButton_.setText( "Cancel" );
    cancelButton_.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {

        dlg_.dispose();
      }
    } );

    JPanel buttonPanel = new JPanel();
    buttonPanel.add( okButton_ );
    buttonPanel.add( cancelButton_ );

    return buttonPanel;
  }

  private void okBtnClick() {

    String iName = ( String ) instrCB_.getSelectedItem();
    String iVer = ( String ) verCB_.getSelectedItem();
    // Turns the combo text into the float that CheckObsRuns expects, using the two values above
    // for the special entries.
    float ver = 0;

    // get instrument version according to system

    if ( iVer.equals( clearStr ) )
      ver = anyVersion;

    else if ( iVer.equals( unassignedStr ) )
      ver = unassignedVersion;

    else
      ver = Float.parseFloat( iVer );

    Object[] srtPeriodObj = periodList_.getSelectedValues();
    int[] pers = null;

    // With no period selected, pers stays null and is passed as null.
    if ( srtPeriodObj.length > 0 ) {
      pers = new int[ srtPeriodObj.length ];

      for ( int i = 0; i < srtPeriodObj.length; i++ ) {
        pers[ i ] = Integer.parseInt( ( String ) srtPeriodObj[ i ] );
      }

    }

    // run process

    try {
      // The dialog is disposed before the check runs.
      dlg_.dispose();
      new CheckObsRuns( iName, ver, pers, view_ );

    } catch ( SQLException sqle ) {

      stdlog_.error( "DB error: " + sqle.getMessage() );
      String msg = "A Database Error has occured.\nPlease inform your "
          + "system administrator.";
      errorMsg( "Database Error", msg, sqle );

    }

  }

  private void errorMsg( String title, String msg, Exception e ) {
    JOptionPane.showMessageDialog( dlg_, msg, title,
        JOptionPane.ERROR_MESSAGE );
    stdlog_.error( msg );
    stdlog_.error( e.getMessage() );
  }

}
