/*
 * Builds a frame titled after a queue whose menu bar holds File, Edit, STS and OBs menus, with all
 * items exposed as public fields. The constructor registers the frame as a property listener on
 * the queue and then builds the menus. Any property event from the queue goes to updateView, which
 * moves the registration to the event's source and retitles the frame. No action listeners are
 * attached here, so the behaviour of every menu item depends on other code wiring the public
 * fields.
 */
package org.renvivel.ohs.ot.gui;

import java.awt.Event;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.renvivel.ohs.dfs.Queue;

/**************************************************************************
 * This class is a JFrame showing a queue, with menus for the queue
 * and its OBs.
 *    
 */
public class QueueView extends JFrame    implements PropertyChangeListener 
{
  /**
   * Parallel to markStatus: entry i is the text of the i-th item in the Mark submenu, and the same
   * index in markStatus gives its code, e.g. index 4 "(Q)ueued for scheduling" pairs with "Q".
   */
  public static final String[] markLabels =
          {"(P)artially defined",
           "(D)efined, after phase II",
           "(-)Rejected, OB verification failed",
           "(+)Accepted OB verified",
           "(Q)ueued for scheduling",
           "(I)nitiated, passed on to VCS",
           "(S)tarted ,after VCS stated execution",
           "(P)aused ,during execution",
           "(A)borted",
           "e(X)ecuted ,all exposures taken",
           "(M)ust repeat",
           "(V)erified, Passed Quality Control",
           "(!)Alarm, QC not passed, special action nedded",
           "(C)ompleted,passed quality control",
           "(R)eleased,data was distributed",
           "(K)ancelled" };

  /**
   * Holds 16 codes, one per markLabels entry and in the same order, so the arrays must be edited
   * together to keep indices aligned.
   */
  public static final String[] markStatus = {"P","D","-","+","Q","I","S","P","A","X","M","V","!","C","R","K"};

  /**
   * The queue this frame currently listens to; updateView replaces it, and it is used to detach
   * the listener from the previous queue.
   */
  private Queue queue;
  private JMenuBar menuBar;

  /**
   * Menus and items are public so that callers can attach actions after construction; this class
   * only creates and arranges them.
   */
  public JMenu fileMenu;
  public JMenu OBsMenu;
  public JMenu editMenu;
  public JMenu STSMenu;

  public JMenuItem displayMenuItem ;
  public JMenuItem commentMenuItem ;
  public JMenu markSubMenu;
  /**
   * Static, so all QueueView instances share it; each buildOBsMenu call replaces the array,
   * leaving it with the Mark items of the most recently built view.
   */
  public  static JMenuItem[] markMenuItems;
  public JMenuItem reloadMenuItem ;
  public JMenuItem removeMenuItem ;
  public JMenuItem queueForExecutionMenuItem ;
  public JMenuItem moveUpMenuItem ;
  public JMenuItem moveDownMenuItem ;

  public JMenuItem reloadQueueMenuItem;
  public JMenuItem closeQueueMenuItem ;
  public JMenuItem saveQueueMenuItem ;
  public JMenuItem saveAsQueueMenuItem ;
  public JMenuItem deleteQueueMenuItem ;
  public JMenuItem printQueueMenuItem ;
  public JMenuItem dumpQueueMenuItem ;
  public JMenuItem verifyQueueMenuItem ;
  public JMenuItem printDetailedAreaMenuItem;
  public JMenuItem sortItemsOBMenuItem;
  public JMenuItem sortItemsProgMenuItem;

  public JMenuItem clearQueueMenuItem ;
  public JMenuItem renameQueueMenuItem ;
  public JMenuItem selectAllMenuItem ;
  public JMenuItem deselectAllMenuItem ;


  public JMenuItem enforceConstraintsMenuItem ;
  public JMenuItem allowConstraintViolationMenuItem ;

