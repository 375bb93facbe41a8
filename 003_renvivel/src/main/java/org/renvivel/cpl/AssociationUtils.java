/*
 * Turns a list of files into classified frames. classifyFiles wraps each file in a node and hands
 * all nodes to the association service in one call. getFrameFromNode then reads each node's first
 * classification and its category into a frame's tag and group. classifyFrames chains the two
 * steps and keeps the order of the input list.
 */
package org.renvivel.cpl;

import java.io.File;
import java.util.List;

import org.renvivel.dfs.services.ServiceException;
import org.renvivel.dfs.services.data.AssociationService;
import org.renvivel.dfs.services.data.FileAssociationNode;

/**
 * Turns files into frames through the association service: its handlers classify each file
 * (classification, grouping, category).
 */
public class AssociationUtils
{
    private AssociationUtils()
    {
    }

    /**
     * Classifies files with the handlers of the association service. A failing handler is
     * reported on standard error; the nodes keep what the others gave them.
     *
     * @param files the files ({@link File}s)
     * @return one node per file, in order
     */
    public static FileAssociationNode[] classifyFiles( List files )
    {
        FileAssociationNode[] nodes = new FileAssociationNode[ files.size() ];
        for ( int i = 0; i < nodes.length; i++ ) {
            // Each element must be a File; any other type throws ClassCastException here, before
            // the service is called.
            nodes[ i ] = new FileAssociationNode( (File) files.get( i ) );
        }
        try {
            // All nodes go to the service together, and the results are written into the node
            // objects themselves.
            AssociationService.getInstance().processNodes( nodes );
        }
        catch ( ServiceException e ) {
            // The error is only printed, so callers still get every node back, possibly
            // unclassified.
            e.printStackTrace();
        }
        return nodes;
    }

    /**
     * @param node a classified node
     * @return its frame: the node's file, tagged with its first classification, in the CALIB
     *         group if its category is CALIB, else in the RAW group
     */
    public static Frame getFrameFromNode( FileAssociationNode node )
    {
        Frame frame = new Frame( node.getAddress() );
        String[] classification = node.getClassification();
        if ( classification != null && classification.length > 0 ) {
            // Only the first classification is used; a node with none gives a frame whose tag is
            // null.
            frame.setTag( classification[ 0 ] );
        }
        // A null or unknown category makes the frame RAW; the CALIB check ignores case.
        frame.setGroup( "CALIB".equalsIgnoreCase( node.getCategory() ) ? FrameGroup.CALIB
                                                                        : FrameGroup.RAW );
        return frame;
    }

    /**
     * @param files the files ({@link File}s)
     * @return their frames, classified, in order
     */
    public static FrameList classifyFrames( List files )
    {
        FrameList frames = new FrameList();
        // Iterates the node array in index order, so frame i comes from file i.
        for ( FileAssociationNode node : classifyFiles( files ) ) {
            frames.add( getFrameFromNode( node ) );
        }
        return frames;
    }
}
