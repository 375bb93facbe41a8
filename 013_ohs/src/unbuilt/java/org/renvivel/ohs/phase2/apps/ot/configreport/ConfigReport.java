/*
 * Groups calibration and observation blocks by the values their templates give for a configured
 * list of report parameters, and renders those groups as a text report. getReportConfig loads the
 * parameter list once from the OHSConfig tree under CONFIGREPORT.<instrument> and caches it in
 * config_. getReport turns a block into one value string per parameter, and addOB files the block
 * into a matching or new ConfigReportRecord in reportSet_. generateReport reads config_ and
 * reportSet_ together, so blocks must be added through addOB before a report is produced.
 */
package org.renvivel.ohs.phase2.apps.ot.configreport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.PAFTable;
import org.renvivel.ohs.core.utilities.StringSet;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

public class ConfigReport {


    /**
     * Protected Paramter. A reference to the currently loaded configuration
     */
    protected Vector config_;

    /**
     * Protected Parameter. The set of configurations identified in the project
     */
    protected Vector reportSet_ = new Vector();

    /**
     *  Protected data member.  Separator to be used in paths.
     */
    protected final String seperator_ = "/";

    /**
     * Cached class object used to name the logger
     */
    static Class configReportClass;

    /**
     * Standard log directed output via log4j
     */
    private static org.apache.log4j.Logger stdlog_ = Logger.getLogger( configReportClass == null ? ( configReportClass = classForName( "org.renvivel.ohs.phase2.apps.ot.configreport.ConfigReport" ) ) : configReportClass);


    /* Constructor */
    public ConfigReport() {
    }

    /**
     * Derives the id shown in the report. For DBASE media the database id is used as is. Otherwise
     * a non-zero database id is mapped through uniqueToTableId, a zero one falls back to getId,
     * and any negative result is shown as 0.
     */
    public void addOB( CalibrationBlock bo ) {

        long id = bo.getId();
        Media device = Config.getCfg().getMediaFromId( id );
        long idNum;
        if( device.equals( Media.DBASE ) ) {
            idNum = bo.getDbaseId();
        }
        else {
            idNum = (bo.getDbaseId() != 0 ) ? Config.getCfg().uniqueToTableId( bo.getDbaseId() ) : bo.getId();
            if( idNum < 0 ) {
                idNum = 0;
            }
        }
        Vector report = getReport( bo );
        submitOBReport( idNum, bo, report );
    }

    /**
     * Looks in reportSet_ for a record whose stored values equal report element by element. The
     * loop does not stop at a match, so if several records match, the last one is used. The
     * comparison runs over report's length, so each stored record must hold at least that many
     * values; this holds while config_ is the same for every block.
     */
    protected void submitOBReport( long obId , CalibrationBlock blk, Vector report ) {
        ConfigReportRecord cfgReport = null;

        for( int i=0; i<reportSet_.size(); i++ ) {
            ConfigReportRecord rep = (ConfigReportRecord)reportSet_.elementAt( i );
            boolean same = true;
            for( int v=0; v<report.size(); v++ ) {
                String newVal = (String)report.elementAt( v );
                String repVal = (String)rep.getReportValues().elementAt( v );

                if( !repVal.equals( newVal ) ) {
                    same = false;
                    break;
                }
            }
            if( same ) {
                cfgReport = rep;
            }
        }

        if( cfgReport == null ) {
            cfgReport = new ConfigReportRecord( this );
            // The record keeps this Vector by reference rather than a copy of it.
            cfgReport.values_ = report;
            reportSet_.addElement( cfgReport );
        }

        // The six per-block Vectors are appended together so that index i in each describes the
        // same block, and addConfigReport reads them by that shared index.
        cfgReport.getOBIds().addElement( ""+obId );
        cfgReport.getOBNames().addElement( blk.getName().trim() );
        cfgReport.getOBTypes().addElement( blk.getType() );
        cfgReport.getOBStatus().addElement( blk.getStatus() );
        cfgReport.getOBProgramNames().addElement( blk.getObsRun().getProgId().trim() );
        cfgReport.getRAs().addElement( getRA( blk ) );

    }

