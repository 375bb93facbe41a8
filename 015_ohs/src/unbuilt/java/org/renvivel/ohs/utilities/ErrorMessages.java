package org.renvivel.ohs.utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.persistence.ObjectIOException;

/**
 * The <b>ErrorMessages</b> class
 * contains helper funtions to interpret important exceptions
 * or SQLWarning
 * encountered by the application
 * and presents the user with a suitable interactive dialog.
 */
public class ErrorMessages {

  /**
    @param parentObject  Frame or Component responsible for event handling
    @param ex  object representing exception
    */
  static public void announceIOError( java.awt.Component parentObject, Exception ex) {

    String[] message = { "An error occurred while reading/writing data",
                         " ", ex.getMessage() };

    announceError( parentObject, message, ex);

  }

  /**
    Announces error for an operation which was unsuccessful because
    the selected item does not exist in the data store.

    @param parentObject  Frame or Component responsible for event handling
    @param ex  object representing exception
    */
  static public void announceNoObject( java.awt.Component parentObject, Exception ex) {

    String[] message = { "An internal consistency check has failed",
                         "The selected object could not be found",
                         " ", ex.getMessage() };

    announceError( parentObject, message, ex);

  }

  /**
    Utility method to display an error dialog.

    @param parentObject  Frame or Component responsible for event handling
    @param message  text to display
    @param ex  object representing exception (used to display details)
    */
  static public void announceError( java.awt.Component parentObject, String[] message, Exception ex) {

    JTextArea details = new JTextArea();

    JButton ok = new JButton("");
    Object[] buttons = { ok };

    if(ex instanceof ObjectIOException) {

       ObjectIOException.NestedInfo info = ((ObjectIOException) ex).getExceptionInfo();
       StringBuffer text = new StringBuffer();

       while (info!=null) {
          text.append( info.message );
          if( info.sqlState != null) {
            text.append( "error code = ");
            text.append( info.errorCode );
            text.append( "\n");
            text.append( "sql state  = ");
            text.append( info.sqlState );
          }
          text.append( "\n\n");
          info = info.next;

       }

       if(text.length() > 0) {

         // support an action listener to allow display of details of error

         JButton details_button = new JButton("Details");

         details.setText(text.toString());
         details.setEditable(false);
         details.setOpaque(false);

         Object[] buttons2 = { ok, details_button };
         buttons = buttons2;

         ActionListener listener = new ActionListener() {

           public void actionPerformed(ActionEvent ev) {

             JComponent obj = (JComponent) ev.getSource();

             JOptionPane.showMessageDialog(obj.getTopLevelAncestor(),
                                           details,
                                           "Error details",
                                           JOptionPane.ERROR_MESSAGE);

           }
         };
         details_button.addActionListener( listener );

       }

     }

     // this action listener is common to all types of message dialog

     ActionListener listener2 = new ActionListener() {

       public void actionPerformed(ActionEvent ev) {

         JComponent obj = (JComponent) ev.getSource();

         java.awt.Window popup = (java.awt.Window) obj.getTopLevelAncestor();

         popup.setVisible(false);
         popup.dispose();

       }
     };

     ok.addActionListener( listener2 );

     JOptionPane.showOptionDialog(parentObject,
                                  message,
                                  "Error",
                                  JOptionPane.DEFAULT_OPTION,
                                  JOptionPane.ERROR_MESSAGE,
                                  null,
                                  buttons,
                                  ok);

 }


  static public void sqlError(SQLException ex, java.awt.Component parent) {
    javax.swing.JOptionPane.showMessageDialog(
      parent,
      TextUtils.breakString( ex.getMessage(), 40),
      "SQL error " + ex.getErrorCode(),
      javax.swing.JOptionPane.ERROR_MESSAGE);
  }


  static public void sqlWarning(SQLWarning warning, java.awt.Component parent) {
    javax.swing.JOptionPane.showMessageDialog(
      parent,
      TextUtils.breakString( warning.getMessage(), 40),
      "SQL warning " + warning.getErrorCode(),
      javax.swing.JOptionPane.WARNING_MESSAGE);

}
}
