/*
 * Shows two lists side by side with a small toolbar between them; its buttons move the selected
 * items from one list to the other. The button handlers read the leftList and rightList fields at
 * click time and set selectionChanged, which callers check to learn whether the user moved
 * anything. The public move methods shift single items without touching that flag. The button
 * icons are loaded once, when the class is first used.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.renvivel.ohs.core.gui.utilities.ImageUtils;

public class ListTransfer extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Tooltip texts for the two toolbar buttons.
     */
    private static final String ASSIGN = "Assign element";
    private static final String DEASSIGN =  "DeAssign element";
    /**
     * Preferred width and height in pixels of each list's titled panel.
     */
    public static final int LIST_WIDTH = 250;
    public static final int LIST_HEIGHT = 130;

    /**
     * Set to true by the toolbar buttons when an item moves and never cleared in this class, so it
     * stays true for the life of the panel.
     */
    private boolean selectionChanged = false;

    /**
     * Held per instance, so each ListTransfer's movers and getters use its own lists.
     */
    public MutableList leftList;
    public MutableList rightList;
    private JPanel ctrlPanel;
    private JToolBar toolBar;
    private ActionListener rightToLeftMover;
    private ActionListener leftToRightMover;
    
    public JButton btnToLeft;
    public JButton btnToRight;

    /**
     * Places the left list in the WEST region, the toolbar in the centre and the right list in the
     * EAST region. The mover listeners must exist before makeNextRecordToolBarlPanel runs, because
     * that method attaches them to the buttons. The movers refer to rightList only when clicked,
     * so creating it after them works.
     */
    public ListTransfer(Object[] leftData,String leftTitle,Object[] rightData,String rightTitle){

        super(new BorderLayout());
        leftList =  new MutableList(leftData);
        
        JScrollPane jScrollPane = new JScrollPane(leftList);
        /* Create a panel that uses GridLayout. */
        JPanel leftPanel = new JPanel(new GridLayout(1, 0));
        leftPanel.setPreferredSize(new Dimension(LIST_WIDTH,LIST_HEIGHT));
        leftPanel.add(jScrollPane);
        leftPanel.setBorder(BorderFactory.createTitledBorder(leftTitle));
        add(leftPanel,BorderLayout.WEST);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
        leftToRightMover = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                    
                    // The selection is copied into an array before any removal, so taking items
                    // out of the list does not disturb the loop. The flag is set only if at least
                    // one item was selected.
                    Object[] values = leftList.getSelectedValues();
                    for (int i = 0; i < values.length; i++) {
                  leftList.removeElement(values[i]);
                  rightList.addElement(values[i]);
                  selectionChanged = true;
                    }
                 leftList.repaint();
                 rightList.repaint();
            }
        };
        buttonPanel.add(new JSeparator(JSeparator.VERTICAL));
        rightToLeftMover = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                    
                    Object[] values = rightList.getSelectedValues();
                    for (int i = 0; i < values.length; i++) {
                  rightList.removeElement(values[i]);
                  leftList.addElement(values[i]);
                  selectionChanged = true;
                    }
                 leftList.repaint();
                 rightList.repaint();
            }
        };
        // Added without a constraint, so BorderLayout puts the toolbar panel in the CENTER region.
        add(makeNextRecordToolBarlPanel() );

        rightList = new MutableList(rightData);

        JScrollPane spr = new JScrollPane(rightList);
        /* Create a panel that uses GridLayout. */
        JPanel rightPanel = new JPanel(new GridLayout(1, 0));
        rightPanel.setPreferredSize(new Dimension(LIST_WIDTH,LIST_HEIGHT));
        rightPanel.add(spr);
        rightPanel.setBorder(BorderFactory.createTitledBorder(rightTitle));
        add(rightPanel,BorderLayout.EAST);
        
    }
    
  /**
   * Creates the button panel for the toolbar to add and remove
   * records from the list.
   * @return A panel for adding and removing records.
   */
  private JPanel makeNextRecordToolBarlPanel(){
      
      ctrlPanel = new JPanel();
      // A fixed 50 by 20 preferred size keeps the control column narrow between the two lists.
      ctrlPanel.setPreferredSize(new Dimension(50,20));
      toolBar = new JToolBar();
      toolBar.setFloatable(false);
      toolBar.setRollover(true);

      JButton button = null;
      
      // DeAssign button
      button = new JButton();
      button.addActionListener(rightToLeftMover);
      // The static icons are already loaded here, because static fields are initialised before any
      // constructor runs.
      button.setIcon(iconRightToLeft);
      button.setToolTipText(DEASSIGN);
      toolBar.add(button);
      toolBar.addSeparator();
      // Assign button
      button = new JButton();
      button.addActionListener(leftToRightMover);
      button.setIcon(iconLeftToRight);
      button.setToolTipText(ASSIGN);
      toolBar.add(button);
      ctrlPanel.add(toolBar,BorderLayout.PAGE_START);
      return ctrlPanel;
  }
  

    /**
     * Reports whether the user has moved any item with the toolbar buttons.
     */
    public boolean selectionChanged(){
        return selectionChanged;
    }

    public void moveFromLeftToRight(Object obj){
        // Ignores null. Moves one object without setting selectionChanged, so programmatic moves
        // are not reported as user changes.
        if( obj == null ) return;
        leftList.removeElement(obj);
        rightList.addElement(obj);
    }


    public void moveFromRightToLeft(Object obj){
        if( obj == null ) return;
        rightList.removeElement(obj);
        leftList.addElement(obj);
    }

    public MutableList getLeftList() {
        return leftList;
    }

    public MutableList getRightList() {
        return rightList;
    }

    public void setRightList(MutableList mutableList) {
        // Changes only the reference used by the movers and getters. The scroll pane keeps
        // the component it was built with.
        rightList = mutableList;   
    }
    
    /**
     * Loaded through ImageUtils when the class is initialised and shared by every instance.
     */
    public static ImageIcon iconRightToLeft  = createImageIcon("rightToLeft.gif");
    public static ImageIcon iconLeftToRight  = createImageIcon("leftToRight.gif");

    protected static ImageIcon createImageIcon(String path) {
        // The cast needs ImageUtils to return an ImageIcon for these names; any other Icon type
        // throws ClassCastException.
        ImageIcon icon = (ImageIcon) ImageUtils.getIcon(path);
        
        return icon;
    }

  
}
