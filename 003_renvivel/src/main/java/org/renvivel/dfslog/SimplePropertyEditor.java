package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
  * Simple gui for editing Properties objects. Uses property keys as
  * field labels, property values as field values. Currently no good
  * for multi-line property values.
  *
  * allows user to cancel.
  * the buttons always close & dispose of the dialog
  */
public class SimplePropertyEditor extends JDialog implements ActionListener {
	private JButton cancelButton=null;
        private JButton okButton=null;
	private JTextField[] fields=null;
        private String[] keys=null;
        private Properties props;
	private int nKeys=0;
	private boolean okSel=false;

	/**
	  * Creates dialog owned by the Frame passed in.
	  * Applies any changes to properties passed in.
	  */
        public SimplePropertyEditor(Frame frm, String title, boolean modal, 
        	Properties p)
        {
            super(frm, title, modal);

	    props = p;
	    setupDialog(); 
	}

	public Properties getProperties()
	{
		return props;
	}

	public boolean okSelected()
	{
		return okSel;
	}
        private void setupDialog()
        {
	    // One label/field row per property; the loop alternates label then field, so i/2 is the
	    // key index.
	    nKeys = 0;
	    for (Enumeration c = props.propertyNames(); c.hasMoreElements(); c.nextElement())
		nKeys++;
	    GridLayout g =  new GridLayout(nKeys,2);
	    g.setHgap(5);
            g.setVgap(5);
	    JPanel p = new JPanel(g);
	    boolean putLabel = true;

	    fields = new JTextField[nKeys];
	    keys = new String[nKeys];
	    Enumeration en = props.propertyNames();
	    for (int i=0;i<(nKeys*2);i++)
	    {
		if (putLabel)
		{
		    try {
		        keys[i/2] = (String) en.nextElement();
		    } catch (NoSuchElementException e)
		    {
			// If the enumeration runs short of nKeys, the key is left null and the loop stops, so
			// later entries stay null and are skipped on ok.
			keys[i/2] = null;
			break;
		    }
		    p.add(new JLabel(keys[i/2], JLabel.RIGHT));
		    putLabel=false;
		} else
		{
		     if (keys[i/2] != null)
		     {
		         JTextField f = new JTextField(
				props.getProperty(keys[i/2]));	
		         fields[i/2] = f;
			 p.add(f);

		         putLabel=true;
		     } else
		     {
		         fields[i/2] = null;
		         putLabel=true;
		     }
	         }
            }
            getContentPane().add(p, BorderLayout.CENTER);
            JPanel p1 = new JPanel(new FlowLayout());
            okButton = new JButton("ok");
            okButton.addActionListener(this);
            p1.add(okButton);
            cancelButton = new JButton("cancel");
            cancelButton.addActionListener(this);
            p1.add(cancelButton);

            getContentPane().add(p1, BorderLayout.SOUTH);
        }

        /** Button handlers **/

        public void actionPerformed(ActionEvent a)
        {
            // Cancel leaves the properties untouched and okSelected false.
            if (a.getSource() == cancelButton)
            {
               setVisible(false);
               dispose();
            }
	    else if (a.getSource() == okButton)
	    {
		okSel = true;
		// copy values from text fields into the properties
		props.clear();
		for (int i=0;i<nKeys;i++)
		{
	    		if (keys[i] != null)
	    		{	
				try
				{
					// A null field text makes Properties.put throw NullPointerException, which is
					// reported and that key is dropped.
					props.put(keys[i],fields[i].getText());
				} catch (NullPointerException e)
				{
					System.out.println(
					"Attempt to enter null property key");
				}
			}
		}
		// close up and free resources
            	setVisible(false);
            	dispose();
	    }

        }

}
