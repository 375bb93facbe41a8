/*
 * Editor for an observing block's time intervals; it hosts a TimeIntervalsPanel built on the given
 * ObsBlockDocument and forwards the read-only state to it. The superclass gets a placeholder Model
 * whose publish does nothing, and build and initMVC are empty, so all setup happens in init.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import alma.obops.mvc.v2.Model;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.gui.mvc.OHSEditor;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;

public class TimeIntervalsEditor extends OHSEditor {

    private static final long serialVersionUID = 1L;
    private final static String EDITOR_NAME = "timeIntervalsEditor";
    public final static String FID_TIME_INT = new String("timeInts");
    public final static String FID_SID_TIME_INT = new String("sidTimeInts");
    private TimeIntervalsPanel timeIntervalsPanel;
    private boolean timeIntervalsSelected = true;
    private ObsBlockDocument document;

    public TimeIntervalsEditor(ObsBlockDocument obsBlock) {
        // An anonymous Model with an empty publish satisfies the superclass constructor.
        super(new Model("dummyModel") {
            public void publish() {
            }
        });
        this.document = obsBlock;
        this.setName(EDITOR_NAME);
        // init must run before anything touches the tabbed pane, since getTabbedPane reaches it
        // through the panel that init creates.
        init();
        initMVC();
    }

    protected void build() {
    }

    private void initMVC() {
    }

    private void init() {
        timeIntervalsPanel = new TimeIntervalsPanel(document);
        
        setLayout(new BorderLayout());
        add(timeIntervalsPanel, BorderLayout.CENTER);

        addActionListeners();
    }

    public void addActionListeners() {
        // tab changes currently trigger no action
        getTabbedPane().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            }
        });
    }

    /**
     * Nothing in this class changes the flag, so it stays true.
     */
    public boolean isTimeIntervalsSelected() {
        return timeIntervalsSelected;
    }

    private JTabbedPane getTabbedPane() {
        return timeIntervalsPanel.getTabbedPane();
    }

    public String getCurrentTimeIntervalType()
    {
        // Returns "T" while the flag is true and "S" otherwise; since the flag is never changed
        // here, the result is "T".
        return (timeIntervalsSelected)?"T":"S";
    }

    public void setReadOnly(Boolean isReadOnly) {
        timeIntervalsPanel.setReadOnly(isReadOnly);
    }
 
}
