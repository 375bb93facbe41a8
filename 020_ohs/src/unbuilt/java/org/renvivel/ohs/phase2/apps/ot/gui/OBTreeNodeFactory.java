/*
 * Builds a Swing tree of DefaultMutableTreeNode objects that describes one observation block for
 * display. The root is labelled with the programme id and item name. A "Details ..." node always
 * comes first and the template nodes always come last. For blocks of type OBS_BLOK only, target,
 * constraint-set and interval nodes are added between them. Instrument data is looked up through
 * the phase 2 service held by QueueManager's controller. Every row is a "name : value" label made
 * by buildText.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.utils.PafObdUtils;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;
import org.renvivel.ohs.domain.phase2.TimeInterval;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

public class OBTreeNodeFactory {
	/**
	 * Label shown for a constraint property when the set has no value for it.
	 */
	private static final String NONE = "NONE";
	static Logger LOG = Logger.getLogger(OBTreeNodeFactory.class);

	/**
	 * Sentinels for the four-argument add overloads. A value exactly equal to 0.0 produces no row,
	 * so a target with zero proper motion shows no "Prop. motion" rows.
	 */
	private static float NULL_FLOAT = 0.0f;
	private static double NULL_DOUBLE = 0.0;

	/**
	 * Not meant to be instantiated, since every member is static.
	 */
	private OBTreeNodeFactory() {

	}

	public static DefaultMutableTreeNode createObsBlock(ObsBlock ob,
			String progId, String rankClass) {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(progId + "-"
				+ ob.getItemName());

		addObsBlockDetails(root, ob, rankClass);

		// Blocks of any other type get only the details and template nodes.
		if (ob.getType().equals(ObsBlock.Type.OBS_BLOK)){
			addTarget(root, ob.getTargetPackage());
			// The reflection exceptions declared by addConstraintSet are only logged. That method
			// adds its node as its last step, so a failure leaves no constraint node and the rest
			// of the tree is still built.
			try {
				addConstraintSet(root, ob);
			} catch (Exception e) {
				LOG.error("cannot add constraints ", e);
			}
            addTimeIntervals(root, ob.getListTimeIntervals());
            addSTTimeIntervals(root, ob.getSTTimeIntervals());
		}

		addTemplateSignature(root, ob);

		return root;
	}

	/**
	 * When the block has no observation description, the defaults "No mode", version -1.0 and "no
	 * instrument" are shown, and that version and name are still passed to the instrument lookup.
	 */
	private static void addObsBlockDetails(DefaultMutableTreeNode root,
			ObsBlock ob, String rankClass) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("Details ...");

		add(node, "Repository ID",ob.getObId().intValue()) ;
		add(node, "Observer comments",ob.getObsComments()) ;
		// The QC grade row appears only for OBS_BLOK blocks.
		if (ob.getType().equals(ObsBlock.Type.OBS_BLOK))
			add(node, "Observer QC grade",ob.getObsGrade()) ;
		add(node, "Rank Class", rankClass);
	    String mode = "No mode";
        Float ipVersion = new Float(-1.0f);
        String instrument = "no instrument";
        if ( ob.getObsDescription() != null ){
            mode = ob.getObsDescription().getMode();
            ipVersion = ob.getObsDescription().getIpversion();
            instrument = ob.getObsDescription().getInstrument();
        }
		add(node, "Observing mode", mode );
		add(node, "Status", ob.getStatus().toString());
		add(node, "User ID", ob.getUserId().longValue());
		add(node, "User Comments", ob.getUserComments());
		
		Instrument instObj = null;
        // If the lookup throws ServiceException, the trace is printed and instObj stays null. In
        // that case the instrument comment row is left out.
        try {
            instObj = QueueManager.getObController().getPhase2Service().getInstrument( instrument,ipVersion );
        } catch (ServiceException e) {
            e.printStackTrace();
        }
		// The instrument decides both whether a comment row exists and what its label is. A null
		// block comment is shown as an empty value.
		if ( instObj != null && instObj.hasInstComments() ){
		    String comments = ob.getInstComments();
		    if ( comments == null)
		        comments = "";
	        add(node, instObj.getLabelInstComment(), comments);
		}
		
		add(node, "Instrument", instrument);
		add(node, "IP Version", ipVersion.floatValue());
		root.add(node);
	}

	private static void addTarget(DefaultMutableTreeNode root,
			TargetPackage target) {
		if (target == null) {
			LOG.warn("Target package was null");
			target = new TargetPackage();
		}
		// The node label is the target name, the RA and then the Dec, each converted from
		// milliarcseconds by Convert and joined as "name ra , dec".
		StringBuffer buf = new StringBuffer(target.getItemName());
		buf.append(" ");
		Integer ra = target.getRa();
		String raToHHMMSS = Convert.milliarcsecToHHMMSS(ra.intValue());
		buf.append(raToHHMMSS);
		buf.append(" , ");
		Integer dec = target.getDec();
		String decToDDMMSS = Convert.milliarcsecToDDMMSS(dec.intValue());
		buf.append(decToDDMMSS);

		DefaultMutableTreeNode node = new DefaultMutableTreeNode(buf.toString());

		add(node, "Equinox", target.getEquinox());
		add(node, "Epoch" , target.getEpoch().doubleValue());
		// Zero motions and magnitude are suppressed through the NULL_DOUBLE / NULL_FLOAT
		// sentinels.
		add(node, "Prop. motion alpha", target.getPropra().doubleValue(),NULL_DOUBLE);
		add(node, "Prop. motion delta", target.getPropdec().doubleValue(),NULL_DOUBLE);
		add(node, "Magnitude", target.getMag(),NULL_FLOAT );
		add(node, "Diff motion alpha", target.getDiffra().doubleValue(),NULL_DOUBLE);
		add(node, "Diff motion delta", target.getDiffdec().doubleValue(),NULL_DOUBLE);
		add(node, "User Comments",target.getComments());
		root.add(node);
	}

	/**
	 * The rows come from the instrument's constraint configuration list, not from the set's own
	 * contents. Each configured name is looked up with getProperty, and a missing property is
	 * shown as NONE.
	 */
	private static void addConstraintSet(DefaultMutableTreeNode root, ObsBlock ob)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		ConstraintSet cs = ob.getConstraintSet();
		if (cs != null) {
		    float ipVersion = -1.0f;
			if ( ob.getObsDescription() != null )
			    ipVersion = ob.getObsDescription().getIpversion();
	        Instrument instObj = null;
	        try {
                instObj = QueueManager.getObController().getPhase2Service().getInstrument( ob.getObsDescription().getInstrument(),ipVersion );
            } catch (ServiceException e) {
                e.printStackTrace();
            }
            // If no instrument is found, this stays empty, so the constraint node is added with no
            // rows after the warning.
            InstrumentConstraintConfig[] insConfList = new InstrumentConstraintConfig[0];
            if ( instObj != null ) 
                insConfList = instObj.getCsConfList();
	        else
	            LOG.warn("ob: " + ob.getItemName() + ":\n instrument " + ob.getObsDescription().getInstrument() + " not found for version:" + ipVersion);
			
	        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cs.getItemName());
			for ( int i=0 ; i < insConfList.length; i++ ) {
				 Object obje = cs.getProperty(insConfList[i].getName());
				 if (obje == null) {
	                    obje = NONE;
	                }
				 add(node, insConfList[i].getName(),obje.toString());
			}
			root.add(node);
		}

	}

	/**
	 * The node is created only for a non-empty list.
	 */
	private static void addTimeIntervals(DefaultMutableTreeNode root,
			List<TimeInterval> ti) {
		if (ti != null && ti.size() > 0) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(
					"Time Intervals");
			// Each interval adds its Start and End rows directly under "Time Intervals", so
			// several intervals appear as consecutive Start/End pairs rather than as separate
			// child nodes.
			for (int i = 0; i < ti.size(); i++) {
				addTimeInterval(node, ti.get(i));
			}
			root.add(node);
		}
	}

	private static void addTimeInterval(DefaultMutableTreeNode root,
			TimeInterval ti) {
		// The times are shown with Date.toString.
		add(root,"Start Time",ti.getStartIntervalAsDate().toString()) ;
		add(root,"End Time",ti.getEndIntervalAsDate().toString()) ;
	}

	private static void addSTTimeIntervals(DefaultMutableTreeNode root,
            TimeInterval[] ti) {
        if (ti != null && ti.length > 0) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                    "Sidereal Time Intervals");
            for (int i = 0; i < ti.length; i++) {
                addSTTimeInterval(node, ti[i]);
            }
            root.add(node);
        }
    }

    /**
     * Sidereal intervals keep their bounds as longs and are formatted with Convert.longToHHSS
     * instead of as dates.
     */
    private static void addSTTimeInterval(DefaultMutableTreeNode root,
            TimeInterval ti) {
        add(root,"Start Time", Convert.longToHHSS(ti.getStartInterval())) ;
        add(root,"End Time", Convert.longToHHSS(ti.getEndInterval())) ;
    }

	/**
	 * Adds one child per template signature, labelled with the template's item name, and fills it
	 * with that template's parameters. The block's target package is passed along so that target
	 * values can override parameter values.
	 */
	@SuppressWarnings("unchecked")
	private static void addTemplateSignature(DefaultMutableTreeNode root,
            ObsBlock ob) {

		List<Template> ts = null;
		if ( ob.getObsDescription() != null )
			ts = ob.getObsDescription().getTemplateSignatures();
		if ( ts != null)
			for (int i=0; i < ts.size(); i++) {
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(ts.get(i).getItemName()); 
				root.add(child);
	            Collection<TemplateParameter> parameters = ts.get(i).getParameters();
	            addParamTree(child, ob.getTargetPackage(), parameters);
			}
	
    }
	

	/**
	 * The numeric overloads append the value to a StringBuffer for its default text form, so 3
	 * becomes "3" and 1.5f becomes "1.5".
	 */
	private static void add(DefaultMutableTreeNode parent, String name, long value) {
		StringBuffer buf = new StringBuffer();
		buf.append(value);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(
				name, buf.toString()));
		parent.add(node);
	}

	private static void add(DefaultMutableTreeNode parent, String name, int value) {
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(
                name, buf.toString()));
        parent.add(node);
    }

	private static void add(DefaultMutableTreeNode parent, String name, float value) {
        StringBuffer buf = new StringBuffer();
        buf.append(value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(
                name, buf.toString()));
        parent.add(node);
    }

	private static void add(DefaultMutableTreeNode parent, String name,
			double value) {
		StringBuffer buf = new StringBuffer();
		buf.append(value);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(
				name, buf.toString()));
		parent.add(node);
	}
	  /**
	   * The sentinel check uses exact equality, so only an exact 0.0 is hidden, while a value such
	   * as 1e-9 still gets a row.
	   */
	  private static void add(DefaultMutableTreeNode parent, String name, float value, float nullValue) {
	        if (value != nullValue) {
	            add(parent, name, value);
	        }
	    }

	private static void add(DefaultMutableTreeNode parent, String name,
			double value, double nullValue) {
		if (value != nullValue) {
			add(parent, name, value);
		}
	}

	private static void add(DefaultMutableTreeNode parent, String name,
			String value) {
		// A null value still produces a row, shown as "name : ".
		if (value == null) {
			value = "";
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(buildText(
				name, value));
		parent.add(node);

	}

	/**
	 * The returned StringBuffer becomes the node's user object. DefaultMutableTreeNode.toString
	 * uses it, so it yields the displayed label.
	 */
	private static StringBuffer buildText(String name, String value) {
		StringBuffer buf = new StringBuffer();
		buf.append(name);
		buf.append(" : ");
		buf.append(value);
		return buf;
	}

	/**
	 * Where PafObdUtils finds a value for the parameter name in the target, that value is written
	 * into the TemplateParameter itself with setValue, so the shown value and the parameter object
	 * both change.
	 */
	@SuppressWarnings("unchecked")
    private static void addParamTree(DefaultMutableTreeNode root,
            TargetPackage target, Collection<TemplateParameter> parameters) {
        Hashtable<String, DefaultMutableTreeNode> keyTable = new Hashtable<String, DefaultMutableTreeNode>();
        if (parameters !=null && parameters.size() > 0)
        	for (TemplateParameter parameter : parameters) {
            String name = parameter.getItemName();
            String value = null;
            if (target != null) {
                value = PafObdUtils.extractValueFromTarget(target, name);
                if (value != null)
                    parameter.setValue(value);
            }
            // Parameters are grouped under the part of their name before the first dot; e.g.
            // "TEL.TARG.ALPHA" becomes group "TEL", row "TARG.ALPHA".
            int pos = name.indexOf('.');
            // A name without a dot is shown directly under the template node.
            if (pos < 0) {
                add(root, name, parameter.getValue());
                continue;
            }
            String mainKey = name.substring(0, pos);
            String subKey = name.substring(pos+1);
            // keyTable keeps one group node per prefix, so "INS.MODE" and "INS.FILT" share a
            // single "INS" node. Group nodes are added to the template node in the order their
            // prefix is first met.
            DefaultMutableTreeNode node = keyTable.get(mainKey);
            if (node == null) {
                node = new DefaultMutableTreeNode(mainKey);
                root.add(node);
                keyTable.put(mainKey,node);
                
            }
            
            add(node,subKey, parameter.getValue());
        }
        
    }

}
