/*
 * Builds Swing tree nodes that describe a calibration or observation block for display. createCB
 * and createOB each make a root labelled with the run name, a hyphen and the block name, then
 * attach child subtrees in a fixed order: details, then template parameters, and for observation
 * blocks also the target, constraint set, time intervals and acquisition template. Every leaf row
 * goes through the add overloads and buildText, which give the text "label : value". Constraint
 * values are read by reflection, and template parameters are grouped by the part of their name
 * before the first dot. All members are static; the only shared state is the cached Target class.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.dfs.docviewdatatrans.DegreeAdaptor;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Utility class
 */
public  class OBTreeNodeFactory {
    private static final int tabPos = 35;
    
    // value of float fields that is treated as unset and not shown
    private static float NULL_FLOAT=0;
    
    
    /**
     * The private constructor stops instances from being made, since every member is static.
     */
    private OBTreeNodeFactory() {}
    
    /**
     * @param cb the Calibration Block whose calibration block node shall be created
     * @return DefaultMutableTreeNode  The tree node containing the details
     */
    public static DefaultMutableTreeNode createCB(CalibrationBlock cb) {
        // For run "R1" and block "CB2" the root reads "R1-CB2". The details node comes first, then
        // one node for each template signature.
        DefaultMutableTreeNode result = new DefaultMutableTreeNode( cb.getObsRun().getName() + "-" + cb.getName() );
        addDetails(result, cb);
        addTemplateSignature(result, cb);
        return result;
    }
    
    /**
     * @param ob the Observation Block whose observation block node shall be created
     * @return DefaultMutableTreeNode The tree node containing the details
     */
    public static DefaultMutableTreeNode createOB(ObservationBlock ob) {
        // Children are appended in call order, so the tree shows details, target, constraints,
        // absolute intervals, sidereal intervals, the acquisition template and then the template
        // signatures.
        DefaultMutableTreeNode result = new DefaultMutableTreeNode( ob.getObsRun().getName() + "-" + ob.getName() );
        addDetails(result, ob);
        addTarget(result, ob.getTarget());
        // A reflection failure while reading constraints is printed and the rest of the node is
        // still built. Because addConstraintSet attaches its node only after its loop ends, no
        // constraints node appears in that case.
        try {
            addConstraintSet(result,ob);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        addTimeIntervals(result, ob.getTimeIntervals() );
        addSTTimeIntervals(result, ob.getSTTimeIntervals() );
        addAcquisitionTemplate(result, ob);
        addTemplateSignature(result, ob);
        return result;
    }
    
    /**
     * Adds a "Details ..." child with fixed rows. A QC grade row appears only for ObservationBlock
     * instances.
     */
    private static void addDetails(DefaultMutableTreeNode tn, CalibrationBlock cb) {
        DefaultMutableTreeNode details = new DefaultMutableTreeNode("Details ...");
        add(details, "Repository ID", cb.getId());
        add(details, "Observer comments", cb.getObsComments());
        if ( cb instanceof ObservationBlock ){
        	add(details, "Observer QC grade", ((ObservationBlock)cb).getObsGrade());
        }
        add(details, "User priority", cb.getUserPriority());
        add(details, "Rank Class", cb.getObsRun().getRankClass());
        add(details, "Observing mode", cb.getOd().getMode());
        add(details, "Status", cb.getStatus());
        add(details, "User ID", cb.getOwnerId());
        add(details, "User Comments", cb.getUserComments());
        // The instrument is found from the description's instrument name and IP version. It
        // decides whether an instrument-comments row is shown and what label that row gets.
        Instrument inst = InstrumentList.getInstance().getInstrument( cb.getOd().getInstrument(),
                                                                      cb.fetchIPVersionFromOd() );
        if (inst.hasInstComments()) {
            String instrumentComments = cb.getInstrumentComments();
            if ( instrumentComments == null )
            	instrumentComments="";
            add(details,inst.getLabelInstComment(),instrumentComments);
        }
        // The instrument and IP version rows come last, and only when the observation description
        // is non-null.
        ObservationDescription od = cb.getOd();
		if(od != null){
			add(details,"Instrument",od.getInstrument());
			add(details,"IP Version", od.getIPVersion());
		}
        tn.add(details);
    }
    
	// cached Target class, loaded lazily on first use
	static Class targetClass;
	
	
    /**
     * The node label is the target name followed by RA and declination, each formatted by the
     * DegreeAdaptor that AdaptorFactory returns for the Target class property "RA" or
     * "Declination". The result has the form "name <ra> , <dec>". The float rows below are left
     * out when they equal NULL_FLOAT.
     */
    private static void addTarget(DefaultMutableTreeNode parent, Target target) {
        StringBuffer b = new StringBuffer(target.getName());
		final Object adaptor = null;
		DegreeAdaptor rAdaptor = (DegreeAdaptor)
		AdaptorFactory.getAdaptor( targetClass != null ? targetClass : (targetClass = classForName("org.renvivel.ohs.dfs.Target")), "RA");
		b.append(" "+rAdaptor.fromMetaLevelObject(new Integer( target.getRA()) ));
		DegreeAdaptor dAdaptor = (DegreeAdaptor)
		AdaptorFactory.getAdaptor( targetClass != null ? targetClass : (targetClass = classForName("org.renvivel.ohs.dfs.Target")), "Declination");
		b.append(" , "+dAdaptor.fromMetaLevelObject( new Integer( target.getDeclination()) ));
        DefaultMutableTreeNode details = new DefaultMutableTreeNode(b.toString());
        add(details, "Equinox", target.getEquinox() );
        // A value of exactly 0 gives no row, so a magnitude of 0 is hidden, while 12.5 shows as
        // "Magnitude : 12.5".
        add(details, "Prop. motion alpha", target.getPropRA(), NULL_FLOAT );
        add(details, "Prop. motion delta", target.getProperDeclination(), NULL_FLOAT );
        add(details, "Magnitude", target.getMag(), NULL_FLOAT);
        add(details, "Diff motion alpha", target.getDiffRA(), NULL_FLOAT );
        add(details, "Diff motion delta", target.getDiffDec(), NULL_FLOAT );
        add(details, "User Comments", target.getUserComments());
        parent.add(details);
    }
    
    /**
     * Returns without adding anything when the block has no constraint set. For each constraint
     * config of the block's instrument, it calls the public no-argument getter named "get" plus
     * the config name; a config named "Abc" would call getAbc(). A null result shows as "NONE". A
     * missing getter throws before parent.add, so nothing is attached.
     */
    private static void addConstraintSet(DefaultMutableTreeNode parent, ObservationBlock ob) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        ConstraintSet cs=ob.getConstraintSet();
        if (cs == null)
        	return;
        Instrument inst=InstrumentList.getInstance().getInstrument(ob.getOd().getInstrument(),ob.fetchIPVersionFromOd());
        InstrumentConstraintConfig[] ics=inst.getCsConfList();
        DefaultMutableTreeNode constraints = new DefaultMutableTreeNode( cs.getName());
        for ( int i=0; i<ics.length; i++) {
            String constraintName=ics[i].getName();
            Object value=cs.getClass().getMethod("get"+ics[i].getName()).invoke(cs);
            if ( value == null )
            	value=new String("NONE");
            add(constraints, ics[i].getName(), value.toString());
        }
        parent.add(constraints);
    }

