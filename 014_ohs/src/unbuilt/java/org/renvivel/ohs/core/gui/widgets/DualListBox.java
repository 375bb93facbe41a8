package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.ArrayListTransferHandler;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.models.ValidationAddDualList;

/**
 * Description: A dual list box with source and destination list boxes.
 */
public class DualListBox extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * One handler instance is shared by both lists when both support dragging.
     */
    ArrayListTransferHandler arrayListHandler;
    
    private final String AUTOSORT = "AutoSort";
    private final String DRAG = "Drag & Drop";
    
    // These values select which of the lists support drag & drop
    public final static int DRAG_NONE = 0;
    public final static int DRAG_SOURCE = 1;
    public final static int DRAG_DESTINATION = 2;
    public final static int DRAG_BOTH = 3;
    
    /**
     * This only has an effect when the type allows dragging. init() forces it off for DRAG_NONE
     * and for unknown types.
     */
    public final static boolean RUNTIME_SWITCHABLE = true;
    public final static boolean RUNTIME_NOT_SWITCHABLE = false;

    
    private final Color autoSortedColor = new Color(250,250,250);
    private final Color dragColor = Color.white;
    
    /**
     * The value stays -1 if the dialog is hidden without pressing either button. A second showing
     * keeps the value from the previous close until a button sets it again.
     */
    private int returnValue_ = -1; // Set to 0 (OK) or 2 (Cancel) when the dialog is closed.
    private JLabel labelSourceList_ = new JLabel();
    private ValidationAddDualList addValidation_ = null;
    private JList source_;
    private JLabel label2_ = new JLabel();
    private JList destination_;

    private DefaultListModel srcModel_;
    private DefaultListModel destModel_;
    private JButton addOne_ = null;
    private JButton removeOne_ = null;
    private JButton ok_ = null;
    private JButton cancel_ = null;
    private boolean isDestSorted = true;
    private boolean isSourceSorted = true;
    private int type = DRAG_NONE;
    private boolean isRuntimeSwitchable = RUNTIME_NOT_SWITCHABLE;
        
    private Dimension windowPreferredSize = new Dimension(400,500);
    
    /**
     * Messages are logged under the DbbView category, not under this class.
     */
    private static Logger stdlog_ = Logger.getLogger(DbbView.class);
    
    /**
    * Sets up the gui elements
    */
    public DualListBox(JFrame f,DefaultListModel srcModel, DefaultListModel destModel) {
        // The dialog is modal, so a caller's setVisible(true) returns only after OK or Cancel
        // hides it. The caller then reads getValue() and getDestModel().
        super(f, "Export", true);
        
        this.srcModel_=srcModel;
        this.destModel_ =destModel;
        // init() must run before the listeners are attached, because ok_, cancel_, addOne_ and
        // removeOne_ are created inside it.
        init();
        ok_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    okDualAction();
                }
            }
        );
        cancel_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    cancelAction();
                }
            }
        );
        addListeners();
        pack();
        
    } // End DualListBox
    
    public DualListBox(JFrame f, DefaultListModel srcModel, DefaultListModel destModel, int type, boolean isSwitchable) {
        super(f, "Export", true);
        this.srcModel_=srcModel;
        this.destModel_ =destModel;
        // Values outside DRAG_NONE..DRAG_BOTH are reset to DRAG_NONE by init().
        this.type = type;
        this.isRuntimeSwitchable = isSwitchable;
        
        init();
        ok_.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        okDualAction();
                    }
                }
            );
            cancel_.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        cancelAction();
                    }
                }
            );
            addListeners();
            pack();
    } // End DualListBox
    
    /**
    * Used to determine which button was pushed
    * @return returnValue 0 = "OK" others = "Cancel".
    */
    public int getValue() {
        return returnValue_;
    }
    
    /**
    * The source data available in a vector.
    * @param srcData A list with the source data
    */
    public void setSourceModel(Vector<String> srcData) {
        // Elements are appended to whatever the model already holds; the model is not cleared
        // first.
        for (int i=0; i<srcData.size(); i++) {
            addSrcElement(srcData.elementAt(i));
        }
        if (isSourceSorted) {
            sortListModel(srcModel_);
        }
    } // End setSource
    
    /**
     * Remove from the source list the elements inserted as a parameter
     * @param srcRemoveList
     */
     public void removeFromSourceList(Object[] srcRemoveList) {
          // removeElement drops only the first element equal to each entry. Entries not in the
          // list are ignored, and a null array does nothing.
          if (srcRemoveList != null) {
              for (int i=0;i<srcRemoveList.length;i++) {
                  srcModel_.removeElement(srcRemoveList[i]);
              }
          }
     }
     
     /**
      * Remove from the destination list the elements inserted as a parameter
      * @param destRemoveList
      */
      public void removeFromDestList(Object[] destRemoveList) {
           if (destRemoveList != null) {
               for (int i=0;i<destRemoveList.length;i++) {
                   destModel_.removeElement(destRemoveList[i]);
               }
           }
      }
    
    /**
    * Adds an element to the source list
    * @param element the element to add
    */
    private void addSrcElement(String element) {
        // No duplicate check is made, so adding the same string twice shows it twice.
        srcModel_.addElement(element);
    }
    
    /**
     * Adds an element to the destination list
     * @param element the element to add
     */
     private void addDestElement(Object element) {
             destModel_.addElement(element);
      
     }

    /**
    * The source data available in an array.
    * @param srcData A list with the source data
    */
    public void setSourceModel(String[] srcData) {
        for (int i=0; i<srcData.length; i++) {
            addSrcElement(srcData[i]);
        }
        if (isSourceSorted) {
            sortListModel(srcModel_);
        }
    } // End setSource
    
    
    /**
    * The destination data available in a vector.
    * @param destData A list with the data that are currently in the destination
    */
    public void setDestModel(Vector<String> destData) {
        for (int i=0;i<destData.size();i++) {
            addDestElement(destData.elementAt(i));
        }
        
        if (isDestSorted) {
            sortListModel(destModel_);
        }
    } // End setDest
    
    
    /**
    * The destination data available in an array.
    * @param destData
    */
    public void setDestModel(Object[] destData) {
       for (int i=0;i<destData.length;i++) {
           addDestElement(destData[i]);
       }
       
       if (isDestSorted) {
           sortListModel(destModel_);
       }
       
    } // End setDest
    
    
    /**
    * @return List The modified destination list box
    */
    public Object[] getDestModel() {
        return destModel_.toArray();
    } // End getDest
    
    /**
    * Set the Choosers values.
    * @param srcData A list with the source data
    * @param destData The data that are current in the destination
    */
    public void setLists(Vector<String> srcData, Vector<String> destData) {
        // This builds fresh models and installs them in the existing JLists, so the selection
        // mode, transfer handlers, drag flags and colours set in init() are kept.
        srcModel_ = new DefaultListModel();
        for (int i=0;i<srcData.size();i++) {
            srcModel_.addElement(srcData.elementAt(i));
        }
        if (isSourceSorted) {
            sortListModel(srcModel_);
        }
        source_.setModel(srcModel_);
        destModel_ = new DefaultListModel();
        for (int i=0;i<destData.size();i++) {
            destModel_.addElement(destData.elementAt(i));
        }
        if (isDestSorted) {
            sortListModel(destModel_);
        }
        
        destination_.setModel(destModel_);
    } // End setLists
    
    /**
     * Sets the cell renderer of both lists
     */
    public void setCellRenderers(ListCellRenderer renderer) {
        source_.setCellRenderer(renderer);
        destination_.setCellRenderer(renderer);
    }
    
    /**
     * Sets the source title in the dialog
     */
    public void setSourceTitle(String title) {
        labelSourceList_.setText(title);
    }
    
    /**
     * Sets the destination title in the dialog
     */
    public void setDestinationTitle(String title) {
        label2_.setText(title);
    }
    
    /**
    * Builds the lists, the buttons and the layout of the dialog
    */
    private void init() {
        // The lists must exist before the switch, which installs handlers and colours on them.
        source_ = new JList(srcModel_);
        destination_ = new JList(destModel_);
        arrayListHandler = new ArrayListTransferHandler();
        source_.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        destination_.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The background marks the mode. White (dragColor) means the list accepts drag & drop; the
        // slightly grey 250,250,250 means it is auto-sorted.
        switch (type) {
            case DRAG_NONE:
                source_.setBackground(autoSortedColor);
                destination_.setBackground(autoSortedColor);
                // When no D&D is in place runtime switching is not enabled.
                isRuntimeSwitchable = RUNTIME_NOT_SWITCHABLE;
                break;
            case DRAG_SOURCE:
                source_.setTransferHandler(arrayListHandler);
                source_.setDragEnabled(true);
                source_.setBackground(dragColor);
                destination_.setBackground(autoSortedColor);
                break;
            case DRAG_DESTINATION:
                source_.setBackground(autoSortedColor);
                destination_.setTransferHandler(arrayListHandler);
                destination_.setDragEnabled(true);
                destination_.setBackground(dragColor);
                break;
            case DRAG_BOTH:
                source_.setTransferHandler(arrayListHandler);
                source_.setDragEnabled(true);
                source_.setBackground(dragColor);
                
                destination_.setTransferHandler(arrayListHandler);
                destination_.setDragEnabled(true);
                destination_.setBackground(dragColor);
            
                break;
            default:
                source_.setBackground(autoSortedColor);
                destination_.setBackground(autoSortedColor);
                type = DRAG_NONE;
                // When no D&D is in place runtime switching is not enabled.
                isRuntimeSwitchable = RUNTIME_NOT_SWITCHABLE;
                break;
        }
        // Both flags default to true, so the initial content is sorted even when dragging is
        // enabled. Every element must be Comparable with the others, or sortListModel throws.
        if (isSourceSorted) {
            sortListModel(srcModel_);
        }
        if (isDestSorted) {
            sortListModel(destModel_);
        }
        
        JPanel panel = new JPanel();
        JPanel panelContainer = new JPanel();
        panelContainer.setLayout(new BoxLayout(
                panelContainer, BoxLayout.Y_AXIS));
        
        panel.setLayout(new BoxLayout(
                panel, BoxLayout.X_AXIS));
        JPanel sourceListPanel = new JPanel();
        sourceListPanel.setLayout(new BoxLayout(
                sourceListPanel, BoxLayout.Y_AXIS));
        JPanel buttonTransferPanel = new JPanel();
        buttonTransferPanel.setLayout(new BoxLayout(
                buttonTransferPanel, BoxLayout.Y_AXIS));
        
        JPanel destListPanel = new JPanel();
        destListPanel.setLayout(new BoxLayout(
                destListPanel, BoxLayout.Y_AXIS));
        
        JPanel buttonListPanel = new JPanel();
        buttonListPanel.setLayout(new BoxLayout(
                buttonListPanel, BoxLayout.X_AXIS));
        
        // Construct the panel containing the source model.
        Dimension preferredListSize = new Dimension(200, 200);
        labelSourceList_.setText("Source list");
        
        JScrollPane srcScrollPane = new JScrollPane(source_,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        srcScrollPane.setPreferredSize(preferredListSize);
        sourceListPanel.add(labelSourceList_);
        sourceListPanel.add(srcScrollPane);
        
        // Construct the panel containing the buttons for transfering
        // data from one list to the other.
        addOne_ = new JButton(">");
        removeOne_ = new JButton("<");
        FontMetrics fm = addOne_.getFontMetrics(addOne_.getFont());
        
        // could incorporate insets but this will work
        int y = fm.getHeight() + 25;
        int x = fm.charWidth('>') + 40;
        Dimension preferredSize = new Dimension(x, y);

        buttonTransferPanel.add(addOne_);
        // Setting max, min and preferred to the same size stops BoxLayout from stretching the
        // buttons to the column width.
        addOne_.setMaximumSize(preferredSize); 
        addOne_.setMinimumSize(preferredSize); 
        addOne_.setPreferredSize(preferredSize); 
        
        buttonTransferPanel.add(removeOne_);
        removeOne_.setMaximumSize(preferredSize); 
        removeOne_.setMinimumSize(preferredSize); 
        removeOne_.setPreferredSize(preferredSize); 
        
        
        // The original border is taken from addOne_ only and reused for both buttons, each wrapped
        // in a 2-pixel empty margin.
        Border border = addOne_.getBorder();
        Border margin = new EmptyBorder(2,2,2,2);
        addOne_.setBorder(new CompoundBorder(margin,border));
        removeOne_.setBorder(new CompoundBorder(margin,border));
        addOne_.setAlignmentX(Component.CENTER_ALIGNMENT);
        addOne_.setAlignmentY(Component.CENTER_ALIGNMENT);
        removeOne_.setAlignmentX(Component.CENTER_ALIGNMENT);
        removeOne_.setAlignmentY(Component.CENTER_ALIGNMENT);
        
        // Construct the panel containing the destination model.
        label2_.setText("Destination list");
        destListPanel.add(label2_);
        JScrollPane destScrollPane = new JScrollPane(destination_,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        destScrollPane.setPreferredSize(preferredListSize);
        destListPanel.add(destScrollPane);

        // OK and Cancel buttons
        ok_ = new JButton("OK");
        buttonListPanel.add(ok_);
        cancel_ = new JButton("Cancel");
        buttonListPanel.add(cancel_);
        
        
        // Construct radio group for drag & dropping, only if runtime switching is enabled
        if (isRuntimeSwitchable) {
            ButtonGroup group = new ButtonGroup();
            JRadioButton addButton = new JRadioButton(AUTOSORT, false);
            buttonListPanel.add(addButton);
            group.add(addButton);
            addButton.addActionListener(this);
            addButton = new JRadioButton(DRAG, true);
            buttonListPanel.add(addButton);
            group.add(addButton);
            addButton.addActionListener(this);            
            actionPerformed(new ActionEvent(addButton, ActionEvent.ACTION_PERFORMED, DRAG));
        }
        
        
        // Add panels panels panels
        panel.add(sourceListPanel);
        panel.add(buttonTransferPanel);
        panel.add(destListPanel);
        panelContainer.add(panel);
        panelContainer.add(buttonListPanel);
        // The window size is applied only here. Calling setWindowPreferredSize after construction
        // does not resize the dialog.
        panelContainer.setPreferredSize(windowPreferredSize);
        setContentPane(panelContainer);
    } // End init
    
    /**
    * Connects the transfer buttons to their actions
    */
    protected void addListeners() {
        addOne_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    addAction(event);
                }
            }
        );
        removeOne_.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    removeAction(event);
                }
            }
        );

         
    } // End addListeners
    
    /**
     * The listener added here runs on the same click as okDualAction, which hides the dialog.
     */
    public void addOkActionListener( ActionListener okAction ) {
        ok_.addActionListener(okAction);
    }
    
    public void addCancelActionListener( ActionListener cancelAction) {
        cancel_.addActionListener(cancelAction);
    }
    
    /**
    * Option the move selected items of the source list inside the destination list
    * @param e ActionEvent for the current button.
    */
    void addAction(ActionEvent e) {
        // The validator may drop or change entries and must return a non-null array. An entry it
        // changes is added to the destination, but removeElement then finds no equal item, so the
        // original stays in the source.
        Object[] srcSelList = getSourceSelected();
        if (getAddValidation() != null) { 
            srcSelList =  getAddValidation().validateDataAction(srcSelList);
        }
        if (srcSelList.length > 0) {
            for (int i = 0; i < srcSelList.length; i++) {
                // Each item is appended to the destination before being removed from the source.
                // Items then sit at the end until a sort runs.
                destModel_.addElement(srcSelList[i]);
                srcModel_.removeElement(srcSelList[i]);
            }
        }
        if (isSourceSorted) {
            sortListModel(srcModel_);
        }
        if (isDestSorted) {
            sortListModel(destModel_);
        }
        // Selections are cleared because the moves and re-sorts shift rows, so the old indices
        // would mark the wrong items.
        source_.clearSelection();
        destination_.clearSelection();
    } // End addAction
    
    /**
     * @return the items selected in the source list
     */
    public Object[] getSourceSelected() {
        return source_.getSelectedValues();
    }
    
    /**
     * Sort the Objects inserted inside the the source list.
     * The fuction uses the sort inside the ArrayList class
     * @param srcModel
     */
     private void sortListModel(DefaultListModel srcModel) {
          // The model is sorted by natural order, with equal elements keeping their relative
          // order. An empty model is left empty. A null or non-Comparable element throws
          // ClassCastException or NullPointerException before the model is touched.
          Object elemList[] = srcModel.toArray();
         
          List<Comparable<Object>> list = new ArrayList<Comparable<Object>>();
          if (elemList != null) {
              for (int i=0;i<elemList.length;i++) {
                 list.add((Comparable<Object>) elemList[i]);
                 
              }
          }
          Collections.sort(list);
          
          // The model is emptied and refilled, which fires removal and add events and drops any
          // selection in the list.
          srcModel.removeAllElements();
          for (int i=0;i<list.size();i++) {
                 srcModel.addElement(list.get(i));
          }
     }
    
    /**
    * Option the move selected items of the destination list inside the source list
    * @param e ActionEvent for the current button.
    */
    void removeAction(ActionEvent e) {
        // No validation is applied in this direction; every selected destination item goes back to
        // the source.
        Object[] destSelList = destination_.getSelectedValues();
        if (destSelList.length > 0) {
        for (int i = 0; i < destSelList.length; i++) {
            srcModel_.addElement(destSelList[i]);
            destModel_.removeElement(destSelList[i]);
        }
        }
        if (isSourceSorted) {
            sortListModel(srcModel_);
        }
        if (isDestSorted) {
            sortListModel(destModel_);
        }
        source_.clearSelection();
        destination_.clearSelection();
    } // End removeAction
    
    /**
    * When the OK button is selected this method is called 
    * and sets the return value.
    */
    public void okDualAction() {
        // OK_OPTION is 0; CANCEL_OPTION in cancelAction is 2.
        returnValue_ = JOptionPane.OK_OPTION;
        setVisible(false);
    } // End okDualAction
    
    /**
    * When the cancel button is seledcted this method is called and 
    * the return value is set.
    */
    void cancelAction() {
        returnValue_ = JOptionPane.CANCEL_OPTION;
        setVisible(false);
    } // End cancelAction

    /**
     * @param ValidationAddDualList A parameter that contains a reference to an object that will be used to valuate the source items which will be copied in the 
     * destination list
     */
    public void setAddValidation(ValidationAddDualList addValidation_) {
        this.addValidation_ = addValidation_;
    }
    /**
     * @return Validazione per i dati -->un oggetto esterno può confermare,verificare e modificare i valori che verranno aggiunti
     * alla lista di destinazione
     */
    private ValidationAddDualList getAddValidation() {
        return addValidation_;
    }
    
    public boolean isDestSorted() {
        return isDestSorted;
    }
    
    public void setDestSorted(boolean isDestSorted) {
        this.isDestSorted = isDestSorted;
        // Drag order and automatic sorting are exclusive on the destination. Turning sorting on
        // disables dragging and re-sorts at once; turning it off re-enables dragging.
        if (isDestSorted) {
            // Disable Drag & Drop, it has no meanings with sorted list 
            destination_.setDragEnabled(false);
            stdlog_.debug("The destination list is now automatically sorted. You cannot change the order by drag&drop items");
            sortListModel(destModel_);
        } else {
            destination_.setDragEnabled(true);
            stdlog_.debug("Autosorting is disable. You can now change the order by drag&drop items");
        }
    }

    public boolean isSourceSorted() {
        return isSourceSorted;
    }

    public void setSourceSorted(boolean isSourceSorted) {
        this.isSourceSorted = isSourceSorted;
        // The current content is sorted on either value of the flag. Only later adds and removes
        // check isSourceSorted, and dragging on the source is not changed here.
        sortListModel(srcModel_);
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Only lists that the type makes draggable are touched. DRAG_NONE never shows the radio
        // buttons, so its cases are inert.
        if (command.equals(DRAG)) {
            switch (type) {
            case DRAG_NONE:
                // never valid;
                break;
            case DRAG_SOURCE:
                source_.setBackground(Color.white);
                setSourceSorted(false);
                break;
            case DRAG_DESTINATION:
                destination_.setBackground(Color.white);
                setDestSorted(false);
                break;
            case DRAG_BOTH:
                source_.setBackground(Color.white);
                destination_.setBackground(Color.white);
                setSourceSorted(false);
                setDestSorted(false);
                break;
            default:
                break;
        }
            
        } else if (command.equals(AUTOSORT)) {
            switch (type) {
                case DRAG_NONE:
                    // never valid;
                    break;
                case DRAG_SOURCE:
                    source_.setBackground(Color.lightGray);
                    setSourceSorted(true);
                    break;
                case DRAG_DESTINATION:
                    destination_.setBackground(Color.lightGray);
                    setDestSorted(true);
                    break;
                case DRAG_BOTH:
                    source_.setBackground(Color.lightGray);
                    destination_.setBackground(Color.lightGray);
                    setSourceSorted(true);
                    setDestSorted(true);
                    break;
                default:
                    break;
            }
        }
    }

    public Dimension getWindowPreferredSize() {
        return windowPreferredSize;
    }

    public void setWindowPreferredSize(Dimension windowPreferredSize) {
        this.windowPreferredSize = windowPreferredSize;
    }
    
    
} // End class DualListBox