        /**
         * Gives an empty string for plain calibration blocks, for blocks with no target and for RA
         * values that Convert rejects with IllegalArgumentException.
         */
        private String getRA( CalibrationBlock blk ) {
                String rc = "";
                Target t = null;
                if( blk instanceof ObservationBlock )
                    t = ((ObservationBlock)blk).getTarget();

                if( t != null )
                    try {
                        rc = Convert.milliarcsecToHHMMSS( t.getRA() );
                    }
                    catch( IllegalArgumentException iae ) {
                        rc = "";
                    }

                return rc;
        }
 /**
     * Returns a Vector of ConfigReportParameters.  Each element in the Vector gives the name of the parameter
     * plus an array of parameters to be found in the .paf parameter files.
     */
    public Vector getReportConfig( String reportName ) {

        String inst = reportName;
        // config_ is filled only on the first call, and later calls return the cached Vector
        // whatever reportName they pass. A name with no config node leaves config_ empty rather
        // than null.
        if( config_ == null ) {
            String path = "CONFIGREPORT." + inst;
            config_ = new Vector();
            Hashtable params = new Hashtable();
            GTreeNode node = OHSConfig.getInstance().getNode( path );

            stdlog_.debug( "Path wanted: " + path );
            stdlog_.debug( "Path found: " + node );

            if( node != null ) {
                Enumeration kids = node.getChildren();

                while( kids.hasMoreElements() ) {

                    GTreeNode child = (GTreeNode)kids.nextElement();
                    // The lowercase child name is also the Hashtable key, so two children whose
                    // names differ only in case keep just the later one.
                    if( child.getName().toLowerCase().startsWith( "key" ) ) {
                        ConfigReportParameter p = createParameter( child );
                        if( p != null ) {
                            params.put( child.getName().toLowerCase(), p );
                        }
                    }
                }

                // Hashtable order is unspecified, so the keys are copied out and sorted to give
                // config_ a stable order. Index i of config_ lines up with index i of every value
                // Vector built from it.
                String[] keys = new String[params.size()];
                int i = 0;
                for( Enumeration e=params.keys(); e.hasMoreElements(); i++ ) {
                    keys[i] = (String)e.nextElement();
                }

                keys = TextUtils.sort( keys );
                for( i=0; i<keys.length; i++ ) {
                    config_.addElement( params.get( keys[i] ) );
                }
            }
            stdlog_.debug( "\n"+configToString() );
        }
        return config_;
    }

    /**
     * Entries without the -> token print PAF:null, because getPafParameter returns null for them.
     */
    public String configToString() {
        StringBuffer rc = new StringBuffer();
        int i = 1;
        for( Enumeration e=config_.elements(); e.hasMoreElements(); i++ ) {
            ConfigReportParameter p = (ConfigReportParameter)e.nextElement();
            rc.append( "Parameter: " + i + " Name: " + p.getName() + "\n" );
            for( int x=0; x<p.getParameterCount(); x++ ) {
                rc.append( "    TPL:" + p.getTemplateParameter(x) + " PAF:" + p.getPafParameter(x) + "\n" );
            }
        }

        return rc.toString();
    }

    /**
     * Stores the node's own value under the node name, unless it is empty or equal to that name,
     * and stores each child value under nodeName.childName, with a null child value stored as
     * empty. After sorting, the value under the first name becomes the parameter name. Because the
     * loop starts at index 0, that same value is also added as the first parameter. Returns null
     * when the node has neither a usable value nor children.
     */
    protected ConfigReportParameter createParameter( GTreeNode node ) {
        ConfigReportParameter rc = null;
        Hashtable params = new Hashtable();
        GTreeNode child;
        int pCount = node.getChildCount();
        String nVal = node.getValue();
        if( nVal != null ) {
            if( node.getName().equals( nVal ) ) {
                nVal = null;
            }
        }

        String[] paramNames = null;
        int i=0;
        if( nVal != null && nVal.length() > 0 ) {
            pCount++;
        }

        paramNames = new String[pCount];

        if( nVal != null && nVal.length() > 0 ) {
            paramNames[0] = node.getName();
            params.put( node.getName(), nVal );
            i++;
        }

        String nName;
        for( Enumeration e=node.getChildren(); e.hasMoreElements(); ) {
            child = (GTreeNode)e.nextElement();
            nName = node.getName() + "." + child.getName();
            paramNames[i++] = nName;
            nVal = (child.getValue() == null) ? "" : child.getValue();
            params.put( nName, nVal );
        }
        if( params.size() > 0 ) {
            paramNames = TextUtils.sort( paramNames );
            rc = new ConfigReportParameter( (String)params.get( paramNames[0] ) );
            /*
             * In theory the first parameter is always the name of the parameters being defined
             */
            for( i=0; i<paramNames.length; i++ ) {
                rc.addParameter( (String)params.get( paramNames[i] ) );
            }
            return rc;
        }
        else
            return rc;
    }


