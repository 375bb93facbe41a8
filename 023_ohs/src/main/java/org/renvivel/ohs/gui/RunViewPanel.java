/*
 * Builds a panel that shows run data in two tree tables, one per tab, under a row of combo boxes
 * that pick a starting period and a sort criterion. Every component is created in init, so init
 * must run once before the panel is used; until then the fields are null. A change in either combo
 * box runs an action bean fetched by name from the Spring application context. The two tables are
 * kept in step through mirrored expand and collapse events, copied scroll positions on tab switch,
 * and syncTrees. setLocked locks the whole panel and greys it out through a JXLayer.
 */
package org.renvivel.ohs.gui;

import com.jhlabs.image.GrayscaleFilter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImageOp;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dal.utils.SchedRepComparator;
import org.renvivel.ohs.gui.actions.ThreadedAction;
import org.renvivel.ohs.gui.treetable.ExtendedSchedJXTreeTableModel;
import org.renvivel.ohs.gui.treetable.JXTreeNodeMover;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTable;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.effect.BufferedImageOpEffect;
import org.jdesktop.jxlayer.plaf.effect.LayerEffect;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.springframework.richclient.application.Application;

public class RunViewPanel extends JPanel implements Lockable {

    private static final long serialVersionUID = 1L;

    private JPanel panel;
    private JScrollPane jScrollPaneOB;
    private JScrollPane jScrollPaneSched;
    private JTabbedPane jTabbedPane;
    private SchedJXTreeTable treeTableOBSummary;
    private SchedJXTreeTable treeTableSched;
    private JXLayer<JComponent> panelLayer;
    private LockableUI lockablePanelLayer;