    /**
     * A null or empty array adds nothing. Otherwise one "Time Intervals" node holds a Start and
     * End row for each interval, all flat, so three intervals give six rows.
     */
    private static void addTimeIntervals(DefaultMutableTreeNode parent, TimeInterval[] timeIntervals) {
        if (timeIntervals == null) {
            return;
        } else if (timeIntervals.length<1) {
            return;
        }  
        DefaultMutableTreeNode ti = new DefaultMutableTreeNode( "Time Intervals" );
        for ( int i=0; i<timeIntervals.length; i++) {
            addTimeInterval(ti,timeIntervals[i]);
        }
        parent.add(ti);
    }

    private static void addTimeInterval(DefaultMutableTreeNode parent, TimeInterval timeInterval) {
         // The long start and end fields are formatted by Convert.longToISODate.
         add(parent, "Start Time", Convert.longToISODate(timeInterval.startTime) );
         add(parent, "End Time",   Convert.longToISODate(timeInterval.endTime) );
    }

    /**
     * This mirrors addTimeIntervals, but its node is labelled "Sidereal Time Intervals" and times
     * are formatted with Convert.longToHHSS.
     */
    private static void addSTTimeIntervals(DefaultMutableTreeNode parent, TimeInterval[] sttimeIntervals) {
        if (sttimeIntervals == null) {
            return;
        } else if (sttimeIntervals.length<1) {
            return;
        }  
        DefaultMutableTreeNode ti = new DefaultMutableTreeNode( "Sidereal Time Intervals" );
        for ( int i=0; i<sttimeIntervals.length; i++) {
            addSTTimeInterval(ti,sttimeIntervals[i]);
        }
        parent.add(ti);
    }

    private static void addSTTimeInterval(DefaultMutableTreeNode parent, TimeInterval timeInterval) {
         add(parent, "Start Time", Convert.longToHHSS(timeInterval.startTime ) );
         add(parent, "End Time", Convert.longToHHSS( timeInterval.endTime ) );
    }
    
	/**
	 * Wraps the block's user comments in their own "User Comments" node holding a single row.
	 */
	private static void addUserComments(DefaultMutableTreeNode parent, ObservationBlock ob) {
		DefaultMutableTreeNode ti = new DefaultMutableTreeNode( "User Comments" );
		add(ti,"User Comments",ob.getUserComments());
		parent.add(ti);
	}
    
    /**
     * Adds one child for each template signature of the observation description, in array order,
     * labelled with the template name and holding its parameter tree. A null array adds nothing.
     */
    private static void addTemplateSignature(DefaultMutableTreeNode parent, CalibrationBlock cb) {
        TemplateSignature[] ts=cb.getOd().getSignatures();
        if (ts != null) {
            for ( int i=0; i<ts.length; i++) {
                DefaultMutableTreeNode sig = new DefaultMutableTreeNode( ts[i].getTemplateName() );
                parent.add(sig);
                addParamTree(sig,ts[i].getParamList() );
            }
        }
    }