    /**
     * Writes one line for each config_ parameter: its name padded to column 34, then this record's
     * value at the same index.
     */
    protected void addConfigDefinition( int idx, StringBuffer out ) {
        ConfigReportRecord rep = (ConfigReportRecord)reportSet_.elementAt( idx );

        for( int i=0; i<config_.size(); i++ ) {
            ConfigReportParameter param = (ConfigReportParameter)config_.elementAt( i );
            String val = (String)rep.getReportValues().elementAt( i );
            StringBuffer line = new StringBuffer();
            line.append( param.getName() );
            fillTo( line, 34 );
            line.append( " "+val+"\n" );
            out.append( line.toString() );
        }
        out.append( "\n" );
    }

    /**
     * Example: id 123 with program ABC pads to column 20 (10 + 13 - 3), so the program ends at
     * column 24. The OB name starts after column 25. An RA of length 8 pads to column 63 and ends
     * at column 72, and the configuration number idx + 1 follows column 76. fillTo never
     * truncates, so an overlong field pushes the later columns to the right.
     */
    protected void addConfigReport( int idx, StringBuffer out ) {
        ConfigReportRecord rep = (ConfigReportRecord)reportSet_.elementAt( idx );

        for( int i=0; i<rep.getOBIds().size(); i++ ) {
            StringBuffer line = new StringBuffer();
            line.append( (String)rep.getOBIds().elementAt( i ) );
            String progName = (String)rep.getOBProgramNames().elementAt( i );
            int fillBeforeProgname  = 13 - progName.length();
            if( fillBeforeProgname < 0 )
                fillBeforeProgname = 0;
            fillTo( line, 10 + fillBeforeProgname );
            line.append( " "+progName );
            fillTo( line, 25 );
            line.append( " "+(String)rep.getOBNames().elementAt( i ) );

            String ra = (String)rep.getRAs().elementAt( i );
            int fillBeforeRA = 14 - ra.length();
            if( fillBeforeRA < 0 )
                fillBeforeRA = 0;
            fillTo( line, 57 + fillBeforeRA );
            line.append( " " + ra );


            fillTo( line, 76 );
            line.append( " "+(idx+1)+"\n" );
            out.append( line.toString() );
        }
    }

    public Vector getReportSet() {
        return reportSet_;
    }

    /**
     * Numbers the configurations from 1 in reportSet_ order. The OB table gathers the lines of
     * every record and is placed after all the definitions; its last column refers back to those
     * numbers.
     */
    public String generateReport( boolean listObs ) {
        StringBuffer report = new StringBuffer();
        StringBuffer obList = new StringBuffer();

        report.append( "Configuration Report\n\n" );
        obList.append( "Ob Id      Prog           OB Name                                     RA   Config\n" );

        obList.append( "--------------------------" );
        obList.append( "--------------------------" );
        obList.append( "-----------------------------\n" );


        for( int i=0; i<reportSet_.size(); i++ ) {
            report.append( "Configuration                      " + (i+1) + "\n" );
            report.append( "--------------------------" );
            report.append( "--------------------------" );
            report.append( "--------------------------\n" );
            addConfigDefinition( i, report );
            report.append( "\n" );
            if( listObs )
                addConfigReport( i, obList );
        }

        if( listObs )
            report.append( obList.toString() );
        return report.toString();
    }

    /**
     * Keeps v in ascending String.compareTo order. Example: inserting B into [A, C] places it at
     * index 1, while inserting A leaves the Vector unchanged.
     */
    private void insertIntoSortedSet( Vector v, String s ) {
        if( s == null || s.length() == 0 ) {
            return;
        }
        // Keep the set sorted and free of duplicates
        String elem;
        boolean append = true;

        for( int x=0; x<v.size(); x++ ) {
            elem = (String)v.elementAt( x );
            int comp = elem.compareTo( s );
            if( comp == 0 ) {
                append = false;
                break;
            }

            if( comp > 0 ) {
                v.insertElementAt( s, x );
                append = false;
                break;
            }
        }

        if( append ) {
            v.addElement( s );
        }
    }

