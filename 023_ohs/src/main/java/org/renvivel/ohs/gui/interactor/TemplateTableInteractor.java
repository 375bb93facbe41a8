package org.renvivel.ohs.gui.interactor;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Contract for the template list table of an OB: columns stand for templates, so insert, remove
 * and select all work on column indexes.
 */
public interface TemplateTableInteractor extends Interactor {

    /**
     * Name <code>getCurrentOBInstrumentName</code>
     * Get the name of the instrument associated to the current opened
     * OB table.
     *
     * @return the name of the instrument associated to the current opened
     * OB table
     */
    public String getCurrentOBInstrumentName();

    /**
     * Name <code>getCurrentOBInstrumentVersion</code>
     * Get the version of the instrument associated to the current opened
     * OB table.
     *
     * @return the version of the instrument associated to the current opened
     * OB table
     */
    public float getCurrentOBInstrumentVersion();

    /**
     * Name <code>getColumnCount</code>
     * Get the number of columns in the template list table.
     *
     * @return the number of columns in the template list table.
     */
    public int getColumnCount();

    /**
     * Name <code>stopCellEditing</code>
     * Stop cell editing on the list table.  This happens if the user
     * clicks another tab, or selects save or export.
     */
    public void stopCellEditing();

    /**
     * Name <code>getSelectedColumn</code>
     * Get the current selected column on the list table.  This
     * happens if the user wants to delete or duplace a selected
     * template from the table.
     *
     * @return the current selected column on the list table.
     */
    public int getSelectedColumn();

    /**
     * Name <code>insertColumn</code>
     * Insert a column in the template list table, at the current
     * position.
     *
     * @param column the column to insert.
     * @param ts     TemplateSignature
     */
    public void insertColumn(int column, TemplateSignature ts);

    /**
     * Name <code>getAcqTemplateFromTemplateModel</code>
     * Get the acquisition template if any from the template
     * model.
     *
     * @return the acquisition template if any from the template
     *         model.
     */
    public TemplateSignature getAcqTemplateFromTemplateModel();

    /**
     * Name <code>getTemplatesFromTemplateModel</code>
     * Get all the templates currently defined in the template model.
     *
     * @return all the templates currently defined in the template
     *         model.
     */
    public TemplateSignature[] getTemplatesFromTemplateModel();

    /**
     * Name <code>setTemplateSignaturesInDocument</code>
     * Set the template signatures in the current OB.
     *
     * @param ts the template signatures for the current OB.
     */
    public void setTemplateSignaturesInDocument(TemplateSignature[] ts);

    /**
     * Name <code>getCurrentColumn</code>
     * Get the current selected column in the list table.
     *
     * @return the current selected column in the list table.
     */
    public int getCurrentColumn();

    /**
     * Name <code>setRowColumn</code>
     * Set the current selected row and column in the list table.
     *
     * @param r the selected row.
     * @param c the selected column.
     */
    public void setRowColumn(int r, int c);

    /**
     * Name <code>requestFocusForTemplateTable</code>
     * Request focus for template table.
     */
    public void requestFocusForTemplateTable();

    /**
     * Name <code>displayErrorMessage</code>
     * Displays an error message dialog.
     *
     * @param t the error to display.
     */
    public void displayErrorMessage(Throwable t);

    /**
     * Name <code>getSelectedTemplateFromList</code>
     * Get the selected template name from the list of all templates
     * loaded into the application.
     *
     * @return the name of the selected template from the list of all
     *         templates loaded into the application.
     */
    public String getSelectedTemplateFromList();

    /**
     * Name <code>removeColumn</code>
     * Remove the column selected in the template list table.
     *
     * @param column the index of the column to be deleted.
     */
    public void removeColumn(int column);

    /**
     * Enable or disable the delete button.
     *
     * @param enabled true to enable the button
     */
    public void setButtonDeleteEnabled(boolean enabled);

    /**
     * Enable or disable the duplicate button.
     *
     * @param enabled true to enable the button
     */
    public void setButtonDuplicateEnabled(boolean enabled);

    /**
     * Name <code>getDataItem</code>
     * Get a selected template in the list of templates loaded in
     * the application.
     *
     * @param pos, index of item to be returned
     * @return a selected template in the list of templates loaded in
     *         the application.
     */
    public Object getDataItem(int pos);

    /**
     * Name <code>refreshTemplateList</code>
     * Refresh the template list in the scroll panel, in case, files
     * have been reloaded.
     */
    public void refreshTemplateList();

    /**
     * Name <code>setAcqTemplateInDocument</code>
     * Set the acquisition template to the current OB.
     *
     * @param ts the acquisition template of the selected OB.
     */
    public void setAcqTemplateInDocument(TemplateSignature ts);
}
