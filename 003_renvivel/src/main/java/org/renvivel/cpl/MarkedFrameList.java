/*
 * Stores, for each frame of the list, whether it is marked, by keeping only the set of unmarked
 * frames. Anything added is therefore marked until setMarked says otherwise, and the removal
 * methods drop marks so the set does not outgrow the list. getMarkedFrames filters on the marks in
 * list order.
 */
package org.renvivel.cpl;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A frame list in which each frame is marked to be given to the recipe or not. A frame is marked
 * when it comes in.
 */
public class MarkedFrameList extends FrameList
{
    /** The frames of the list that are not marked. */
    private final Set<Frame> unmarked_ =
        Collections.newSetFromMap( new IdentityHashMap<Frame, Boolean>() );

    public MarkedFrameList()
    {
        super();
    }

    /**
     * @param frames the frames, all marked
     */
    public MarkedFrameList( Frame[] frames )
    {
        super( frames );
    }

    /**
     * Copies a list: new copies of its frames, with their marks.
     *
     * @param list the list to copy
     */
    public MarkedFrameList( MarkedFrameList list )
    {
        super();
        for ( Frame f : list ) {
            // New Frame objects are made because marks are kept per object; copying the references
            // would tie each mark to the source list's frames.
            Frame copy = new Frame( f );
            add( copy );
            // Asks the source list about f, the frame it knows, and records the answer for the
            // copy.
            setMarked( copy, list.isMarked( f ) );
        }
    }

    /**
     * @param frame a frame of the list
     * @return whether it is marked
     */
    public boolean isMarked( Frame frame )
    {
        // The unmarked set compares by identity, not by Frame.equals, so two equal frames in the
        // list keep separate marks; a frame never seen counts as marked.
        return !unmarked_.contains( frame );
    }

    /**
     * @param frame a frame of the list
     * @param marked whether it is to be given to the recipe
     */
    public void setMarked( Frame frame, boolean marked )
    {
        if ( marked ) {
            unmarked_.remove( frame );
        }
        else {
            unmarked_.add( frame );
        }
    }

    /**
     * @return the marked frames, in order
     */
    public FrameList getMarkedFrames()
    {
        FrameList l = new FrameList();
        for ( Frame f : this ) {
            if ( isMarked( f ) ) {
                l.add( f );
            }
        }
        return l;
    }

    public Frame remove( int index )
    {
        Frame f = super.remove( index );
        unmarked_.remove( f );
        return f;
    }

    public boolean remove( Object o )
    {
        boolean removed = super.remove( o );
        // super.remove takes away the first frame equal to o, and o's mark is dropped only if no
        // equal frame is left in the list.
        if ( removed && !contains( o ) ) {
            unmarked_.remove( o );
        }
        return removed;
    }

    public void clear()
    {
        // Marks are cleared with the list, so frames added later start out marked.
        super.clear();
        unmarked_.clear();
    }
}
