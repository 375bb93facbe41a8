package org.renvivel.ohs.core.dbb.client;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.dbb.gui.DataProvider;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * This class implements the central part of a communication mechanism between the dbb and
 * an external non-dbb specific gui element (like df-html) using the given DataProvider.
 *
 * The DataProvider defines the method retrieveSelected() which is used to retrieve data from
 * the external component.
 *
 */
public class DbbExternalDataRetriever extends DbbWidget implements ActionListener
{
    private String defaultUnselected_ = null;
    private String defaultSelected_ = null;

    public static final String cvsID_ =
        "$Id: DbbExternalDataRetriever.java 152184 2013-10-28 17:51:38Z jdoe $";

    int defaultIntSelected_ = 1;
    int defaultIntUnselected_ = 0;

    /**
     * Source of the selected data.
     */
    private DataProvider dataProvider;

    /**
     * Constructor.
     *
     * @param  labeltext  Label for this widget.
     * @param  chunk      Corresponding column/value pair.
     * @param  data       Provider of the selected data.
     */
    public DbbExternalDataRetriever(String labeltext, DbbSqlChunk chunk, DataProvider data)
    {
        super(labeltext, chunk);
        // The default is given as the text "false", which set() reads as unselected, so the
        // checkbox starts unticked.
        setDefault("false");

        dataProvider = data;
        widget_ = new JCheckBox();
        widget_.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        label_.setLabelFor(widget_);
        ((JCheckBox) widget_).addActionListener(this);
        widget_.setName(labeltext);
    }

    /**
     * Stores the integer pair for selected and unselected.
     */
    public void setDefaultValuesIntChunk(int selected, int unselected)
    {
        defaultIntSelected_ = selected;
        defaultIntUnselected_ = unselected;
    }

    /**
     * Changes only the selected integer and leaves the unselected one as it was.
     */
    public void setDefaultValueForIntChunk(int selected)
    {
        defaultIntSelected_ = selected;
    }

    /**
     * set() compares against these values only when both are non-null. Otherwise it falls back to
     * the built-in spellings.
     */
    public void setDefaultValuesChunk(String selected, String unselected)
    {
        defaultSelected_ = selected;
        defaultUnselected_ = unselected;
    }

    public String get()
    {
        // The value comes from the external provider, not from the checkbox state. The null
        // argument is passed through as is.
        return(dataProvider.retrieveSelected(null));
    }

    /**
     * Returns the corresponding DbbSqlChunk containing attribute name and
     * attribute value. The value is the data retrieved from the data provider.
     *
     * @return  Corresponding <code>DbbSqlChunk</code>.
     *
     * @throws  DbbInvalidSqlOperatorType  Thrown if the corresponding
     *      set operator is invalid.
     */
    public DbbSqlChunk getSqlChunk() throws DbbInvalidSqlOperatorType
    {
        // The value is refreshed from the provider on every call. The same chunk instance is
        // returned each time.
        sqlChunk_.setValue(dataProvider.retrieveSelected(null));
        return sqlChunk_;
    }

    /**
     * Sets the displayed value of this instance.
     *
     * @param  val    new displayed value for the checkbox.
     */
    public void set(String val)
    {
        // Any text that does not match the custom selected value stays "n", which the list below
        // reads as unselected.
        String t = "n";

        // allow alternative default true and false values
        if((defaultSelected_ != null) && (defaultUnselected_ != null))
        {
            // This comparison is exact and case-sensitive. With the pair ("Y", "N"), "y" leaves
            // the box unticked.
            if((val != null) && (val.equals(defaultSelected_)))
                t = "y";
        }
        else if(val != null)
        {
            // Without a custom pair the text is lowercased, so "YES" or "True" tick the box.
            t = val.toLowerCase();
        }

        // allow well known alternatives for true and false
        boolean new_val = (t.equals("y") || t.equals("yes") || t.equals("1") || t.equals("true") || t.equals("t") ||
            t.equals("on"));

        ((JCheckBox) widget_).setSelected(new_val);
    }

    /**
     * Returns true if the checkbox is not selected.
     *
     * @return    <code>true</code> if the checkbox is not selected, <code>false</code> otherwise
     */
    public boolean isEmpty()
    {
        return(!isSelected());
    }


    /**
     * Returns true if the checkbox is selected.
     *
     * @return    <code>true</code> if the checkbox is selected, <code>false</code> otherwise
     */
    public boolean isSelected()
    {
        return(((JCheckBox) widget_).isSelected());
    }

    /**
     * Every click is forwarded to the dbb widget listeners.
     */
    public void actionPerformed(ActionEvent ev){
        fireDbbWidgetAction();
    }

}
