/*
 * Shows a small dialog holding one status line in a padded label, placed over its owner or centred
 * on the screen. setMessage stores the text at once and posts the label update to the event
 * dispatch thread. As a result, getMessage can return the new text before the label shows it.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusDialog extends JDialog {

   private String currentMessage_ = "";
   private JLabel statusLabel_;

   public StatusDialog(Frame owner, String initialMessage) {
      super(owner);
      JPanel cp = (JPanel) getContentPane();
      cp.setLayout(new BorderLayout());
      currentMessage_ = initialMessage;
      statusLabel_ = new JLabel(initialMessage);
      cp.add(statusLabel_, BorderLayout.CENTER);
      cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      pack();
      // Without an owner, the dialog is centred on the screen by hand.
      if (owner != null) {
         setLocationRelativeTo(owner);
      }
      else {
         Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

         setLocation((screenSize.width - getSize().width) / 2, (screenSize.height - getSize().height) / 2);
      }
   }

   public void setMessage(String message) {
      currentMessage_ = message;
      // The posted task reads currentMessage_ when it runs, so after rapid calls each update shows
      // the latest text.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            statusLabel_.setText(currentMessage_);
         }
      });
   }

   public String getMessage() {
      return currentMessage_;
   }
}
