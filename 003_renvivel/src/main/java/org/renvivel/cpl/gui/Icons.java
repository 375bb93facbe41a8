package org.renvivel.cpl.gui;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Toolkit component icons.
 */
public class Icons {

    /** Icon showing an arrowhead pointing SE, turning towards E. */
    public static final Icon ARROW_EES = makeIcon( "arrow_ees.gif" );

    /** Icon showing an arrowhead pointing SE. */
    public static final Icon ARROW_ES = makeIcon( "arrow_es.gif" );

    /** Icon showing an arrowhead pointing S, turning towards SE. */
    public static final Icon ARROW_SE = makeIcon( "arrow_se.gif" );

    /** Icon showing an arrowhead pointing S. */
    public static final Icon ARROW_S = makeIcon( "arrow_s.gif" );

    /** Icon showing an arrowhead pointing SW, turning towards S. */
    public static final Icon ARROW_WS = makeIcon( "arrow_ws.gif" );

    /** Icon showing green tick. */
    public static final Icon EXECOK = makeIcon( "execok.gif" );
    
    /** Icon showing red X. */
    public static final Icon EXECERR = makeIcon( "execfail.gif" );

    /** Blank icon. */
    public static final Icon EXECBLANK = makeIcon( "execblank.gif" );

    /** Base directory for icon resources. */
    private static final String PREFIX = "/org/renvivel/cpl/images/";

    private static Icon makeIcon( final String icon ) {
        // PREFIX is declared below the icon fields that call this during class initialisation, and
        // it works only because a constant String is inlined. A non-constant value would still be
        // null here.
        final String path = PREFIX + icon;
        // The leading '/' makes the path absolute on the classpath, not relative to a package.
        URL url = Icons.class.getResource( path ); 
        if ( url == null ) {
            // Thrown during static initialisation, so a missing image makes the whole Icons class
            // fail to load.
            throw new RuntimeException( "Resource not found: " + path );
        }
        try {
            InputStream inStream = url.openStream();
            InputStream buffStream = new BufferedInputStream( inStream );
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Reads the whole resource into memory so the icon is complete when returned.
            for ( int b = -1; ( b = buffStream.read() ) > -1; ) {
                outStream.write( b );
            }
            buffStream.close();
            outStream.close();
            return new ImageIcon( outStream.toByteArray() );
        }catch ( final IOException e ) {
            throw new RuntimeException( "Error loading icon " + url, e );
        }
    }
}
