/*
 * Holds a file plus its tag, group, level and type, all mutable. equals and hashCode compare the
 * file by its absolute normalised path, so two File objects that spell one path differently are
 * treated as one frame. The enums are compared by identity. The copy constructor gives an
 * independent frame whose later changes do not affect the source.
 */
package org.renvivel.cpl;

import java.io.File;

/**
 * A frame given to or made by a recipe: a file with its tag, group, level and type.
 * Two frames are equal when their files are the same path and all the other properties match.
 */
public class Frame
{
    private File file_;
    private String tag_;
    private FrameGroup group_;
    private FrameLevel level_;
    private FrameType type_;

    /**
     * @param file the file of the frame
     */
    public Frame( File file )
    {
        file_ = file;
    }

    /**
     * Copies a frame.
     *
     * @param frame the frame to copy
     */
    public Frame( Frame frame )
    {
        // The File is shared rather than copied; File is immutable, so the two frames can only
        // diverge through the setters.
        file_ = frame.file_;
        tag_ = frame.tag_;
        group_ = frame.group_;
        level_ = frame.level_;
        type_ = frame.type_;
    }

    public File getFile()
    {
        return file_;
    }

    public void setFile( File file )
    {
        file_ = file;
    }

    public String getTag()
    {
        return tag_;
    }

    public void setTag( String tag )
    {
        tag_ = tag;
    }

    public FrameGroup getGroup()
    {
        return group_;
    }

    public void setGroup( FrameGroup group )
    {
        group_ = group;
    }

    public FrameLevel getLevel()
    {
        return level_;
    }

    public void setLevel( FrameLevel level )
    {
        level_ = level;
    }

    public FrameType getType()
    {
        return type_;
    }

    public void setType( FrameType type )
    {
        type_ = type;
    }

    /**
     * @return the canonical path of the frame's file (its absolute path if that cannot be had)
     */
    public String getCanonicalPath()
    {
        try {
            return file_.getCanonicalPath();
        }
        catch ( java.io.IOException e ) {
            return file_.getAbsolutePath();
        }
    }

    /**
     * @return the file's absolute path with "." and ".." steps removed
     */
    private String path()
    {
        // Normalising only removes "." and ".." steps without touching the file system, so
        // a/../b.fits and b.fits match when resolved from the same directory, while symbolic links
        // are not resolved.
        return file_ == null ? null
                             : file_.getAbsoluteFile().toPath().normalize().toString();
    }

    public boolean equals( Object o )
    {
        if ( !( o instanceof Frame ) ) {
            return false;
        }
        Frame f = (Frame) o;
        // A frame with no file equals another only if that one has no file either, since path()
        // gives null for both.
        return same( path(), f.path() ) && same( tag_, f.tag_ ) && group_ == f.group_
            && level_ == f.level_ && type_ == f.type_;
    }

    public int hashCode()
    {
        // Hashes the same five values equals compares; changing any of them while the frame sits
        // in a hash set or map leaves it under its old hash.
        int h = 17;
        for ( Object o : new Object[] { path(), tag_, group_, level_, type_ } ) {
            h = 31 * h + ( o == null ? 0 : o.hashCode() );
        }
        return h;
    }

    private static boolean same( Object a, Object b )
    {
        return a == null ? b == null : a.equals( b );
    }

    public String toString()
    {
        return String.valueOf( file_ ) + " [" + tag_ + ", " + group_ + ", " + level_ + ", "
            + type_ + "]";
    }
}
