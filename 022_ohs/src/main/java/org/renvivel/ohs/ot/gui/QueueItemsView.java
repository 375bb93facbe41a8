/*
 * Shows a queue's observation blocks as a read-only six-column table under a toolbar of buttons.
 * The view listens both to the Queue and to each ObservationBlock it holds. A Queue "collection"
 * event, or any block event, makes updateView rebuild the block-to-row map and replace the whole
 * table model, which QueueItemsTableModel fills from the queue's collection. Selected rows map
 * straight to queue positions because the model keeps the collection's order. The buttons are
 * public and get no listeners here, so callers wire their actions.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.docview.DegreeAdaptor;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.persistence.Config;

// ---------------------------------- QueueItemsView -------------------------------
public  class QueueItemsView extends JPanel  implements PropertyChangeListener {

    private Queue queue;
    private JScrollPane scrollPane;
    private JTable table;
    /**
     * Column headers; each row built in QueueItemsTableModel fills these six slots in this order.
     */
    private final static String columnNames[] = {"ID", "ObsRun", "Name", "Status", "RA", "Declination"};
    /**
     * Row width of the data array; it must match columnNames.length (6), since setDataVector pairs
     * each data row with these headers.
     */
    private final static int NCOLUMNS = 6;

    private JToolBar toolBar;
    /**
     * Public so outside code can attach listeners; buildToolBar only creates and places them.
     */
    public JButton deselectAllButton, displayButton, removeButton,
        markButton, commentButton, reloadButton, verifyButton,
        appendToExSequenceButton;

    //--------------------------- QueueItemsView ------------------------------------
    public QueueItemsView(Queue queue) {
        this.queue = queue;
        // Registers on the queue itself here, while init adds a registration on each block the
        // queue holds.
        this.queue.addPropertyChangeListener(this);

        init(this.queue);
    }

    //--------------------------- updateView ------------------------------------
    public void updateView(Queue queue) {
        // Detaches through this.queue, which is still the old queue at this point. When the same
        // queue is passed back in, the remove-then-add leaves one registration on it and on each
        // block.
        this.queue.removePropertyChangeListener(this);
        queue.addPropertyChangeListener(this);
        for (int i=0; i<this.queue.size(); i++)
            this.queue.elementAt(i).getOB().removePropertyChangeListener(this);

        // Rebuilt from scratch so that blocks that left the queue drop out and positions follow
        // the new order.
        obTable = new Hashtable();
        for (int i=0; i<queue.size(); i++) {
             queue.elementAt(i).getOB().addPropertyChangeListener(this);
             obTable.put(queue.elementAt(i).getOB(), new Integer(i));
        }
        this.queue = queue;
        // Replacing the model rebuilds every row, so one change anywhere redraws the whole table.
        table.setModel(new QueueItemsTableModel(this,this.queue.getCollection()));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Applied again because a new model makes JTable recreate its columns.
        table.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    //--------------------------- getTable ------------------------------------
    public JTable getTable() {
        return table;
    }

    /**
     * Maps each ObservationBlock to its position in the queue; the block at position 2 maps to
     * Integer 2.
     */
    private Hashtable obTable;
    //--------------------------- propertyChange ------------------------------------
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getSource() instanceof Queue) {
            // Only the "collection" property causes a rebuild; other Queue events reach the return
            // below without changing the table.
            if ((e.getPropertyName()!=null) && (e.getPropertyName().equals("collection"))) {
                System.out.println("-->QueueItemsView: propagation  Queue.collection event managed---");
                updateView((Queue) e.getSource());
            }
            System.out.println("-->QueueItemsView: propagation Queue event ignored--- ");
            return;
        }
        // Any source that is not a Queue is cast to ObservationBlock, so only the queue and its
        // blocks should have this view as a listener.
        Integer iInt = (Integer) obTable.get((ObservationBlock) e.getSource());
        System.out.println("-->QueueItemsView: propagation Ob event managed value is "+iInt);
        // A block change rebuilds the full table from the current queue rather than updating the
        // single matching row.
        updateView(queue);
    }

    //------------------------ getSelectedQueueItems -------------------------
    public QueueItem[] getSelectedQueueItems() {
        // Row indices equal queue positions because the model adds rows in collection order and no
        // sorter is installed; selecting rows 0 and 2 returns items 0 and 2.
        int n[] = table.getSelectedRows();
        QueueItem q[] = new QueueItem[n.length];
        for (int i=0; i<n.length; i++)
            q[i] = queue.elementAt(n[i]);
        return q;
    }

    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }



    private void init(Queue queue) {
        // Filled here at construction, so the map and the block listeners exist before the first
        // updateView.
        obTable = new Hashtable(); //Hashtable of OB to row index
        for (int i=0; i<queue.size(); i++) {
            obTable.put(queue.elementAt(i).getOB(), new Integer(i));
            queue.elementAt(i).getOB().addPropertyChangeListener(this);
        }

        table = new JTable(new QueueItemsTableModel(this,queue.getCollection()));

        scrollPane = new JScrollPane(table);
        buildToolBar();

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
        Container container = new JPanel(new java.awt.BorderLayout());

        container.add(toolBar, BorderLayout.NORTH);
        container.add(scrollPane, BorderLayout.CENTER);

        setLayout(new java.awt.BorderLayout());
        add(new JLabel("Observation Blocks"), BorderLayout.NORTH);
        add(container, BorderLayout.CENTER);
    }

    //------------------------------------ buildToolBar --------------------------------
    private void buildToolBar() {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        displayButton = new JButton("Display");
        removeButton = new JButton("Remove");
        markButton = new JButton("Mark");
        commentButton = new JButton("Comment");
        deselectAllButton = new JButton("DeselectAll");
        reloadButton = new JButton("Reload");
        verifyButton = new JButton("Verify");
        appendToExSequenceButton = new JButton("Execution");

        // The toolbar shows buttons in the order of these add calls, not the order in which they
        // were created.
        toolBar.add(deselectAllButton);
        toolBar.add(displayButton);
        toolBar.add(markButton);
        toolBar.add(removeButton);
        toolBar.add(commentButton);
        toolBar.add(reloadButton);
        toolBar.add(verifyButton);
        toolBar.add(appendToExSequenceButton);
    }

    // ----------------------------- Class QueueItemsTableModel ------------------------------------
   /**
    * <ul>
    * <li>A TableModel specially designed for the {@link QueueItemsView} j table, making it non editable
    * and easy to update.
    * </ul>
    */
    static class QueueItemsTableModel extends DefaultTableModel{
        private QueueItemsView itemsView;
        /**
         * A null queueList returns right after the super call, leaving an empty model that has
         * only the column headers.
         */
        public QueueItemsTableModel(QueueItemsView ItemsView, Vector queueList) {
            //Constructs an empty DefaultTableModel with the column names
             super(columnNames,0);
             this.itemsView = ItemsView;
             if (queueList==null) return;
             Config cfg = Config.getCfg();
             Object data[][] = new Object[queueList.size()][NCOLUMNS];

             for (int i=0; i<queueList.size(); i++) {
                 QueueItem item =  (QueueItem) queueList.elementAt(i);
                 // The ID column shows the block's unique id converted by the shared Config, not
                 // the raw id.
                 data[i][0] = new Long(cfg.uniqueToTableId(item.getOB().getId()));

                 // Without an obs run, both ObsRun and Name show the placeholder, even though the
                 // name is read from the block itself.
                 if (item.getOB().getObsRun()!=null) {
                     data[i][1] = item.getOB().getObsRun().getName();
                     data[i][2] = item.getOB().getName();
                 }
                 else {
                     data[i][1] = "data not available";
                     data[i][2] = "data not available";
                 }

                 data[i][3] = item.getOB().getStatus();
                 Target target = item.getOB().getTarget();
                 if (target!=null) {

                     DegreeAdaptor da=null;
                     // Looks up the adaptor registered for Target's RA field and turns the integer
                     // RA into its display value; the Declination lookup below works the same way.
                     da = (DegreeAdaptor) DocViewFactory.getAdaptor(
                     Target.class,
                      "RA");
                     data[i][4] = da.fromMetaLevelObject(new Integer(target.getRA()));
                     da = (DegreeAdaptor) DocViewFactory.getAdaptor(
                     Target.class,
                     "Declination");
                     data[i][5] = da.fromMetaLevelObject(new Integer(target.getDeclination()));
                 }
                 else {
                     data[i][4] = "data not available";
                     data[i][5] = "data not available";
                 }


             }
             // Replaces the empty data set by the super call with the filled rows.
             setDataVector(data, columnNames);
        }


        /**
         * All cells are read-only, so the table changes only through the queue and the rebuilds it
         * triggers.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }//---------------------- End class QueueItemsTableModel  -----------------------------
}//---------------------- End class QueueItemsView  -----------------------------
