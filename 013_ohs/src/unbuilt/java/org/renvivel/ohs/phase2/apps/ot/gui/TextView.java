/*
 * Frame that shows a block of text in a scrolling area and lets the user close it or save the text
 * to a chosen file. The constructor builds, sizes and shows the window at once. Save writes the
 * string given to the constructor, not the text area's current contents.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;

public class TextView extends JFrame 
{
  public JButton closeButton;
  public JButton saveButton;
  public JButton printButton;
  private JTextArea textArea;
  private String text;
  private JFileChooser jfc = new SwingFileChooser();
  
  
 
  public TextView(String newText) {
    super("Queues holding OB");
    text=newText;
    // The components must be added before pack so the frame is sized around them.
    init();
    pack();
    setVisible(true);
  } 
  
  
   private void init() {
     closeButton=new JButton("Close");
     saveButton=new JButton("Save");
     printButton=new JButton("Print");
     
     textArea=new JTextArea(text);
     JScrollPane scrollPane;
     
     scrollPane = new JScrollPane(textArea);
     
     JPanel content=new JPanel();
     content.setLayout(new GridBagLayout());
     Container c = content;

     
     // The scroll pane spans five columns of row 0 and takes all extra space, while the buttons
     // sit on row 1.
     GridBagAdder.add(c,scrollPane,0,0,5,1,1,1,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
     GridBagAdder.add(c,closeButton,0,1,1,1,0,0,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
     GridBagAdder.add(c,saveButton,1,1,1,1,0,0,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
     // An empty label with horizontal weight 1 absorbs spare width in column 2, pushing the Print
     // button in column 4 to the right edge.
     GridBagAdder.add(c,new JLabel(),2,1,1,1,1,0,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
     GridBagAdder.add(c,printButton,4,1,1,1,0,0,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
     getContentPane().add(c);
     printButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        }
      });
      
      saveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // With a null parent, the chooser is not tied to this frame.
          int returnVal=jfc.showSaveDialog(null);
          if (returnVal==JFileChooser.APPROVE_OPTION) {
            try {
            FileWriter fw=new FileWriter(jfc.getSelectedFile());
            fw.write(text);
            fw.close();
            } catch (IOException ex) {
              // On a write failure the user sees an error dialog naming the file, and the stack
              // trace goes to standard error.
              String message=("An error occured while writing file "+jfc.getSelectedFile());
              JOptionPane.showMessageDialog(null,message,"I/O Error",JOptionPane.ERROR_MESSAGE);
              ex.printStackTrace();  
            }
          }
        }
      });      
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Disposes only this frame, and other windows stay open.
          dispose();
        }
      });
    }
  
}
