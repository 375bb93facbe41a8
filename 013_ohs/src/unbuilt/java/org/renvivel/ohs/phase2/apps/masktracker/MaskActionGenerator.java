package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;

/**
 ** The <code>MaskActionGenerator<code> class is a superclass
 ** to handle communication between the mask views and the mask 
 ** queue views.
 */
public abstract class MaskActionGenerator
{
    /**
     ** Name of the operational repository database.
     */
    private static String obrepDbName_ = Config.getCfg().
                                    getDbName(ObservationBlock.getSuffix());

    /**
     ** A flag which shows if the user has made at most one
     ** selection or a multiple selection in the view.
     */
    private boolean singleSelect_ = false;

    /**
     ** Generate the order string.
     ** @param queueId The id of the queue.
     ** @return The string representing the order.
     */
    public abstract String generateOrder(int queueId);

    /**
     ** Receive a status report from the instrument system.
     ** Used as feedback for the user.
     ** @param report The status report as a string.
     */
    public abstract void receiveReport(String report);

    public boolean isSingleSelect()
    {
        return singleSelect_;
    }

    public void setSingleSelect(boolean singleSelect)
    {
        singleSelect_ = singleSelect;
    }

    /**
     ** retrieve the numberic index string from the
     ** instrument specific maskId string.
     */
    public int getIndexString(String name)
    {
        int startIndex = -1;
        int maskNo = -1;

        // Names without this prefix give -1. A null name throws NullPointerException.
        if (name.startsWith("INS.ADP"))
        {
            // the index starts at the first digit of the last run of digits in the name
            for(int k=0; k<name.length(); k++)
            {
                if(Character.isDigit(name.charAt(k))
                   && (k == 0 || !Character.isDigit(name.charAt(k-1))))
                {
                    startIndex = k;
                }
            }

            // A name with no digit gives -1. For example, "INS.ADP3" gives startIndex 7, so
            // idxStr is "3" and the method returns 3.
            if (startIndex < 0)
                return maskNo;
            int endIndex = name.length();
            String idxStr = name.substring(startIndex, endIndex);
    
            System.out.println("Idx String " + idxStr);

            // Any non-digit character after the last digit makes this throw NumberFormatException.
            maskNo = new Integer(idxStr).intValue();
        }

        return maskNo;
    }

    /**
     * SelectionDialog class.
     * The dialog to select the mask and ob configuration option.
     * modal dialog, waiting for user's choice. 
     */
    protected static class SelectionDialog extends JDialog
    {
        /**
         * The dialog reports Yes only through getValue. Closing it any other way leaves
         * CANCEL_OPTION.
         */
        private JOptionPane optionPane; 
        private long[] obIdList;
        private String value_;
        private JButton okButton_;
        private JButton cancelButton_;
        private JButton[] buttonArray;

        /**
         * This starts as CANCEL_OPTION, so closing the dialog from its frame counts as No.
         */
        int value = JOptionPane.CANCEL_OPTION;

        private String report_;

        private final MaskActionGenerator generator;

        public SelectionDialog(MaskActionGenerator generator,
			   JFrame queueView,
                           String question,
                           String title,
                           boolean modal,
                           String report,
                           String childTitle)
        {
           super(queueView, title, modal);
           this.generator = generator;
 
           okButton_ = new JButton("Yes");
           cancelButton_ = new JButton("No");
           buttonArray = new JButton[] {okButton_, cancelButton_};

           value = JOptionPane.CANCEL_OPTION;
           // The custom Yes and No buttons replace the pane's own buttons, so the pane's value is
           // never set. The choice is recorded only by the button listeners below.
           optionPane = new JOptionPane(question,
                                  JOptionPane.QUESTION_MESSAGE,
 				  JOptionPane.OK_CANCEL_OPTION,
                                  null,
                                  buttonArray,
                                  "Yes");

           JTextArea textArea = new JTextArea(20, 45);

           getContentPane().add(new JScrollPane(textArea), "Center");
           textArea.setText(report);
           // Moving the caret to 0 makes the scroll pane open at the start of the report and not
           // at its end.
           textArea.setCaretPosition(0);
           getContentPane().add(optionPane, BorderLayout.SOUTH);

           // pack must run before the placement below, because centring on the screen uses
           // getSize.
           pack();
           setResizable(false);
        
           // When the owner frame is iconified, the dialog is centred on the screen. For example,
           // a 600x400 dialog on a 1920x1080 screen is placed at (660, 340).
           if(queueView.getState() == JFrame.NORMAL)
             setLocationRelativeTo(queueView);
           else 
           { // get screen size
             Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
             // place window in center of screen
             setLocation((screen.width - getSize().width)/2, 
                         (screen.height - getSize().height)/2);
           }
        
           // register listener to buttons
           okButton_.addActionListener(new ActionListener() 
              {
                public void actionPerformed(ActionEvent evt) {
                   value = JOptionPane.OK_OPTION;
                   // For a modal dialog, hiding it returns control to the caller of
                   // setVisible(true), which then reads getValue.
                   setVisible(false);
                }
             });

           // register listener to buttons
           cancelButton_.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                   value = JOptionPane.CANCEL_OPTION;
                   setVisible(false);
                }
             });
        }

        public int getValue()
        {
           return value;
        }
    }

    /**
     * The file goes into the configured PAF directory. Nothing is written if that directory is not
     * writable, and IO errors are only printed, so the caller never learns whether the save
     * happened.
     */
    protected void saveFile(String filename, String data)
    {
        String directory = AppConfig.getAppConfig().getPafDirectory();

        File dir = new File(directory);

        String saveFilename = AppConfig.getAppConfig().getPafDirectory()
                              + File.separator + filename;

        // only write to file if it is allowed to do so
        if(dir.canWrite())
        {
            try
            {
                FileIOUtils.stringToFile(data, saveFilename);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
