/*
 * Stand-in for the wizard of the UIC widget library (uic.widgets.UICWizard), which no registry
 * serves: the members the OHS wizards use. A panel of pages shown one at a time, with Back,
 * Next, Finish and Cancel; Next and Finish are enabled only once the page shown is verified.
 * Subclasses hear of each page entered and left and of the end of the wizard.
 */
package uic.widgets;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class UICWizard extends JPanel {

    private final List pages = new ArrayList();
    private final Set verified = new HashSet();
    private final CardLayout cards = new CardLayout();
    private final JPanel pagePanel = new JPanel(cards);
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton finish = new JButton("Finish");
    private final JButton cancel = new JButton("Cancel");
    private int current = -1;
    private JDialog dialog;

    public UICWizard() {
        super(new BorderLayout());
        add(pagePanel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(back);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
        back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                show(current - 1, false);
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                show(current + 1, true);
            }
        });
        finish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                end(true);
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                end(false);
            }
        });
    }

    /** Appends a page. */
    public void addPage(JComponent page) {
        pages.add(page);
        pagePanel.add(page, String.valueOf(pages.size() - 1));
        if (current < 0) {
            current = 0;
        }
        updateButtons();
    }

    /** The page shown, or null before the wizard is shown. */
    public JComponent getCurrentPage() {
        return current < 0 || dialog == null ? null : (JComponent) pages.get(current);
    }

    /** Marks a page as (not) complete: Next and Finish follow it while the page is shown. */
    public void setVerified(JComponent page, boolean isVerified) {
        if (isVerified) {
            verified.add(page);
        } else {
            verified.remove(page);
        }
        updateButtons();
    }

    /** Shows the wizard in a dialog from its first page. */
    public void showWizard(Component parent, String title, boolean modal) {
        Frame owner = parent == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
        dialog = new JDialog(owner, title, modal);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                end(false);
            }
        });
        dialog.getContentPane().add(this);
        current = -1;
        show(0, true);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    /** Called before a page is shown. */
    protected void enteringPage(JComponent page, boolean usingNext) {
    }

    /** Called before the wizard moves away from a page. */
    protected void leavingPage(JComponent page, boolean usingNext) {
    }

    /** Called when the wizard ends: finished, or canceled. */
    protected void leavingWizard(boolean successful) {
    }

    private void show(int index, boolean usingNext) {
        if (pages.isEmpty() || index < 0 || index >= pages.size()) {
            return;
        }
        if (current >= 0) {
            leavingPage((JComponent) pages.get(current), usingNext);
        }
        current = index;
        enteringPage((JComponent) pages.get(current), usingNext);
        cards.show(pagePanel, String.valueOf(current));
        updateButtons();
    }

    private void end(boolean successful) {
        if (successful && current >= 0) {
            leavingPage((JComponent) pages.get(current), true);
        }
        leavingWizard(successful);
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
            dialog.getContentPane().remove(this);
            dialog = null;
        }
    }

    private void updateButtons() {
        boolean ok = current >= 0 && verified.contains(pages.get(current));
        back.setEnabled(current > 0);
        next.setEnabled(ok && current < pages.size() - 1);
        finish.setEnabled(ok && current == pages.size() - 1);
    }
}
