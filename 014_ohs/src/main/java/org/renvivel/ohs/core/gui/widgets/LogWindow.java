/*
 * Shows the ten most recent messages in a read-only scrolling text area. The messages are kept in
 * a fixed ring buffer. Adding or clearing messages rebuilds the whole text and makes the window
 * visible again. The File > Close menu item (Ctrl+W) and the close box only hide the window. A
 * system status event of type 3 also hides it.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.SystemStatus;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;

/**
 * Window to display the most recent messages.
 */

public class LogWindow extends JFrame {

    private static final long serialVersionUID = 1L;

    private static Logger stdlog_ = Logger.getLogger(LogWindow.class);

    /**
     * Ring buffer of ten slots. first_ indexes the oldest message and last_ the newest, and both
     * are -1 when it is empty.
     */
    private String[] msgs_ = new String[10];

    private int first_ = -1;

    private int last_  = -1;

    private JTextArea buffer_ = new JTextArea();

    public LogWindow(){ super(); initialise(); }

    public LogWindow( String title) { super(title); initialise(); }

    private void initialise(){

        addClose();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(buffer_),BorderLayout.CENTER);

        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        setLocation(30,30);
        setSize(700,300);

        SystemStatus.addSystemStatusListener(new SystemStatusListener(){

            public void systemStatusChange( SystemStatusEvent ev){
                // Only type 3 hides the window; every other status event is ignored.
                if( ev.getType() == 3){
                    LogWindow.this.setVisible(false);
                }
            }
        });

        buffer_.setEditable(false);
    }

    /**
     * Reuses the frame's menu bar if one exists and creates one otherwise, so each call adds one
     * more File menu.
     */
    public void addClose(){
        String menuName = "File";
        JMenuBar menuBar = getJMenuBar();
        JMenu menu = new JMenu(menuName);
        if (menuBar == null ) {
            menuBar = new JMenuBar();
            setJMenuBar(menuBar);
        }
        menuBar.add(menu);

        JMenuItem mnItem =  menu.add(new Closer(this));

        mnItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK, false));
    }

    /** Removes all messages from this window
    */
    public void clearMessages(){
        first_= -1;
        last_ = -1;
        for( int j = 0; j < msgs_.length; j++){
            msgs_[j] = null;
        }
        updateBuffer();
    }

    public void addMessage( String  line){
        if( first_ == -1){
            last_ = 0;
            first_ = 0;
            msgs_[first_] = line;
        }else{
            // Once the buffer is full, the newest message overwrites the oldest. With first_=0 and
            // last_=9, the eleventh message sets last_ to 0, which equals first_, so first_ moves
            // to 1.
            last_ = (last_ +1)%msgs_.length;
            if( first_ == last_){
                first_ = (first_ +1)%msgs_.length;
            }
            msgs_[last_] = line;
        }
        updateBuffer();
    }

    private void updateBuffer(){
       StringBuffer sb = new StringBuffer();
       if( first_ != -1){
          // Walks from oldest to newest, wrapping past the end. For example, first_=3 and last_=2
          // visits 3..9, 0 and 1. The newest message is appended after the loop, so no trailing
          // blank line follows it.
          for( int j = first_; j != last_; j = (j+1)%msgs_.length){
              sb.append( msgs_[j]);
              sb.append( "\n\n");
          }
          sb.append( msgs_[last_]);
       }
       buffer_.setText(sb.toString());
       // Every change, including clearMessages, brings a hidden window back on screen.
       if( ! isVisible()){
          setVisible(true);
       }
    }

    private class Closer
        extends AbstractAction {

        private static final long serialVersionUID = 1L;

        private Window wdw_;

        public Closer(Window wdw) {
            super("Close");
            wdw_ = wdw;
        }

        /**
         * Hides the window it was given. On OutOfMemoryError it logs the error, shows the report
         * and rethrows.
         */
        public void actionPerformed(ActionEvent ev)  {
            try {
                wdw_.setVisible(false);
            } catch (OutOfMemoryError e) {
                stdlog_.error(e);
                OutOfMemoryReport.showMessage();
                throw e;
            }
        }
    }


};
