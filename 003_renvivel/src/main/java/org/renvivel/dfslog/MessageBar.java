/*
 * Shows one alert message in a bar that blinks between red and black, alongside a clock, a
 * last-update time, and clear and goto buttons. A one-second Swing timer started in the
 * constructor drives both the blinking and the clock. newMessage stores the message with its
 * workstation, component and id, and callers read these back through the getters. Clicking clear
 * only hides the text, while the goto button reports to the listener passed in by the caller.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class MessageBar extends JPanel implements ActionListener {

    private JLabel currentMessage=null;
    private JLabel currentTime=null;
    private JLabel lastUpdateTime=null;
    private Button okButton=null;
    private Button gotoButton=null;
    private Timer flashTimer=null;
    /**
     * Holds the colour the next tick flips from; newMessage resets it to red.
     */
    private Color foregroundColor=Color.red;
    private String currentMessageWorkStation=null;
    private String currentMessageComponent=null;
    private long currentMessageId=0;
    private String currentMessageText=null;

    public MessageBar(ActionListener gotoAL) {
	
        setLayout(new BorderLayout());
	
        // Create message area
        currentMessage = new JLabel();
        currentMessage.setForeground(Color.red);
	
        // Create flash timer and the clear and goto buttons
        JPanel buttonPanel = new JPanel();
        // Started here and left running; each tick toggles the message colour and refreshes the
        // clock.
        flashTimer = new Timer(1000,this);
        flashTimer.start();
        okButton = new Button("clear");
        okButton.addActionListener(this);
        okButton.setEnabled(false);
        gotoButton = new Button("goto");
        gotoButton.setEnabled(false);
        // Clicks go to the caller's listener rather than to this panel, so actionPerformed never
        // receives goto events.
        gotoButton.addActionListener(gotoAL);

        buttonPanel.add(okButton);
        buttonPanel.add(gotoButton);

        currentMessageText = null;
        currentMessageWorkStation = null;
        currentMessageComponent = null;
	
        // Panel showing current time and last update time
	
        GridLayout g = new GridLayout(2,1);
        g.setHgap(5);
        g.setVgap(5);
        JPanel timePanel = new JPanel(g);

        currentTime = new JLabel("",JLabel.RIGHT);
        newTime();
        timePanel.add(currentTime);

        lastUpdateTime = new JLabel("",JLabel.RIGHT);
        newUpdate();
        timePanel.add(lastUpdateTime);

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add("Center",new JLabel("Dfs System-wide Error Summary"));
        northPanel.add("East",timePanel);
        add("North",northPanel);
        add("Center",currentMessage);
        add("East",buttonPanel);
    }
    private String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        return formatter.format(new Date());
    }	
    private void newTime() {
        currentTime.setText(getTime());
    }

    /**
     * Public so callers can stamp the bar whenever they finish an update.
     */
    public void newUpdate() {
        lastUpdateTime.setText("Last Update: "+getTime());
    }

    /**
     * Enables both buttons; the reset to red reaches the label on the next timer tick, which
     * applies foregroundColor.
     */
    public void newMessage(String theMessage, String ws, String comp, long mid) {
        currentMessageText = theMessage;
        currentMessage.setText(theMessage);
        okButton.setEnabled(true);
        gotoButton.setEnabled(true);
        foregroundColor = Color.red;
        currentMessageWorkStation = ws;
        currentMessageComponent = comp;
        currentMessageId = mid;
    }
    public String getLastMessage() {
        return currentMessageText;
    }

    public String getMessageWorkStation() {
        return currentMessageWorkStation;
    }

    public String getMessageComponent() {
        return currentMessageComponent;
    }

    public long getMessageId() {
        return currentMessageId;
    }

    public void setMessageId(long mi) {
        currentMessageId = mi;
    }

    public void setLastMessage(String s) {
        currentMessageText = s;
    }
    
    /**
     * Clear is recognised by its "clear" action command, which the AWT button takes from its
     * label; every other event is treated as a timer tick.
     */
    public void actionPerformed(ActionEvent e) {
	
        if (e.getActionCommand() == "clear") {
            // Only the label is blanked; getLastMessage and the other getters still return the
            // cleared message's values.
            currentMessage.setText("");
            okButton.setEnabled(false);
            gotoButton.setEnabled(false);
        }
        else {
            // Stopped and restarted around the repaint so the next tick comes a full second after
            // this one is handled.
            flashTimer.stop();
            if (foregroundColor == Color.red) {
                foregroundColor = Color.black;
            }
            else {
                foregroundColor = Color.red;
            }
            currentMessage.setForeground(foregroundColor);
            currentMessage.repaint();
            newTime();
            flashTimer.restart();
        }
    } 
}