    /**
     * A buffer already at or past len is left unchanged.
     */
    protected static void fillTo( StringBuffer s, int len ) {
        int pad = len - s.length();
        while( pad-- > 0 ) {
            s.append( " " );
        }
    }

    /**
     * Because getReportConfig caches its result, after the first call the answer no longer depends
     * on name.
     */
    public boolean isReportSupported( String name ) {
        Vector rDef = getReportConfig( name );
        return (rDef != null && rDef.size() > 0 );
    }

    /**
     *  Method to construct a configuration report for a given CalibrationBlock
     *
     *  For each configured parameter the values found in the block's templates are
     *  collected into a sorted set without duplicates and joined with '/'.
     *  An entry of '-' indicates that no value was found.
     *
     * @return a vector of Strings. Each entry in the vector gives the value of the corresponding
     *  entry in the config Vector.
     */
    public Vector getReport( CalibrationBlock blk ) {

        Vector config = getReportConfig( blk.getOd().getInstrument() );
        Vector rc = new Vector( config.size() );
        ConfigReportParameter param;
        String tVal, v;

        for( int i=0; i<config.size(); i++ ) {
            param = (ConfigReportParameter)config.elementAt( i );
            StringBuffer value = new StringBuffer( "" );
            Vector values = new Vector();

            // The ObservationBlock's own template signature adds its value to the same set as the
            // signatures of the observation description.
            if( blk instanceof ObservationBlock ) {
                TemplateSignature tpl = ((ObservationBlock)blk).getTemplateSignature();
                if( tpl != null ) {
                    tVal = getValue( tpl, param );
                    insertIntoSortedSet( values, tVal );
                }
            }
            //
            // Iterate over the templates of the observation description
            //
            TemplateSignature[] od = blk.getOd().getSignatures();
            for( int t=0; t<od.length; t++ ) {
                tVal = getValue( od[t], param );
                insertIntoSortedSet( values, tVal );
            }

            for( Enumeration e=values.elements(); e.hasMoreElements(); ) {
                v = (String)e.nextElement();
                if( value.length() > 0 ) {
                    value.append( "/" );
                }
                value.append( v );
            }


            if( value.length() == 0 )
                value.append( "-" );

            rc.addElement( value.toString() );

        }
        return rc;

    }

    /**
     * Tries the parameter's entries in order and returns the first non-empty value, trimmed, or an
     * empty string if none gives one. A plain entry reads the named template parameter directly.
     * An entry of the form name->pafName parses that template value as a PAF table and takes the
     * first value listed for pafName, treating unparsable text or a missing value as absent.
     * Example: with entries X and Y->Z and X empty, the first Z value from the PAF text in Y is
     * returned.
     */
    protected static String getValue( TemplateSignature tpl, ConfigReportParameter p ) {

        String rc="";
        for( int i=0; i<p.getParameterCount(); i++ ) {
            String paramName = p.getTemplateParameter( i );
            String pafParam = null;
            if( p.isPafParameter( i ) ) {
                pafParam = p.getPafParameter( i );
            }
            String val = tpl.getParameterValue( paramName );
            if( pafParam != null ) {
                PAFTable paf = new PAFTable();
                if( !paf.loadFromString( val ) ) {
                    stdlog_.debug( "Value not recognized as Paramformat." );
                    val = null;
                }
                else {
                    StringSet s = paf.getValuesForParam( pafParam );
                    if( s.getElementCount() == 0 ) {
                        stdlog_.debug( "Value recognized as Paramformat, with 0 elements." );
                        val = null;
                    }
                    else {
                        val = s.getElementAt( 0 );
                    }
                }
                stdlog_.debug( "PAF Param: " + pafParam + " has value: " + val );
            }


            if( val != null && val.length() > 0 ) {
                rc = val.trim();
                break;
            }
            else if( rc.length() > 0 ) {
                break;
            }
        }
        return rc;
    }



    /**
     * Returns -1 for null or unparsable input. Because -1 is also a valid parse result, a caller
     * cannot tell it apart from a failure.
     */
    public static int intFromString( String s ) {
        int rc = -1;
        if( s != null ) {
            try {
                rc = Integer.parseInt( s );
            }
            catch( NumberFormatException e ) {
                rc = -1;
            }

        }
        return rc;
    }

    /**
     Used to attach Logger to name of current class
* */
    static Class classForName(String className) {
        // Runs during static initialisation to name the logger. It rethrows as
        // NoClassDefFoundError because a checked exception cannot leave a static initialiser.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
