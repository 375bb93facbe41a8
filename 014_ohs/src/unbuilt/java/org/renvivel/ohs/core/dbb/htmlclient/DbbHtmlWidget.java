package org.renvivel.ohs.core.dbb.htmlclient;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * The base class for elements that make up a panel.
 */
public abstract class DbbHtmlWidget
{
    /** Log4j category. */
    protected static Logger stdlog_ = Logger.getLogger(DbbHtmlWidget.class);

    /** Convenience. */
    public static final int INDENTSPACES = 2;
    /**
     * indentSpaces takes prefixes of this string, so its length limits the deepest indent.
     */
    private static final String SPACES="                                                                                                                        ";
    /**
     * Starts at -1 so the first widget is named DbbHtmlWidget0. The counter is shared by every
     * widget in the class loader.
     */
    private static int widgetCount_ = -1;

    /** Default value for widget.*/
    protected String default_;
    /** Label for widget.*/
    protected String label_ = "";
    /** HTML name. */
    private String name_ = "";

    protected static final String SORT_NO   = "none";

    protected static final String SORT_ASC  = "ascending";
    protected static final String SORT_DESC = "descending";

    /**
     * Stays null if the static block below fails.
     */
    protected static DbbSqlOperator OP_ASC  = null;
    protected static DbbSqlOperator OP_DESC = null;
    protected static DbbSqlOperator OP_EQUALS = null;

    static
    {
        try
        {
            // A DbbInvalidSqlOperatorType here is only printed, so the class still loads and later
            // operators stay null.
            OP_ASC  = new DbbSqlOperator(SORT_ASC);
            OP_DESC = new DbbSqlOperator(SORT_DESC);
            OP_EQUALS = new DbbSqlOperator("=");
        }
        catch (DbbInvalidSqlOperatorType e)
        {
            e.printStackTrace();
        }
    }

    /** Additional sql chunks added to the widget.*/
    protected Vector<DbbSqlChunk> sqlAdditionalChunks_ = new Vector<DbbSqlChunk>();
    
    protected DbbSqlChunk sqlChunk_;
    
    private String toolTipText;
    
    protected String value_ = null;

    /**
     * Constructor.
     */
    public DbbHtmlWidget(String labeltext, DbbSqlChunk chunk)
    {
        sqlChunk_ = chunk;
        label_ = labeltext;
        // The name is unique among widgets in this class loader and is used as the HTML name.
        name_ = "DbbHtmlWidget"+(++widgetCount_);
    }
    
    /**
     * Get the selected value.
     */
    public String get()
    {
        // A set value wins over the default; without one the default is returned, which may be
        // null.
        if (value_ == null)
        { 
        	return default_; 
        } else
        {
        	return value_;
        }
    }

    /**
     * Get widget label.
     */
    public String getLabel()
    {
        return label_;
    }

    /**
     * Get the html tag name for the widget.
     */
    protected String getName()
    {
        return name_;
    }

    /**
     * Returns the toolTipText.
     * @return String
     */
    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Render as html, no indenting of lines.
     */
    public String render()
    {
        return render(0);
    }

    /**
     * Render as html, indenting of lines as specified.
     */
    public abstract String render(int indentLevel);

    /**
     * Reset the widget to its default value.
     */
    public void reset() { set(default_); }

    /**
     * Set the value for the widget.
     */
    public abstract void set(String value);
   
    /**
     * Set the default value.
     */
    public void setDefault(String value)
    {
        default_ = value;
    }

    /**
     * Sets the toolTipText.
     * @param s The toolTipText to set
     */
    public void setToolTipText(String s) {
        toolTipText = s;
    }
 
    /**
     * Convenience method to set indent levels.
     */
    protected static String indentSpaces(int n)
    {
        // Returns n * INDENTSPACES spaces, e.g. 6 for n = 3. A negative n, or one beyond SPACES
        // length / 2, throws StringIndexOutOfBoundsException.
        return (SPACES.substring(0, n*INDENTSPACES));
    }

    /**
     * Get widget whereclause chunk.
     */
    public DbbSqlChunk getSqlChunk()
    {
        return sqlChunk_;
    }
 
    /**
     * @param c preferred width in characters; not yet used.
     */
    public void setPreferredCharWidth(int c)
    {
        // stub width manager for widget view
        int width = c;
        // Only logs the width; nothing else changes.
        stdlog_.debug("width manager not yet implemented " + width);
    } 

    /**
     * Add a sql chunk to the widget.
     * <p>
     * @param chunk the chunk to add
     *
     * @throws IllegalArgumentException if chunk is null.
     */
    public void addSqlChunk(DbbSqlChunk chunk) {
        if ( chunk == null )
        {
            throw new IllegalArgumentException(MsgManager.errPrecondition("The conditional chunk is null"));
        }
        // Chunks are kept in the order they were added; duplicates are allowed.
        sqlAdditionalChunks_.addElement(chunk);
    }
    
}