    /********************************************************************
     * Constructor of the class. Use a queue object as parameter.
     */
    public QueueView(Queue theQueue) 
    {
      // The title is taken from the queue name once here; later changes reach the title only
      // through updateView.
      super("Queue View: " + theQueue.getName() );
      queue = theQueue;
      // Registered before the menus are built, so property events are received from construction
      // on.
      queue.addPropertyChangeListener(this);
      buildMenu();
   }

  /**
   *   Switch the view to another queue and update the title
   */
   public void updateView(Queue theQueue) {
      // Detaching from the old queue before attaching to the new one keeps this frame subscribed
      // only to the queue it shows.
      queue.removePropertyChangeListener(this);
      theQueue.addPropertyChangeListener(this);
      queue = theQueue;
      // Retitling here lets a rename or a switch of queue show in the frame title.
      this.setTitle("Queue view: " + queue.getName() ); 
   }
  
    /**
     * Implement a propagation method for the properties change
     */ 
    public void propertyChange(PropertyChangeEvent e){
      System.out.println("------Queue view: -->propagation----");
      // Every event triggers an update, whatever the property name; the cast requires the event
      // source to be a Queue, otherwise a ClassCastException is thrown.
      updateView( (Queue) e.getSource() );
    }

    
    /*
     * Build the menu. 
     */
    private void buildMenu()
    {    
       
        // Build the menu bar
        menuBar = new JMenuBar();

        // Add the menus
        fileMenu =  new JMenu("File");
        // The order of the add calls sets the left-to-right order in the bar: File, Edit, STS,
        // OBs.
        menuBar.add(fileMenu);
        editMenu = new JMenu("Edit");
        menuBar.add(editMenu);
        STSMenu =  new JMenu("STS");
        menuBar.add(STSMenu);
        OBsMenu =  new JMenu("OBs");
        menuBar.add(OBsMenu);
        
        // Build all menus
        buildFileMenu();
        // The build methods add items into the JMenu fields created above, so they must run after
        // those fields are set.
        buildEditMenu();
        buildSTSMenu();
        buildOBsMenu();
        
        // The bar is installed only after every menu is filled.
        setJMenuBar(menuBar);
    }

    private void buildFileMenu(){

      
         // Create file menú items
        reloadQueueMenuItem = new JMenuItem("Reload");
        closeQueueMenuItem = new JMenuItem("Close");
        saveQueueMenuItem = new JMenuItem("Save");
        saveAsQueueMenuItem = new JMenuItem("Save As...");
        deleteQueueMenuItem = new JMenuItem("Delete");
        printQueueMenuItem = new JMenuItem("Print...");
        dumpQueueMenuItem = new JMenuItem("Dump...");
        verifyQueueMenuItem = new JMenuItem("Verify...");
        printDetailedAreaMenuItem = new JMenuItem("Print detailed area");
        sortItemsOBMenuItem = new JMenuItem("Sort items by OB_ID");
        sortItemsProgMenuItem = new JMenuItem("sort items by PROG_ID and OB_ID");

        // Add file menu elements
        fileMenu.add(reloadQueueMenuItem);
        fileMenu.add(closeQueueMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(saveQueueMenuItem);
        fileMenu.add(saveAsQueueMenuItem);
        fileMenu.add(deleteQueueMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(printQueueMenuItem);
        fileMenu.add(dumpQueueMenuItem);
        fileMenu.add(verifyQueueMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(printDetailedAreaMenuItem);
        fileMenu.add(sortItemsOBMenuItem);
        fileMenu.add(sortItemsProgMenuItem);
        
        // Assign accel-keys to the menu ítems
        closeQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke('W', Event.CTRL_MASK));
        closeQueueMenuItem.setMnemonic('Y');
        // The char is widened to an int key code: 'S' is 83, the same value as KeyEvent.VK_S, so
        // this gives Ctrl+S.
        saveQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke('S', Event.CTRL_MASK));
        saveQueueMenuItem.setMnemonic('U');
        printQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke('P', Event.CTRL_MASK));
        printQueueMenuItem.setMnemonic('R');
        verifyQueueMenuItem.setAccelerator(KeyStroke.getKeyStroke('V', Event.CTRL_MASK));
        verifyQueueMenuItem.setMnemonic('X');
        
    }
      
