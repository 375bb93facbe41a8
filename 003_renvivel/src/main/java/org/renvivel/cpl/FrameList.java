/*
 * Extends ArrayList with queries that each return a new FrameList of the matching frames, in list
 * order, leaving this list unchanged. A null argument to any query matches every frame.
 */
package org.renvivel.cpl;

import java.util.ArrayList;

/**
 * An ordered list of frames, with selections of the frames having a given property.
 */
public class FrameList extends ArrayList<Frame>
{
    public FrameList()
    {
        super();
    }

    /**
     * @param frames the frames of the list, in order
     */
    public FrameList( Frame[] frames )
    {
        // Reserves room for all frames up front; their order is kept.
        super( frames.length );
        for ( Frame f : frames ) {
            add( f );
        }
    }

    /**
     * @param index the place of a frame in the list
     * @return the frame at that place
     */
    public Frame getFrame( int index )
    {
        return get( index );
    }

    /**
     * @param group the group (null: any)
     * @return the frames of that group, in order
     */
    public FrameList selectByGroup( FrameGroup group )
    {
        FrameList l = new FrameList();
        for ( Frame f : this ) {
            // Groups are compared by identity, which works because they are enum constants.
            if ( group == null || group == f.getGroup() ) {
                l.add( f );
            }
        }
        return l;
    }

    /**
     * @param level the level (null: any)
     * @return the frames of that level, in order
     */
    public FrameList selectByLevel( FrameLevel level )
    {
        FrameList l = new FrameList();
        for ( Frame f : this ) {
            if ( level == null || level == f.getLevel() ) {
                l.add( f );
            }
        }
        return l;
    }

    /**
     * @param type the type (null: any)
     * @return the frames of that type, in order
     */
    public FrameList selectByType( FrameType type )
    {
        FrameList l = new FrameList();
        for ( Frame f : this ) {
            if ( type == null || type == f.getType() ) {
                l.add( f );
            }
        }
        return l;
    }

    /**
     * @param tag the tag (null: any)
     * @return the frames with that tag, in order
     */
    public FrameList selectByTag( String tag )
    {
        FrameList l = new FrameList();
        for ( Frame f : this ) {
            // Tags match case-sensitively; a frame with a null tag is selected only by a null
            // argument.
            if ( tag == null || tag.equals( f.getTag() ) ) {
                l.add( f );
            }
        }
        return l;
    }
}
