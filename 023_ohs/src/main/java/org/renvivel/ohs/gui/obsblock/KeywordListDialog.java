/*
 * Builds a modal dialogue with an alphabetically sorted "Available" keyword list and an ordered
 * "Selected" list, plus buttons that copy keywords across, remove them from the selection and
 * reorder it. Each list is backed by its own KeywordListModel, whose add, remove and move methods
 * fire interval events so the JLists repaint. Selection listeners enable each button only when its
 * action applies, and the button actions read the current list selection and change selectedModel.
 * getValue is meant to be read after the dialogue closes, since it depends on the user's choice
 * recorded by the base dialogue.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.core.gui.PhrsDialogue;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.image.IconSource;

/**
 * Displays two JLists inside a JDialogue.
 * The "Available" list shows the keywords from the <code>allowed</code> array, the "Selected" list shows
 * the keywords from the <code>toIgnore</code> array.
 * 
 * The value of the dialogue is:<br>
 * a) after "OK": the keywords of the "Selected" list, separated by blanks.<br>
 * b) otherwise: the original selection, separated by blanks.<br>
 *
 */
class KeywordListDialog extends
        PhrsDialogue implements P2PPComponent {

    private static final long serialVersionUID = 1L;

    private JButton selectButton;

    private JButton deleteButton;

    private JButton moveUpButton;

    private JButton moveDownButton;

    private KeywordListModel deselectedModel;

    private KeywordListModel selectedModel;

    private JList deselectedList;

    private JList selectedList;

    /**
     * Seeds selectedModel and is kept for getValue; the model copies it into its own list, so
     * adding, removing or moving keywords never changes this array.
     */
    private Object[] originalSelection;

    KeywordListDialog(Frame f, String title, Object[] allowed, Object[] toIgnore) {
        super(f, title, true);
        originalSelection=toIgnore;

        JPanel contentPanel = createContent(allowed, toIgnore);

        super.setContent(contentPanel);

        // Must run after createContent, because the listeners use the lists, models and buttons
        // created there; in the other order they would still be null.
        addActionListeners();

        // With no owner frame the dialogue keeps its default location.
        if (f != null) {
            setLocation(f.getLocation());
        }
        super.setOkButtonIcon("images/icons/check.gif");
        super.setCancelButtonIcon("images/icons/cancel.gif");

        // Sizes the dialogue from the preferred sizes, which for the lists come from the prototype
        // cell value set in createContent.
        pack();
    }
    
    private JPanel createContent(Object[] allowed, Object[] toIgnore) {
        // Allowed List
        Arrays.sort(allowed); //NB this also sorts the passed-in array in place
        deselectedModel = new KeywordListModel(allowed);

        deselectedList = new JList(deselectedModel);
        // A prototype value gives every cell a fixed size, so the list width does not depend on
        // its keywords; both lists use the same prototype and so get the same width.
        deselectedList.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        JScrollPane deselectedScroller = new JScrollPane(deselectedList, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        TitledBorder border = BorderFactory.createTitledBorder("Available");
        deselectedScroller.setBorder(border);

        // Selected
        selectedModel = new KeywordListModel(toIgnore);
        selectedList = new JList(selectedModel);
        selectedList.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        JScrollPane selectedScroller = new JScrollPane(selectedList, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // The four button icons below are looked up by key through this application service.
        IconSource iconSource = (IconSource) Application.services().getService(IconSource.class);

        selectButton = new JButton(iconSource.getIcon("shuffleBox.selectButton.icon"));
        selectButton.setToolTipText("move selected item(s) to the selected list");
        // All buttons start disabled because no list row is selected yet; the selection listeners
        // enable them.
        selectButton.setEnabled(false);

        deleteButton = new JButton(iconSource.getIcon("shuffleBox.deselectButton.icon"));
        deleteButton.setToolTipText("move selected item(s) to the deselected list");
        deleteButton.setEnabled(false);

        moveUpButton = new JButton(iconSource.getIcon("shuffleBox.moveUp.icon"));
        moveUpButton.setToolTipText("move the selected item up");
        moveUpButton.setEnabled(false);
        
        moveDownButton = new JButton(iconSource.getIcon("shuffleBox.moveDown.icon"));
        moveDownButton.setToolTipText("move the selected item down");
        moveDownButton.setEnabled(false);

        // Selected buttons
        JPanel selectedButtonsPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        // The buttons stack in a single column with 5-pixel gaps, in the order up, remove, down.
        selectedButtonsPanel.add(moveUpButton);
        selectedButtonsPanel.add(deleteButton);
        selectedButtonsPanel.add(moveDownButton);
        
        // Selected panel
        JPanel selectedPanel = new JPanel(new GridBagLayout());
        selectedPanel.setBorder(BorderFactory.createTitledBorder("Selected"));
        // Constraints: buttons panel to the East
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 0, 0, 0);        
        // The surrounding panel already has the "Selected" title, so the scroller's own border is
        // removed.
        selectedScroller.setBorder(null);//reset to None;
        selectedPanel.add(selectedScroller, constraints);

        // Constraints
        constraints.fill = GridBagConstraints.NONE;
        // The same constraints object is reused; GridBagLayout copies it on each add, so changing
        // it here does not affect the scroller added above.
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(0, 20, 0, 20);
        selectedPanel.add(selectedButtonsPanel, constraints);

        // Parent panel
        JPanel panel = new JPanel(new GridBagLayout());

        // Three cells in one row: available list, select button, selected panel; both lists have
        // weight 1.0, so they share extra width equally while the button keeps its size.
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(10, 10, 10, 0);
        panel.add(deselectedScroller, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(10, 20, 10, 20);
        panel.add(selectButton, constraints);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(10, 0, 10, 10);
        panel.add(selectedPanel, constraints);
        
        return panel;
    }
    
    private void addActionListeners() {
        deselectedList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events while a selection is still being dragged are skipped; only
                // the final selection updates the buttons.
                if (!e.getValueIsAdjusting()) {
                    selectButton.setEnabled(deselectedList.getSelectedIndices().length > 0);
                }
            }
        });
        
        selectedList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int[] selectedIndices = selectedList.getSelectedIndices();
                    deleteButton.setEnabled(selectedIndices.length > 0);
                    // Moving up needs exactly one selected row that is not first, and moving down
                    // needs one that is not last; with three keywords, selecting index 2 enables
                    // up but not down.
                    moveUpButton.setEnabled(selectedIndices.length == 1 && selectedIndices[0] != 0);
                    moveDownButton.setEnabled(selectedIndices.length == 1 && selectedIndices[0] != selectedModel.getSize() - 1);
                }
            }
        });

        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The Available list is left unchanged, so the same keyword can be added to the
                // selection more than once.
                Object[] selectedValues = deselectedList.getSelectedValues();
                for (Object nextSelection : selectedValues) {
                    selectedModel.add(nextSelection);
                }

                // select the last item.
                selectedList.getSelectionModel().setSelectionInterval(selectedModel.getSize() - 1, selectedModel.getSize() - 1);
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int[] indices = selectedList.getSelectedIndices();
                // Removal runs from the highest index down so that earlier removals do not shift
                // indices still to be removed; for indices [1, 3], removing 3 and then 1 deletes
                // both intended rows.
                for (int i = indices.length - 1; i >= 0; i--) {
                    selectedModel.remove(indices[i]);
                }
            }
        });

        moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only for a single selected row above index 0, so index - 1
                // is never negative; the moved row is reselected so repeated clicks keep moving
                // it.
                int index = selectedList.getSelectedIndex();
                selectedModel.moveElementAt(index, index - 1);
                selectedList.getSelectionModel().setSelectionInterval(index - 1, index - 1);
            }
        });

        moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int index = selectedList.getSelectedIndex();
                // moveElementAt removes first and then inserts into the shorter list, so [a, b, c]
                // moved from 0 to 1 becomes [b, c] and then [b, a, c]; index + 1 is valid because
                // the button is disabled on the last row.
                selectedModel.moveElementAt(index, index + 1);
                selectedList.getSelectionModel().setSelectionInterval(index + 1, index + 1);
            }
        });

    }

    // ================================================================================
    // P2PPComponent METHODS
    // ================================================================================
    public String getValue() {
        // After OK the model's keywords are joined by single blanks; otherwise the original array
        // is formatted the same way, e.g. Arrays.toString gives "[a, b]", the brackets are cut and
        // ", " becomes " ", giving "a b", and an empty array gives "".
        String value = null;
        if (super.getUserChoice() == JOptionPane.OK_OPTION) {
            value = selectedModel.toString();
        } else {
            value = Arrays.toString(originalSelection);
            value = value.substring(1, value.length() - 1).replaceAll(", ", " ");
        }
        return value;
    }

}