    private void buildEditMenu() {
        clearQueueMenuItem = new JMenuItem("Clear...");
        renameQueueMenuItem = new JMenuItem("Rename");
        selectAllMenuItem = new JMenuItem("Select all");
        deselectAllMenuItem = new JMenuItem("Deselect all");
         
        editMenu.add(clearQueueMenuItem);
        editMenu.add(renameQueueMenuItem);
        editMenu.add(selectAllMenuItem);
        editMenu.add(deselectAllMenuItem);
        
        // Ctrl+A is the only accelerator in the Edit menu; the other three items are reachable
        // only by mouse or menu navigation.
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke('A', Event.CTRL_MASK));
        selectAllMenuItem.setMnemonic('C');
    }

  private void buildSTSMenu() {

    // These items are created without actions; callers decide what each STS choice does.
    enforceConstraintsMenuItem = new JMenuItem("Enforce contraints");
    allowConstraintViolationMenuItem = new JMenuItem("Allow constraint violation");
    
    STSMenu.add(enforceConstraintsMenuItem);
    STSMenu.add(allowConstraintViolationMenuItem);
  }
  private void buildOBsMenu(){
        
    // Create the OBs menú items
    displayMenuItem = new JMenuItem("Display");
    commentMenuItem = new JMenuItem("Comment ...");
    markSubMenu = new JMenu("Mark");
    reloadMenuItem = new JMenuItem("Reload");
    removeMenuItem = new JMenuItem("Remove");
    queueForExecutionMenuItem = new JMenuItem("Queue for execution");
    moveUpMenuItem = new JMenuItem("Move up");
    moveDownMenuItem = new JMenuItem("Move Down");
    
    // Assign  accel-keys to the OBs menú ítems
    reloadMenuItem.setAccelerator(KeyStroke.getKeyStroke('R', Event.CTRL_MASK));
    reloadMenuItem.setMnemonic('T');
    removeMenuItem.setAccelerator(KeyStroke.getKeyStroke('X', Event.CTRL_MASK));
    removeMenuItem.setMnemonic('Z');
    queueForExecutionMenuItem.setAccelerator(KeyStroke.getKeyStroke('E', Event.CTRL_MASK));
    queueForExecutionMenuItem.setMnemonic('G');
    moveUpMenuItem.setAccelerator(KeyStroke.getKeyStroke('P', Event.CTRL_MASK));
    moveUpMenuItem.setMnemonic('R');
    moveDownMenuItem.setAccelerator(KeyStroke.getKeyStroke('N', Event.CTRL_MASK));
    moveDownMenuItem.setMnemonic('P');
    
    // Add OBs elements
    OBsMenu.add(displayMenuItem);
    OBsMenu.add(commentMenuItem);
    // The Mark submenu is added before it is filled; items added later still appear in it.
    OBsMenu.add(markSubMenu);
    // Fill the menú with the status marks
    markMenuItems = new JMenuItem[markLabels.length];
    // JMenu.add(String) creates a JMenuItem and returns it, so markMenuItems[i] matches
    // markLabels[i] and markStatus[i], e.g. i=9 is "e(X)ecuted" with code "X".
    for(int i=0;i < markLabels.length;i++){
      markMenuItems[i] = markSubMenu.add(markLabels[i]);
    }
    // The separator splits display, comment and mark from the commands that reload, remove, queue
    // or reorder OBs.
    OBsMenu.addSeparator();
    OBsMenu.add(reloadMenuItem);
    OBsMenu.add(removeMenuItem);
    OBsMenu.add(queueForExecutionMenuItem);
    OBsMenu.add(moveUpMenuItem);
    OBsMenu.add(moveDownMenuItem);
  }

}
