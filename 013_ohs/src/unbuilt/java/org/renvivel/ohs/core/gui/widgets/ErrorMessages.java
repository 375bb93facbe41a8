/*
 * Static helpers that show modal error dialogs. announceIOError and announceNoObject build a few
 * fixed lines around the exception message and pass them to announceError. When the exception is
 * an ObjectIOException, announceError walks its chain of nested info into a details text and adds
 * a Details button that opens it in a second dialog. sqlError and sqlWarning show the SQL
 * exception's message, passed through TextUtils.breakString with 40, and put the vendor error code
 * in the dialog title.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;

public class ErrorMessages {

  public static void announceIOError(Component window, Exception e) {

      // JOptionPane shows each array element on its own line, so the " " element leaves a blank
      // spacer line between the heading and the message.
      announceError(window, new String[] {
        "An error occurred while reading/writing data",
        " ",
        e.getMessage()
      }, e);

  }

  public static void announceNoObject(Component window, Exception e) {

      announceError(window, new String[] {
        "An internal consistency check has failed",
        "The selected object failed to be loaded.",
        " ",
        e.getMessage()
      }, e);

  }


  /**
   * The buttons are passed to JOptionPane as JButton components, not strings, so each button's own
   * listener has to handle its click.
   */
  public static void announceError(Component window,
                                   String[] text,
                                   Exception e)
  {

      // The area is final because the anonymous Details listener captures it.
      final JTextArea detailsArea = new JTextArea();
      JButton okButton = new JButton("OK");
      // Starts with only OK and is replaced below when the nested info yields any text.
      Object[] buttonsList = {okButton};

      // Analyse exception before displaying concise explanation.

      if(e instanceof ObjectIOException){
        ObjectIOException ioe = (ObjectIOException) e;
        ObjectIOException.NestedInfo nse = ioe.getExceptionInfo();
        StringBuffer sb = new StringBuffer();

        // Follows the next links until null; each entry adds its message, then the code and state,
        // then a blank line. For example, message "m" with sqlState "S" and code 7 gives "merror
        // code = 7\nsql state  = S\n\n".
        while(nse != null){
            sb.append(nse.message);
            // The error code is printed only when an SQL state is present.
            if(nse.sqlState != null){
              sb.append("error code = ");
              sb.append(nse.errorCode);
              sb.append("\n");
              sb.append("sql state  = ");
              sb.append(nse.sqlState);
            }
            sb.append("\n\n");
            nse = nse.next;
        }

        // An ObjectIOException whose info chain is null leaves the buffer empty, so the dialog
        // gets no Details button.
        if(sb.length() > 0){
            final JButton detailsButton = new JButton("Details");
            detailsArea.setText(sb.toString());
            detailsArea.setEditable(false);
            detailsArea.setOpaque(false); // makes it look like label
            buttonsList = new Object[] {okButton, detailsButton};
            detailsButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ev) {
                    JComponent src = (JComponent) ev.getSource();
                    // The top-level ancestor of the clicked button is the error dialog, so the
                    // details dialog opens over it.
                    Container cont = src.getTopLevelAncestor();
                    JOptionPane.showMessageDialog(cont,
                                                  detailsArea,
                                                  "Error details",
                                                  JOptionPane.ERROR_MESSAGE);
                }
                });

          }
      }

      // JOptionPane does not close itself when a custom button is clicked, so OK hides and
      // disposes its own window, which ends the modal showOptionDialog call.
      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) {
          JComponent comp = (JComponent) ev.getSource();
          Window win = (Window) comp.getTopLevelAncestor();
          win.setVisible(false);
          win.dispose();
        }
      });

    // okButton is the initial value, so it starts with the focus; the chosen option is not used.
    JOptionPane.showOptionDialog(window, text, "Error",
                                 JOptionPane.DEFAULT_OPTION,
                                 JOptionPane.ERROR_MESSAGE,
                                 null,
                                 buttonsList,
                                 okButton);

  }


  public static void sqlError(SQLException e, Component w) {
      JOptionPane.showMessageDialog(
        w,
        TextUtils.breakString(e.getMessage(), 40),
        "SQL error " + e.getErrorCode(),
        JOptionPane.ERROR_MESSAGE
      );

  }

  public static void sqlWarning(SQLWarning e, Component w) {
      JOptionPane.showMessageDialog(
        w,
        TextUtils.breakString(e.getMessage(), 40),
        "SQL warning " + e.getErrorCode(),
        JOptionPane.WARNING_MESSAGE
      );

  }

};