    private JComboBox periodList;
    private JComboBox orderByComboBox;
    /**
     * Read only in init and hasSortAndFilter, so setSortAndFilter must be called before init to
     * hide the options row.
     */
    private boolean sortAndFilter = true;

	
	/**
	 * Builds the period and criterion pickers, wraps both tables in scroll panes on two tabs, and
	 * puts the result inside a lockable layer. It then adds the listeners that keep the tables in
	 * step. Both tables get the same context and node mover.
	 */
	public void init(ExtendedSchedJXTreeTableModel schedModel, ExtendedSchedJXTreeTableModel obSummaryModel, SchedJXTreeTableContext context, JXTreeNodeMover nodeMover) {

        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel optionsPanel = new JPanel();
        // Entries run from period 60 up to ten past the current one: with current period 90,
        // lastPeriod is 100 and numPeriods is 41, giving 60 to 100. The current period must be at
        // least 49, since a lower one makes numPeriods negative and the array allocation throws.
        int lastPeriod = Period.getCurrentPeriod() + 10;
        int numPeriods = lastPeriod - 60 + 1;
        Integer periodArr[] = new Integer[numPeriods];
        for (int i = 0; i < numPeriods; i++) {
            periodArr[i] = new Integer(i + 60);
        }
        periodList = new JComboBox(periodArr);

        // Lists every Criterion value in enum declaration order, with the first one selected by
        // default.
        orderByComboBox = new JComboBox(SchedRepComparator.Criterion.values());

        optionsPanel.add(new JLabel("View runs since period: "));
        optionsPanel.add(periodList);
        optionsPanel.add(new JLabel("ordered by: "));
        optionsPanel.add(orderByComboBox);

		panel = new JPanel();
        
        panel.setName("mailPanel");
		jTabbedPane = new JTabbedPane();
        jTabbedPane.setName("jTabbedPane");
		jScrollPaneOB = new JScrollPane();
        jScrollPaneOB.setName("jScrollPaneOB");
		treeTableOBSummary = new SchedJXTreeTable(obSummaryModel, context, nodeMover);
		treeTableOBSummary.setName("treeTableOBSummary");
		jScrollPaneSched = new JScrollPane();
        jScrollPaneSched.setName("jScrollPaneSched");
		treeTableSched = new SchedJXTreeTable(schedModel, context, nodeMover);
		treeTableSched.setName("treeTableSched");

		treeTableOBSummary.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        treeTableOBSummary.getTableHeader().setResizingAllowed(true);
		jScrollPaneOB.setViewportView(treeTableOBSummary);
		jTabbedPane.addTab("Obs/Calib Blocks", jScrollPaneOB);
		
		jScrollPaneSched.setViewportView(treeTableSched);
		jTabbedPane.addTab("Schedule", jScrollPaneSched);
        
        // LINE_END places the options at the right edge of the top strip in a left-to-right
        // layout.
        topPanel.add(optionsPanel, BorderLayout.LINE_END);

		panel.setLayout(new BorderLayout());
		panel.add(topPanel, BorderLayout.PAGE_START);
		panel.add(jTabbedPane, BorderLayout.CENTER);


        setLayout(new BorderLayout());

        // LockableUI paints this grayscale effect over the panel only while the layer is enabled
        // and locked.
        GrayscaleFilter grayscaleFilter = new GrayscaleFilter();
        BufferedImageOpEffect blurEffect = new BufferedImageOpEffect(new BufferedImageOp[]{grayscaleFilter});
        lockablePanelLayer = new LockableUI(new LayerEffect[]{blurEffect});
        // Starts disabled so the effect is not painted until setLocked(true).
        lockablePanelLayer.setEnabled(false);
        panelLayer = new JXLayer<JComponent>(panel, lockablePanelLayer);
        panelLayer.setName("panelLayer");
        this.add(panelLayer);

        // One listener serves both combo boxes, and the bean is looked up on every event rather
        // than once; any bean under that name that is not a ThreadedAction fails the cast.
        ActionListener sortAndFilterActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                ThreadedAction action = (ThreadedAction) Application.instance().getApplicationContext().getBean("filterAndSortObsRunsAction");
                action.execute();
            }
        };

        orderByComboBox.addActionListener(sortAndFilterActionListener);
        periodList.addActionListener(sortAndFilterActionListener);

		// When the user switches tabs, the newly shown scroll pane takes the scroll bar values of
		// the other one, so both tables open at the same position.
		jTabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
			
				// Index 0 is the OB summary tab and index 1 the schedule tab, following the order
				// of the addTab calls.
				if ( jTabbedPane.getSelectedIndex() == 0 ) {

					jScrollPaneOB.getHorizontalScrollBar().setValue(jScrollPaneSched.getHorizontalScrollBar().getValue());
                    jScrollPaneOB.getVerticalScrollBar().setValue(jScrollPaneSched.getVerticalScrollBar().getValue());
				
				}
				if ( jTabbedPane.getSelectedIndex() == 1 ) {

					jScrollPaneSched.getHorizontalScrollBar().setValue(jScrollPaneOB.getHorizontalScrollBar().getValue());
					jScrollPaneSched.getVerticalScrollBar().setValue(jScrollPaneOB.getVerticalScrollBar().getValue());
				
				}

			}
		});

        optionsPanel.setVisible(sortAndFilter);
        
        // Expanding or collapsing a path in the OB summary table does the same to that path in the
        // schedule table; telSched below mirrors the other way, so both trees show the same open
        // nodes.
        TreeExpansionListener telOb = new TreeExpansionListener() {
			
			@Override
			public void treeExpanded(TreeExpansionEvent event) {

				treeTableSched.expandPath(event.getPath());
				
				
			}
			
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {

				treeTableSched.collapsePath(event.getPath());

			}
		};
		
    	TreeExpansionListener telSched = new TreeExpansionListener() {
			
			@Override
			public void treeExpanded(TreeExpansionEvent event) {

				treeTableOBSummary.expandPath(event.getPath());
				
				
			}
			
			@Override
			public void treeCollapsed(TreeExpansionEvent event) {

				treeTableOBSummary.collapsePath(event.getPath());

			}
		};
		
		treeTableOBSummary.addTreeExpansionListener(telOb);
		treeTableSched.addTreeExpansionListener(telSched);
		
    }


	public SchedJXTreeTable getTreeTableOBSummary() {
        return treeTableOBSummary;
    }

    public void setTreeTableOBSummary(SchedJXTreeTable treeTableOBSummary) {
        this.treeTableOBSummary = treeTableOBSummary;
    }

    public SchedJXTreeTable getTreeTableSched() {
        return treeTableSched;
    }

    public void setTreeTableSched(SchedJXTreeTable treeTableSched) {
        this.treeTableSched = treeTableSched;
    }

    /**
     * Returns false before init, when the tabbed pane is still null.
     */
    public boolean isOBSummaryTableSelected() {


        return jTabbedPane != null && jTabbedPane.getSelectedIndex() == 0;
    }

    public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setName("mainJFrame");
		f.setContentPane(new RunViewPanel());
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
		
	}

    public void closeOBViewWindow(JXTreeNodeSchedNode node) {
        
    }

    /**
     * Before init this returns the schedule field, which is still null.
     */
    public SchedJXTreeTable getSelectedTable() {

        if (isOBSummaryTableSelected()) {

            return getTreeTableOBSummary();

        }

        return getTreeTableSched();
    }

    /**
     * Repaints both tables.
     */
    public void repaintTrees() {

        getTreeTableOBSummary().repaint();
        getTreeTableSched().repaint();
    }

    /**
     * Copies the expansion state of the given row from the visible table to the other one. The
     * other table is then handed the visible table's selection model, so from then on both share
     * one selection model object.
     */
    public void syncTrees(int row) {

        if (isOBSummaryTableSelected()) {
            boolean expanded = getTreeTableOBSummary().isExpanded(row);
            getTreeTableSched().setExpanded(row, expanded);
            getTreeTableSched().setSelectionModel(getTreeTableOBSummary().getSelectionModel());
        } else {

            boolean expanded = getTreeTableSched().isExpanded(row);
            getTreeTableOBSummary().setExpanded(row, expanded);
            getTreeTableOBSummary().setSelectionModel(getTreeTableSched().getSelectionModel());
        }
    }

    /**
     * A no-op before init, because the layer is created there.
     */
    @Override
    public void setLocked(boolean value) {

        if (lockablePanelLayer != null) {

            lockablePanelLayer.setEnabled(value);
            lockablePanelLayer.setLocked(value);
        }
    }

    public JTabbedPane getjTabbedPane() {
        return jTabbedPane;
    }

    /**
     * Any failure falls back to period 60, for example a NullPointerException when nothing is
     * selected or when init has not run.
     */
    public int getPeriodFilter() {

        int period;

        try {
            period = ((Integer) periodList.getSelectedItem()).intValue();
        } catch (Exception e) {
            period = 60;
        }

        return period;
    }

    /**
     * A null selection casts without error and is returned as null; the fallback to period only
     * applies when the cast or the call throws, such as before init.
     */
    public SchedRepComparator.Criterion getSortingCriterion() {

        SchedRepComparator.Criterion criterion;

        try {
            criterion = (SchedRepComparator.Criterion) orderByComboBox.getSelectedItem();
        } catch (Exception e) {

            criterion = SchedRepComparator.Criterion.period;

        }

        return criterion;

    }

    public boolean hasSortAndFilter() {
        return sortAndFilter;
    }

    public void setSortAndFilter(boolean sortAndFilter) {
        this.sortAndFilter = sortAndFilter;
    }
}
