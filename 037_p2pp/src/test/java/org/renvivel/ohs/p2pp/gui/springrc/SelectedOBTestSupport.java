package org.renvivel.ohs.p2pp.gui.springrc;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * What the tests of the signed-in P2PP 3 and VOT share: the message dialogues answered, the
 * windows and components looked up, the FORS2 OB they put in.
 */
public final class SelectedOBTestSupport {

    private SelectedOBTestSupport() {
    }

    /** What the program told the user in message dialogues (each answered with its first option). */
    public static final List<Object> shown = new CopyOnWriteArrayList<Object>();

    public static Thread answerMessages() {
        Thread answer = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && window.isShowing()) {
                            final JOptionPane pane = (JOptionPane) findType((JDialog) window, JOptionPane.class);
                            if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                                shown.add(pane.getMessage());
                                EventQueue.invokeLater(new Runnable() {
                                    public void run() {
                                        pane.setValue(pane.getOptions() != null ? pane.getOptions()[0]
                                                : Integer.valueOf(JOptionPane.OK_OPTION));
                                    }
                                });
                            }
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        answer.setDaemon(true);
        answer.start();
        return answer;
    }

    public static Component findType(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = findType((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ObsBlock newOB(int schedRep) {
        ObsBlock ob = new ObsBlock();
        ob.setItemName("NGC 3603 imaging");
        ob.setSchedRepId(schedRep);
        ob.setStatus(OBStatus.Status.DEFINED);
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setObsComments("");
        ob.setUserComments("");
        ob.setCalibrationReq("");
        TargetPackage target = new TargetPackage();
        target.setItemName("NGC 3603");
        target.setRa(607635000);
        target.setDec(-220536000);
        target.setObsBlock(ob);
        ob.setTargetPackage(target);
        ConstraintSet constraints = new ConstraintSet();
        constraints.setObsBlock(ob);
        ob.setConstraintSet(constraints);
        ObsDescription description = new ObsDescription();
        description.setObsBlock(ob);
        description.setInstrument("FORS2");
        description.setIpversion(110.0f);
        description.setItemName("NGC 3603");
        // the package's templates, each with its parameter
        String[][] templates = {{"FORS2_img_acq", "TEL.ROT.OFFANGLE", "0"}, {"FORS2_img_obs_crsplit", "DET.WIN1.UIT1", "30"}};
        for (String[] each : templates) {
            Template template = new Template();
            template.setItemName(each[0]);
            template.setObsDescription(description);
            TemplateParameter parameter = new TemplateParameter();
            parameter.setItemName(each[1]);
            parameter.setValue(each[2]);
            parameter.setTemplate(template);
            template.getParameters().add(parameter);
            description.getTemplateSignatures().add(template);
        }
        ob.setObsDescription(description);
        return ob;
    }

    public static boolean shows(JXTreeNodeSchedNode node, Integer obId) {
        if (node instanceof JXTreeNodeObsBlock) {
            return obId.equals(((JXTreeNodeObsBlock) node).getSummaryObsBlock().getObId());
        }
        if (!node.isLeaf()) {
            for (JXTreeNodeSchedNode child : node.getChildrenList()) {
                if (shows(child, obId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void flushEvents() throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    public static void waitFor(JdbcTemplate db, String sql, int count) throws Exception {
        for (int i = 0; i < 200 && db.queryForInt(sql) < count; i++) {
            Thread.sleep(100);
        }
        assertTrue(db.queryForInt(sql) >= count);
    }

    public static Window waitForWindow(String name) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (name.equals(window.getName()) && window.isShowing()) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no window " + name);
    }

    public static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
