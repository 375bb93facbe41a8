/*
 * Abstract container that a subclass fills to assemble one browser: client views, default result
 * columns, registries of elements, widgets and chunk groups, and the server session and SQL
 * engine. The constructor creates the three registries and an empty default-column list; the
 * views, session and engine start null, and their getters return null until a subclass assigns
 * them. getConditionChunks resolves names through the element registry, so elements must be
 * registered before it is called.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlView;
import org.renvivel.ohs.core.dbb.server.DbbSession;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * Dbb is the Generator and Factory for the composite 
 * <b>DBB</b> object. <br>
 * It makes the set of object neded to make 
 * a viewable Dbb available to other clients.
 * It also defines the registries etc. needed 
 * to accomplish the task.

 * @see DbbView
 *
 */
public abstract class Dbb 
{
    // client
    protected DbbView dbbView = null;
    protected DbbHtmlView dbbHtmlView = null;
    protected List<DbbSqlChunk> defaultCols = null;
    protected ElementRegistry elementRegistry = null;
    protected WidgetRegistry widgetRegistry = null;
    protected ChunkGroupRegistry chunkGroupRegistry = null;
    // server

    protected DbbSession session = null;
    protected DbbSqlEngineImpl dbbEngine = null;
    
    protected Dbb()
    {
        elementRegistry = new ElementRegistry();
        widgetRegistry = new WidgetRegistry();
        chunkGroupRegistry = new ChunkGroupRegistry();
        // Getters hand out this live list, so additions by callers or by addDefaultCol are seen by
        // every holder.
        defaultCols = new LinkedList<DbbSqlChunk>();
    }
    
    public  DbbSqlEngineImpl getDbbEngine()
    {
        return dbbEngine;
    }

    public DbbSession getDbbSession()
    {
        return session;
    }
    
    public DbbView getDbbView()
    {
        return dbbView;
    }

    public DbbHtmlView getHtmlDbbView()
    {
        return dbbHtmlView;
    }

    public List<DbbSqlChunk> getDefaultCols()
    {
        return defaultCols;
    }

    public WidgetRegistry getWidgetRegistry()
    {
        return widgetRegistry;
    }
    
    public ElementRegistry getElementRegistry()
    {
        return elementRegistry;
    }
    
    
    /** Get resolved ConditionChunks from
     * a comma separated String of names
     * @param aConditionChunk String
     * @return ArrayList of resolved ConditionChunks
     */

    protected ArrayList<Object> getConditionChunks( String aConditionChunk )
    {
        // These checks run only when assertions are enabled, and a failure then raises
        // AssertionError carrying the IllegalArgumentException as its detail; otherwise a null
        // argument fails when the tokenizer is built.
        assert aConditionChunk != null : 
            new IllegalArgumentException( 
                MsgManager.errPrecondition( "Condition chunk is null" ) );
        assert aConditionChunk.length() != 0 : 
            new IllegalArgumentException( 
                MsgManager.errPrecondition( "condition chunk is empty" ) );

        ArrayList<Object> result = new ArrayList<Object>();
        // Tokens are not trimmed and empty ones are skipped, so "a,,b" looks up a and b, while "a,
        // b" looks up " b" with its space.
        StringTokenizer st = new StringTokenizer(aConditionChunk, ",");
        String chunkName = "";
        while (st.hasMoreTokens()) 
        {
            chunkName = st.nextToken();
            Object next = elementRegistry.getElement( chunkName );
            if (next == null) 
            {
                // One unknown name aborts the whole call; no partial list is returned.
                throw new IllegalArgumentException( 
                    MsgManager.errInvariant( 
                        "No such " + chunkName + 
                        " in the elementRegistry") );
            }
            result.add( next );
        }
        return result;
    }

    protected void addDefaultCol( DbbSqlChunk defaultChunk )
    {
        assert defaultChunk != null : 
            new IllegalArgumentException( 
                MsgManager.errPrecondition( "default chunk is null" ) );
        
        defaultCols.add( defaultChunk );

    }

} // class Dbb
