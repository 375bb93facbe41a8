/*
 * Swing table for editing template parameters, in which every Object column uses RendererFactory
 * to draw cells and EditorFactory to edit them, and the model is expected to be a TemplateModel.
 * Mouse handling on the header lets the user drag numbered columns to reorder them in the model,
 * keeps description (label) columns fixed, and shows a hover tooltip with the description of the
 * template a column belongs to. A listener on each enclosing Window, and on removal from the
 * component hierarchy, stops any open edit and saves the model, and setModel saves the old model
 * before it is replaced. editCellAt keeps the triggering event so that getCellEditor can tell the
 * editor factory which modifier keys were held.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ODTemplateTable extends JTable {
    
    
   protected static int maxColumnCountBeforeScrolling = 6;  // if no of templates >6 then switch off auto resizing

   private EventObject  eventObject_;
   private JTableHeader tableHeader_;
   private EditorFactory editFact_;
   private RendererFactory rendFact_;
   private boolean readOnly_;
   private ColumnListener mouseListener_;
   private ColumnListener mouseMotionListener_;
   private Ancestor ancestor_;
   /**
    * A single JToolTip is created per table and handed out by createToolTip, so every tooltip this
    * table shows reuses the same component.
    */
   private JToolTip multiLineToolTip_ = new JToolTip();

   /**
    * Set by whoever places the table in a scroll pane; it is only read in tableChanged, where it
    * decides whether wide tables switch to fixed column widths.
    */
   private boolean inScrollPane_ = false;
   
   /**
    * Guards the focus-listener removal in editCellAt so that it runs at most once for each table
    * instance, on the first edit that starts.
    */
   private boolean didIt = false;

   /**
    * Class name that editCellAt compares against the "focusOwner" listeners on the keyboard focus
    * manager.
    */
   private String badGuy = "javax.swing.JTable$CellEditorRemover";
    
    /**
	 * Creates a new instance of ODTemplateTable 
	 */
	ODTemplateTable(TableModel model) {
		super(model);
		init();
	}
	
    ODTemplateTable() {
		super();
		init();	
	}
	
	 public JToolTip createToolTip(){
          return multiLineToolTip_;
     }
	 		
	/**
	 * Installs the shared renderer and editor factories as the defaults for Object.class, so every
	 * column without its own class-specific renderer or editor uses them.
	 */
	public void init() {
		setAutoCreateColumnsFromModel(true);
		rendFact_ = new RendererFactory();
		setDefaultRenderer((objectClass==null? (objectClass = classForName("java.lang.Object")):objectClass),rendFact_);
		editFact_ = new EditorFactory(new JTextField());
		setDefaultEditor((objectClass==null? (objectClass = classForName("java.lang.Object")):objectClass),editFact_);	
		if (getModel() != null) {
		    addMouseListeners();
	    }
		setCellSelectionEnabled(true);
		setSurrendersFocusOnKeystroke(true);
	}
	
	public void setIsInScrollPane(boolean inScrollPane) {
		inScrollPane_ = inScrollPane;
	}
	
	public boolean isInScrollPane() {
		return inScrollPane_;
	}
	
	/**
	 * Only indices above zero change the selection, so row 0 or column 0 leave it as it was; for
	 * example setRowColumn(0, 3) selects column 3 and leaves the row selection unchanged.
	 */
	public void setRowColumn(int row,int column) {
		if (column > 0) {
			setColumnSelectionInterval(column,column);
		}
		if (row > 0) {
			setRowSelectionInterval(row,row);
		}
	}
	
	public void setModel(TableModel model) {
	    // Any open edit is committed first so the value typed into the editor reaches the old
	    // model before that model saves and is replaced.
	    if (this.getCellEditor() != null ) {
	        this.getCellEditor().stopCellEditing();
	    }
	    // Save pending changes of the current model before replacing it
	    if (dataModel instanceof AcquisitionModel)
			((AcquisitionModel)dataModel).saveChanges();
		else if (dataModel instanceof ODGridModel)
			((ODGridModel)dataModel).saveChanges();
		// JTable.setModel fires a structure change on this table, so tableChanged runs and casts
		// the new model to TemplateModel whenever it has columns.
		super.setModel(model);
		// addMouseListeners is guarded by null checks, so calling it again here for each new model
		// does not attach duplicate header or ancestor listeners.
		addMouseListeners();
	}
	
	public void processKeyEvent (KeyEvent e) {
		super.processKeyEvent(e);
	}	
	
	public void tableChanged(TableModelEvent e) {	
        super.tableChanged(e);		
        // Only structure changes (a null event or the header row) reset sizing and selection;
        // ordinary cell updates return after the superclass has handled them.
        if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
        	sizeColumnsToFit(-1);
        	createDefaultSelectionModel();
		    if (getModel().getColumnCount() > 0) {
		    	TemplateModel model = (TemplateModel)this.getModel();
		    	int currentColumn = model.getCurrColumn();
		    	clearSelection ();
	            // After a structure change the selection moves to the model's current column.
	            setColumnSelectionInterval (currentColumn, currentColumn);
	            TableColumnModel col_model = this.getColumnModel ();
		 	    // With 7 columns in a scroll pane each column is set to 200 pixels (1400 in total)
		 	    // and auto-resize is switched off so the table scrolls horizontally; with 6 or
		 	    // fewer, or outside a scroll pane, all columns are squeezed to fit.
		 	    if (getModel().getColumnCount() > maxColumnCountBeforeScrolling && isInScrollPane()) {
		         	this.setAutoResizeMode(AUTO_RESIZE_OFF);
		                 	
		         	Enumeration col = col_model.getColumns();
		         	while (col.hasMoreElements()) {
		         	  	TableColumn column = (TableColumn)col.nextElement();
		            	column.setPreferredWidth(200);
		         	}
		        } else {
		      		this.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		        }
		    } else {
		    	clearSelection ();
		    }	
        }
 	  }
    
 
	public void addMouseListeners() {
		tableHeader_ = getTableHeader();
		// The ColumnListener serves as both the mouse listener and the motion listener on the
		// header.
		if (tableHeader_ != null && mouseListener_ == null) {
		    mouseListener_ = new ColumnListener();
		    tableHeader_.addMouseListener(mouseListener_);
		    tableHeader_.addMouseMotionListener(mouseListener_);
	    }
	    if (ancestor_==null) {
	        ancestor_ = new Ancestor();
	        addAncestorListener(ancestor_);
	    }	    	
	}
	
	private void removeMouseListeners() {
		if (mouseListener_!=null) {
			tableHeader_.removeMouseListener(mouseListener_);
			tableHeader_.removeMouseMotionListener(mouseListener_);
		}
	}

	/**
	 * Tracks one header gesture: mousePressed records the pressed column and clears resize,
	 * mouseDragged notes whether the drag is a column resize, and mouseReleased then either
	 * rejects the move, moves the column in the model, or does nothing for a resize.
	 */
	private class ColumnListener implements MouseListener,MouseMotionListener {
	    private int pressedIndex_;
	    private TableColumn resize;
	    
	    public void mouseReleased(MouseEvent e) {
	   		// A drag that started on a column border is a resize, not a move, so nothing is
	   		// reordered.
	   		if (resize != null )
	   			return;
	   		TemplateModel model = (TemplateModel)getModel();
	   		int index;
	   	    // Description columns are fixed. The structure change fired here throws away the
	   	    // visual drag and restores the model order. A click released on the same column moves
	   	    // nothing.
	   	    if (((TemplateModel)getModel()).isLabel(pressedIndex_) &&
	   	        pressedIndex_ != tableHeader_.columnAtPoint(e.getPoint())) {
		   		JOptionPane.showMessageDialog(null,
		   		"Cannot move template description columns\nOnly columns with a number heading can be moved",
		   		"Invalid Move",
					JOptionPane.WARNING_MESSAGE);
				((AbstractTableModel)model).fireTableStructureChanged();
				return;
	   	    }   
	        // A release past the last column (columnAtPoint returns -1) is treated as a drop on
	        // the last column.
	        Point p = e.getPoint(); 		
	   		index = tableHeader_.columnAtPoint(p);
	   		if (index == -1)
	   			index = ((AbstractTableModel)model).getColumnCount()-1;
	   		TableColumnModel tcm = getColumnModel(); 		   		
	   		if ( pressedIndex_ != -1 && index != -1 && pressedIndex_ != index) {
	 		   	model.moveColumn(pressedIndex_,index);
	   		}
			// Once the move is done, the model's current column and row 0 are selected, and the
			// model's template signatures, now in the new order, are written back to its OD
			// object.
			if (ODTemplateTable.this.getModel().getColumnCount()>0) {
		  	   	ODTemplateTable.this.setColumnSelectionInterval(((TemplateModel)ODTemplateTable.this.getModel()).getCurrColumn(),((TemplateModel)ODTemplateTable.this.getModel()).getCurrColumn());
		   	   	ODTemplateTable.this.setRowSelectionInterval(0,0);
		   	   	
            	((TemplateModel)ODTemplateTable.this.getModel()).getOD().setSignatures(model.getTemplateSignatures());
		   	} 				
	    }
	
	
	 	public void mousePressed(MouseEvent e) {	    	
	    	resize = null;
	 	 	Point p = e.getPoint();
	    	TableColumnModel tcm = tableHeader_.getColumnModel();
	    	pressedIndex_ = tcm.getColumnIndexAtX(p.x);
	    	// Header presses commit any open cell edit before a column can be moved.
	    	stopCellEditing();
	    }
	    
	    public void mouseExited(MouseEvent e) {
	       stopCellEditing();
	    }
	    
	   	public void mouseClicked(MouseEvent e) {}	
		public void mouseEntered(MouseEvent e) {}
	   	/**
	   	 * The resizing column is captured only on the first drag event of a gesture, because
	   	 * resize stays set until the next mousePressed.
	   	 */
	   	public void mouseDragged(MouseEvent e) {
	   		if (resize == null)
	       		resize = tableHeader_.getResizingColumn();
	   			
	    }
	   
	   	/**
	   	 * Builds the header tooltip as "header : description", taking both from the nearest
	   	 * description column at or to the left of the hovered column; the text is set on the
	   	 * hovered column's renderer.
	   	 */
	   	public void mouseMoved(MouseEvent e) {
	   		TemplateModel model = (TemplateModel)ODTemplateTable.this.getModel();
 		  	Point p = e.getPoint();
    	  	int pressedIndex;
	    	
	 	   	TableColumnModel cm = tableHeader_.getColumnModel();
	    	pressedIndex = cm.getColumnIndexAtX(p.x);
	    	if (pressedIndex < 0)
	    		return;
	    	TableColumn tc = cm.getColumn(pressedIndex);
	    	TableCellRenderer rend = tc.getHeaderRenderer();
	    	if (rend == null) {
		      	rend = getTableHeader().getDefaultRenderer();
		    }
		    // walk back to the template description column this column belongs to
		    while (!model.isLabel(pressedIndex) && pressedIndex > 0) {
		    	pressedIndex--;
		    }
	    	if (pressedIndex >= 0 ) {
		    	tc = cm.getColumn(pressedIndex);
		    	TableCellRenderer defRend = tc.getHeaderRenderer();
			    
			    if (defRend == null) {
			      	defRend = getTableHeader().getDefaultRenderer();
			    }
			    String templDesc;
			    templDesc = "";
			    String header = (String)tc.getHeaderValue();
	        	templDesc = model.getInstrument().getTemplateDesc(header);
	       		String tT="";
	       		if (templDesc != null && templDesc.length()>0) {
		      		tT = header + " : "+templDesc;
		    	} else
		        	tT = "No Template Description : "+header;
	       		// The text is wrapped in html tags so Swing renders the tooltip as HTML.
	       		tT=new StringBuffer().append("<html>").append(tT.toString()).append("</html>").toString();
				((DefaultTableCellRenderer)rend).setToolTipText(tT);
			}
		}
	}
	
	/**
	 * The event is stored before calling the superclass because super.editCellAt calls
	 * getCellEditor(row, column), which reads its modifier keys; it is cleared again on each
	 * return path.
	 */
	public boolean editCellAt(int row, int column, EventObject e) {
		eventObject_ = e;
		if (!super.editCellAt(row,column,e)) {
			eventObject_ = null;
			return false;
		} else {
		    // The first edit that starts on this table looks for a "focusOwner" listener on the
		    // global keyboard focus manager whose class name matches badGuy and removes the first
		    // one found; later edits skip the search.
		    if (didIt) {
				eventObject_ = null;
				return true;
			}
			didIt =true;
	  		KeyboardFocusManager kbfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
   			PropertyChangeListener[] plist = kbfm.getPropertyChangeListeners("focusOwner");
   			for (int i =0;i<plist.length;i++) {
   				if (plist[i].getClass().getName().equals(badGuy)) {
   					kbfm.removePropertyChangeListener("focusOwner",plist[i]);
   					break;
   				}
   			}
   			eventObject_ = null;
	       	return true;
	   }
    }

    /**
     * Passing a null event means getCellEditor reports no modifier keys held.
     */
    public boolean editCellAt(int row, int column) {
       	return editCellAt(row,column,null);
   	}
   	
   	public void setColumnSelectionInterval(int index0, int index1) {
		super.setColumnSelectionInterval(index0, index1);
	}
	
   	public void stopCellEditing() {
		if (isEditing()) {
	  		TableCellEditor editor = getCellEditor();
	  	  	System.out.println(editor);
	   		editor.stopCellEditing();
	 	}
   	}
	
   	/**
   	 * Reports to the editor factory whether the edit was started with Shift, Meta or Alt held
   	 * (mouse) or with Meta held (key); any other event, including null, reports false.
   	 */
   	public TableCellEditor getCellEditor (int row, int column) {
   		boolean shiftPressed = false;
   		TableCellEditor edit = super.getCellEditor(row,column);
   		if (eventObject_ instanceof MouseEvent) {
   		    if (((MouseEvent)eventObject_).isShiftDown() ||
   		       ((MouseEvent)eventObject_).isMetaDown() ||
   		       ((MouseEvent)eventObject_).isAltDown()){
   		      	shiftPressed = true;
   		    }
		} else if (eventObject_ instanceof KeyEvent) {
   		    if (((KeyEvent)eventObject_).isMetaDown()){
   		      	shiftPressed = true;
		   	}
		}
		editFact_.setShiftPressed(shiftPressed);
   		return edit;
  	}
    
   /** Cached class of java.lang.Object. */
   static Class objectClass;

   /**
    * Returns the Class for the given name; a ClassNotFoundException is rethrown as
    * NoClassDefFoundError, an unchecked error, so callers need no try block.
    */
   static Class classForName(String s) {
        try {
            return Class.forName(s);
	} catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
   }    
    
    
    /**
     * Attached to each enclosing Window by Ancestor; releasing the mouse over a window or leaving
     * it commits any open edit and saves the TemplateModel.
     */
    private class TableMouseListener implements MouseListener {
    
        private void saveChanges() {
            TableModel model = getModel();
            if (model != null) {
                // stopCellEditing is skipped for an empty model; saveChanges still runs when the
                // model is a TemplateModel.
                if (model.getColumnCount() > 0) {
					stopCellEditing();
				}
                if (model instanceof TemplateModel) {
                    ((TemplateModel)model).saveChanges();
				}
            }
        }
        
        public void mouseClicked (MouseEvent e) {
        }
        
        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
            saveChanges();
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
            saveChanges();
        }
    }
    
    /**
     * One TableMouseListener instance is shared by every Window in the parent chain, and the
     * windows list records where it was added so that removal can undo it.
     */
    private class Ancestor implements AncestorListener {
    
        TableMouseListener listener;
        Container container;
        List windows = new ArrayList();
        
        /**
         * A listener is added to every Window up the parent chain, and each such Window is
         * recorded so that ancestorRemoved can remove it. The loop ends with container set to null.
         */
        public void ancestorAdded(AncestorEvent e) { 
            container = e.getAncestor();
            while (container != null) {
     
               if (container instanceof Window) {
                   if (listener == null)
                       listener = new TableMouseListener();
                   container.addMouseListener(listener);
                   windows.add(container);
               }
               container = container.getParent();
                   
            }
        } // end of ancestorAdded()

        public void ancestorMoved(AncestorEvent e) {} // end of ancestorMoved()

        public void ancestorRemoved(AncestorEvent e) {
		    // The listener is removed from every Window recorded by ancestorAdded.
		    for (int i = 0; i < windows.size(); i++)
		        ((Container)windows.get(i)).removeMouseListener(listener);
		    windows.clear();
		    // After the window listeners are removed, a table with columns commits any open edit
		    // and saves its model, so edits are not lost when the table leaves the hierarchy.
		    if (ODTemplateTable.this.getModel().getColumnCount()>0) {
			   	stopCellEditing();
			   	TemplateModel model = (TemplateModel)ODTemplateTable.this.getModel();
			   	model.saveChanges();
			}
        } // end of ancestorRemoved()
    }   
}