    /**
     * Adds the acquisition template node only when the block has a template signature.
     */
    private static void addAcquisitionTemplate(DefaultMutableTreeNode parent, ObservationBlock ob) {
        TemplateSignature ts=ob.getTemplateSignature();
        if (ts != null) {
            DefaultMutableTreeNode sig = new DefaultMutableTreeNode( ob.getTemplateSignature().getTemplateName() );
            addParamTree(sig,ts.getParamList() );
            parent.add(sig);
        }
    }
    
    /**
     * Adds the row only when the value differs from the given default; otherwise the parent is
     * left unchanged.
     */
    private static void add(DefaultMutableTreeNode parent,
            String fieldDescription,
            long    assignedValue,
            long  defaultValue ) {
        if (assignedValue != defaultValue) {
            add(parent,fieldDescription,assignedValue);
        }
    }

    /**
     * The long, int and float overloads turn the value into text with StringBuffer.append, so a
     * float 2.0 appears as "2.0".
     */
    private static void add(DefaultMutableTreeNode parent,
            String fieldDescription,
            long    assignedValue ) {
        StringBuffer b=new StringBuffer();
        b.append(assignedValue);
        DefaultMutableTreeNode details = new DefaultMutableTreeNode( buildText(fieldDescription,b.toString()));
        parent.add(details);
    }
    
    private static void add(DefaultMutableTreeNode parent,
            String fieldDescription,
            int    assignedValue ) {
        StringBuffer b=new StringBuffer();
        b.append(assignedValue);
        DefaultMutableTreeNode details = new DefaultMutableTreeNode( buildText(fieldDescription,b.toString()));
        parent.add(details);
    }
    
    private static void add(DefaultMutableTreeNode parent,
            String fieldDescription,
            float    assignedValue ) {
        StringBuffer b=new StringBuffer();
        b.append(assignedValue);
        DefaultMutableTreeNode details = new DefaultMutableTreeNode( buildText(fieldDescription,b.toString()));
        parent.add(details);
    }

    private static void add(DefaultMutableTreeNode parent,
            String fieldDescription,
            float    assignedValue,
            float    defaultValue ) {
        // Uses exact float comparison, so a value like 0.0001 is still shown when the default is
        // 0.
        if ( assignedValue != defaultValue ) {
            add(parent,fieldDescription,assignedValue);
        }
    }

    private static void add(DefaultMutableTreeNode parent,
                            String fieldDescription,
                            String fieldValue) {
        // A null value becomes an empty string, so the row reads "Label : " rather than "Label :
        // null".
        if (fieldValue==null)
        	fieldValue="";
        StringBuffer b=new StringBuffer();
        b.append(fieldValue);
        DefaultMutableTreeNode details = new DefaultMutableTreeNode(buildText(fieldDescription,b.toString()));
        parent.add(details);
    }
    
    /**
     * ("Status", "READY") gives "Status : READY". The StringBuffer itself becomes the node's user
     * object, and the tree shows its toString text.
     */
    private static StringBuffer buildText(String fieldDescription, String fieldValue) {
        StringBuffer b = new StringBuffer(fieldDescription+" :");
        b.append(" "+fieldValue);
        return b;
    }


	/**
	 * The hashtable exists only for this call, so groups are shared only among one template's
	 * parameters. Group nodes are added in the order their prefix first appears. A null or empty
	 * array adds nothing.
	 */
	private static void addParamTree( DefaultMutableTreeNode topNode, Parameter[] p) {
		Hashtable hashtable = new Hashtable();
		if (p != null) {
			if (p.length > 0) {
				// loop through all parameters
				for (int i = 0; i < p.length; i++) {
					// extract prefix and fieldName from parameterName
					String parameterName = p[i].getParameterName();
					// Parameter names are split at the first dot into a group prefix and a field
					// name; "DET.WIN1" gives group "DET" and field "WIN1". A name with no dot
					// is shown directly under the top node.
					int pos = parameterName.indexOf('.');
					if (pos < 0) {
						add(topNode, parameterName, p[i].getDisplayValue());
						continue;
					}
					// Only the first dot splits the name, so "DET.WIN1.X" gives group "DET" and
					// field "WIN1.X".
					String prefix = parameterName.substring(0, pos);
					String fieldName = parameterName.substring(pos + 1);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) hashtable.get(prefix);
					if (node == null) {
						node = new DefaultMutableTreeNode(prefix);
						topNode.add(node);
						hashtable.put(prefix, node);
					}
					add(node,fieldName,p[i].getDisplayValue());
				}
			}
		}
	}
	
	/**
	 * Turns ClassNotFoundException into a NoClassDefFoundError carrying the same message. Because
	 * that is an unchecked error, callers such as addTarget need no try block.
	 */
	static Class classForName(String className) {
		Class result = null;
		try {
			result = Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		}
		return result;
	}
}
